/*
 * Binds MainActivity's annotated view fields for ButterKnife. The constructor looks up each view
 * by id inside source and assigns it to the target, failing when a required view is missing or has
 * the wrong type. unbind clears those fields and the target reference, and calling it a second
 * time throws IllegalStateException.
 */
package com.galnolor.fileexplorer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.attachedUsbTips = Utils.findRequiredViewAsType(source, R.id.attached_usb_tips, "field 'attachedUsbTips'", TextView.class);
    // menuTip is bound as a plain View, with no type check.
    target.menuTip = Utils.findRequiredView(source, R.id.menu_tip, "field 'menuTip'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.mViewPager = null;
    target.mProgressBar = null;
    target.attachedUsbTips = null;
    target.menuTip = null;

    this.target = null;
  }
}
