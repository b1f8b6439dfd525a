/*
 * Turns an external jump URI into a screen launch. parseParams first lets the Jump base class read
 * the URI, then checks the inherited action against the four file-explorer actions.
 * handleExternalAction then starts the matching activity with a showIndex extra. The two calls
 * must run in that order, because handleExternalAction switches on the action that parseParams
 * leaves behind. The Parcelable creator and parcel constructor let the object travel inside
 * intents or bundles; this class keeps no fields of its own, so the base class handles all parcel
 * state.
 */
package com.galnolor.fileexplorer.open;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.galnolor.base.log.MLog;
import com.galnolor.base.open.Jump;
import com.galnolor.base.open.JumpConstants;
import com.galnolor.fileexplorer.MainActivity;
import com.galnolor.fileexplorer.photobrowser.PhotoBroserActivity;
import com.galnolor.fileexplorer.video.VideosActivity;

/**
 * 处理跳转操作
 */
public class JumpAction extends Jump {

    public static final String TAG = "File:JumpAction";

    @Override
    public void parseParams(Uri uri) {
        super.parseParams(uri);
        MLog.d(TAG, "parseParams uri :" + uri);
        // Unknown actions are only logged here, not rejected, so a later handleExternalAction call
        // logs them again and starts nothing.
        switch (action) {
            case JumpConstants.FILE_EXPLORER_ACTION_HOME:
            case JumpConstants.FILE_EXPLORER_ACTION_PICTURE:
            case JumpConstants.FILE_EXPLORER_ACTION_MUSIC:
            case JumpConstants.FILE_EXPLORER_ACTION_VIDEO:
                break;
            default:
                MLog.e(TAG, "unknown action in parseParams :"+action);
                break;
        }
    }

    @Override
    public void handleExternalAction(Context context) {
        super.handleExternalAction(context);
        MLog.d(TAG, "handleExternalAction action :" + action);
        Intent intent;
        // Home and music both open MainActivity and differ only in showIndex (0 or 2). Picture and
        // video open their own activities with 3 and 4, and only those two intents add
        // FLAG_ACTIVITY_NEW_TASK.
        switch (action) {
            case JumpConstants.FILE_EXPLORER_ACTION_HOME:
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("showIndex", 0);
                context.startActivity(intent);
                break;
            case JumpConstants.FILE_EXPLORER_ACTION_PICTURE:
                intent = new Intent(context, PhotoBroserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("showIndex", 3);
                context.startActivity(intent);
                break;
            case JumpConstants.FILE_EXPLORER_ACTION_MUSIC:
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("showIndex", 2);
                context.startActivity(intent);
                break;
            case JumpConstants.FILE_EXPLORER_ACTION_VIDEO:
                intent = new Intent(context, VideosActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("showIndex", 4);
                context.startActivity(intent);
                break;
            default:
                MLog.e(TAG, "unknown action in handleExternalAction :"+action);
                break;
        }
    }

    /**
     * Rebuilds instances through the Parcel constructor, which leaves all reading to the base
     * class.
     */
    public static final Parcelable.Creator<JumpAction> CREATOR = new Parcelable.Creator<JumpAction>() {
        @Override
        public JumpAction createFromParcel(Parcel parcel) {
            return new JumpAction(parcel);
        }

        @Override
        public JumpAction[] newArray(int size) {
            return new JumpAction[size];
        }
    };

    public JumpAction() {
        super();
    }

    public JumpAction(Parcel parcel) {
        super(parcel);
    }

}
