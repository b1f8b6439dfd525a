/*
 * Connects a DeviceFragment to its layout: the constructor finds six views by id under the given
 * source view and stores them in the fragment's fields, and unbind clears those fields and drops
 * the fragment reference. The constructor must run on the UI thread after the layout is inflated.
 * A missing id, or a view of the wrong class, makes the Butter Knife lookup throw with the quoted
 * field name in its message.
 */
package com.galnolor.fileexplorer.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnolor.fileexplorer.R;

public class DeviceFragment_ViewBinding<T extends DeviceFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DeviceFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.deviceRecyclerView = Utils.findRequiredViewAsType(source, R.id.device_recycler_view, "field 'deviceRecyclerView'", RecyclerView.class);
    target.fileTypeImageView = Utils.findRequiredViewAsType(source, R.id.image_view_file_type, "field 'fileTypeImageView'", ImageView.class);
    target.filePathTextView = Utils.findRequiredViewAsType(source, R.id.file_path_text_view, "field 'filePathTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class);
    target.noFileView = Utils.findRequiredView(source, R.id.no_file_view, "field 'noFileView'");
    target.progressContainer = Utils.findRequiredView(source, R.id.progress_container, "field 'progressContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.deviceRecyclerView = null;
    target.fileTypeImageView = null;
    target.filePathTextView = null;
    target.mRecyclerView = null;
    target.noFileView = null;
    target.progressContainer = null;

    this.target = null;
  }
}
