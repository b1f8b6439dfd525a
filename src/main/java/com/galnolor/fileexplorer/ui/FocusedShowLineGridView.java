/*
 * Grid that keeps a white "position / count" label just above its top-right corner in the parent
 * layout. The label is created during construction through the init hook and moved into the parent
 * when the grid is attached. It is refreshed on every layout and every selection change, and it
 * follows the grid's visibility. A caller's item-selected listener is held aside and called after
 * the internal listener has refreshed the label.
 */
package com.galnolor.fileexplorer.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FocusedShowLineGridView extends FocusedGridView {
  /**
   * Built in initHeadNFoot while the base constructor runs; with no initializer here, that value
   * survives this class's own construction.
   */
  public TextView lineInfo;
  OnItemSelectedListener mListener;

  public FocusedShowLineGridView(Context context) {
    super(context);
  }

  public FocusedShowLineGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FocusedShowLineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    updateLineInfo();
    updateHeadNFootLoc();
  }

  /**
   * Example: selected position 2 of 10 items shows "3 / 10"; with no adapter, or no selection
   * (position below zero), the text is cleared.
   */
  void updateLineInfo() {
    Adapter adapter = getAdapter();
    int currentIndex = getSelectedItemPosition();
    if (adapter != null && currentIndex >= 0)
      lineInfo.setText((currentIndex + 1) + " / " + adapter.getCount());
    else resetLineInfo();
  }

  void updateHeadNFootLoc() {
    // Posted so the label has been measured: x = grid x + width - label width - padright, and y =
    // grid y - gap - label height. A grid at x 100, y 200 and 800 wide, with a label 300 wide and
    // 30 high, puts the label at 575, 166.
    lineInfo.post(new Runnable() {
      @Override public void run() {
        lineInfo.setX(getX() + getWidth() - lineInfo.getWidth() - padright);
        lineInfo.setY(getY() - gap - lineInfo.getHeight());
      }
    });
  }

  @Override protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (lineInfo == null) return;
    updateLineInfoVis();
  }

  void updateLineInfoVis() {
    lineInfo.setVisibility(getVisibility());
  }

  @Override protected void init() {
    super.init();
    initHeadNFoot();
    // Registered through super so the override below, which only stores the caller's listener,
    // can't replace this one.
    super.setOnItemSelectedListener(new OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateLineInfo();
        if (mListener != null) mListener.onItemSelected(parent, view, position, id);
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {
        if (mListener != null) mListener.onNothingSelected(parent);
      }
    });
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    addToVg((ViewGroup) getParent(), lineInfo, 300,
        ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  int gap = 4, padright = 25;

  void addToVg(ViewGroup vg, View v, int w, int h) {
    // The view is first removed from any earlier parent, because a view can have only one parent
    // and addView would throw otherwise.
    if (v.getParent() != null)
      ((ViewGroup) v.getParent()).removeView(v);
    if (vg instanceof FrameLayout) {
      FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(w, h);
      lps.gravity = Gravity.RIGHT;
      vg.addView(v, lps);
    } else vg.addView(v, w, h);
    // Initial x until the posted move in updateHeadNFootLoc runs after layout.
    v.setX(1400.0F);
  }

  @Override public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    mListener = listener;
  }

  void initHeadNFoot() {
    lineInfo = new TextView(getContext());
    lineInfo.setTextColor(Color.WHITE);
    lineInfo.setGravity(Gravity.RIGHT);
    lineInfo.setTextSize(18);

    resetLineInfo();

    updateLineInfoVis();
  }

  void resetLineInfo() {
    lineInfo.setText("");
  }
}
