/*
 * Butter Knife-generated binder that assigns the activity's four view fields from the source view
 * by id. Each lookup throws, with the quoted field name in its message, if the view is missing or
 * of the wrong type. unbind clears those fields and then the stored target.
 */
package com.galnolor.fileexplorer.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnolor.fileexplorer.R;

/**
 * Generated class from Butter Knife.
 */
public class VideosActivity_ViewBinding<T extends VideosActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VideosActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mGv = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mGv'", GridView.class);
    target.noFileView = Utils.findRequiredView(source, R.id.no_file_view, "field 'noFileView'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.attachedUsbTips = Utils.findRequiredViewAsType(source, R.id.attached_usb_tips, "field 'attachedUsbTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGv = null;
    target.noFileView = null;
    target.mProgressBar = null;
    target.attachedUsbTips = null;

    this.target = null;
  }
}
