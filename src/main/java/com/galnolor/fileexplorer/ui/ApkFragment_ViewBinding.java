/*
 * Binds the fragment's two views from the inflated root when it is constructed. findRequired*
 * throws when either id is missing from the layout.
 */
package com.galnolor.fileexplorer.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnolor.fileexplorer.R;

/**
 * Sets mRecyclerView and noFileView from the layout. unbind nulls both and may run only once; a
 * second call throws.
 */
public class ApkFragment_ViewBinding<T extends ApkFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ApkFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Also casts the view to RecyclerView, so a view of another class makes it throw.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class);
    // noFileView stays a plain View, since only its visibility is changed.
    target.noFileView = Utils.findRequiredView(source, R.id.no_file_view, "field 'noFileView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.noFileView = null;

    // Clearing target releases the fragment even if this binder is still referenced.
    this.target = null;
  }
}
