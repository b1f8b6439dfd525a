/*
 * Binds VideosFragment's grid and empty view. The constructor finds R.id.list_view as a GridView
 * and R.id.no_file_view in source and stores both on target. unbind nulls those fields and drops
 * target, so a second unbind throws IllegalStateException.
 */
package com.galnolor.fileexplorer.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnolor.fileexplorer.R;

public class VideosFragment_ViewBinding<T extends VideosFragment> implements Unbinder {
  protected T target;

  @UiThread
  public VideosFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mGv = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mGv'", GridView.class);
    target.noFileView = Utils.findRequiredView(source, R.id.no_file_view, "field 'noFileView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGv = null;
    target.noFileView = null;

    this.target = null;
  }
}
