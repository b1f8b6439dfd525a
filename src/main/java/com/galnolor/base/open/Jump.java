/*
 * Carries a navigation request between components as an integer action code plus string
 * parameters. parseParams fills only the action, from a Uri query parameter. writeToParcel and
 * readFromParcel move both fields through a Parcel, and they must write and read them in the same
 * order.
 */
package com.galnolor.base.open;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class Jump implements Parcelable {

    public int action = JumpConstants.ACTION_UNKNOWN;
    /**
     * Created empty by the no-arg constructor. Replaced by the map read back when the object comes
     * from a Parcel.
     */
    protected HashMap<String, String> params;
    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public Jump() {
        params = new HashMap<>();
    }

    public void handleExternalAction(Context context) {
    }

    public void parseParams(Uri uri) {
        String actionValue = uri.getQueryParameter(JumpConstants.PARAM_ACTION);
        if (!TextUtils.isEmpty(actionValue)) {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException to the
            // caller. For example, "?action=202" sets action to 202.
            action = Integer.parseInt(actionValue);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        // readFromParcel reads the int first and then the map, so this order must stay in step
        // with it.
        dest.writeMap(params);
    }


    public static final Creator<Jump> CREATOR = new Creator<Jump>() {
        public Jump createFromParcel(Parcel in) {
            return new Jump(in);
        }
        public Jump[] newArray(int size) {
            return new Jump[size];
        }
    };

    public Jump(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        action = in.readInt();
        params = in.readHashMap(getClass().getClassLoader());
    }
}
