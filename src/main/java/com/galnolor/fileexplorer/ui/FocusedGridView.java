/*
 * A GridView whose three constructors each call init, a hook that does nothing here but lets
 * subclasses set themselves up during construction; focus checks and drawing simply defer to
 * GridView.
 */
package com.galnolor.fileexplorer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

public class FocusedGridView extends GridView {
  public FocusedGridView(Context context) {
    super(context);
    init();
  }

  public FocusedGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FocusedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Runs inside the base constructor, before any subclass field initializers have run.
   */
  protected void init() {
  }

  @Override public boolean isFocused() {
    return super.isFocused();
  }

  @Override public boolean isAccessibilityFocused() {
    return super.isAccessibilityFocused();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }
}
