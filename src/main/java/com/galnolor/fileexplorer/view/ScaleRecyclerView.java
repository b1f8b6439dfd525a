/*
 * Changes the drawing order so that one chosen child is painted last, on top of its neighbours,
 * and it slows vertical flings. The chosen child is either set directly as an index or, when
 * focusView is set, taken from it at each draw; getChildDrawingOrder then reads that index.
 */
package com.galnolor.fileexplorer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ScaleRecyclerView extends RecyclerView {

    public ScaleRecyclerView(Context context) {
        super(context);
        init();
    }

    public ScaleRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public void onDraw(Canvas c) {
        if (focusView != null) {
            // indexOfChild gives -1 when focusView is not a current child, and a negative index
            // turns reordering off.
            selectedPosition = indexOfChild(focusView);
        }
        super.onDraw(c);
    }

    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private View focusView;

    public View getFocusView() {
        return focusView;
    }

    public void setFocusView(View focusView) {
        this.focusView = focusView;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The selected child and the last slot swap places. With 5 children and selection 2, slot
        // 2 draws child 4 and slot 4 draws child 2, and the others draw in order. A selection past
        // the last child leaves the order unchanged.
        if (selectedPosition < 0) return i;
        if (i == childCount - 1) {
            if (selectedPosition <= i) {
                return selectedPosition;
            } else {
                return i;
            }
        }
        if (i == selectedPosition) {
            return childCount - 1;
        }
        return i;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Halves the vertical fling speed, truncated to int, so 3001 becomes 1500; the horizontal
        // speed is unchanged.
        return super.fling(velocityX, (int) (velocityY * 0.5));
    }


}
