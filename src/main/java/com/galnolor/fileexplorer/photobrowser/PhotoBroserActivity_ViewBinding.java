/*
 * Looks up, by id in the given root view, the four views the activity uses and assigns them to its
 * fields, relying on Butter Knife's required-view helpers for missing or mistyped views. unbind
 * nulls those fields and the stored target, so a second call finds no target and throws.
 */
package com.galnolor.fileexplorer.photobrowser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnolor.fileexplorer.R;

public class PhotoBroserActivity_ViewBinding<T extends PhotoBroserActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PhotoBroserActivity_ViewBinding(T target, View source) {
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
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGv = null;
    target.noFileView = null;
    target.mProgressBar = null;
    target.attachedUsbTips = null;

    this.target = null;
  }
}
