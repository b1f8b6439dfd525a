/*
 * Extends a vertically laid out RecyclerView with three overlay views that live in its parent
 * rather than in the list: a head image above it, a foot image below it, and a white label at its
 * top right that shows the focused row as position / count. init() builds the overlays,
 * onAttachedToWindow moves them into the parent, and every layout pass repositions them. Scrolling
 * enables or disables the two images depending on whether rows lie beyond the visible ones. Focus
 * changes anywhere in the window, layout passes and requestFocus all go through updateLineInfo.
 */
package com.galnolor.fileexplorer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolor.fileexplorer.R;

public class MyListView extends RecyclerView {


    /**
     * The last child whose position was written to the label, so repeated focus events for the
     * same row skip rewriting the text.
     */
    View lastFocusedV;

    public ImageView headImg, footImg;
    public TextView lineInfo;
    LinearLayoutManager lom;
    /**
     * The minimum item count for the label to appear; a negative value keeps the label hidden.
     */
    int countToShowLine = 2;

    /**
     * Distance in pixels between the edges of the list and the overlays.
     */
    int gap = 14;
    boolean showHeadNFoot = true;

    public MyListView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility can change before init() has created the overlays, and until then there is
        // nothing to update.
        if (headImg == null) return;
        updateHeadNFootVis();
        updateLineInfoVis();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The overlays become siblings of the list, so the parent must be a ViewGroup.
        ViewGroup vg = (ViewGroup) getParent();
        addToVg(vg, footImg, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addToVg(vg, headImg, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addToVg(vg, lineInfo, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateHeadNFootVis();
        updateLineInfoVis();
    }

    void addToVg(ViewGroup vg, View view, int w, int h) {
        // A view can have only one parent, so it is detached first; on a re-attach this moves the
        // overlays instead of failing.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (vg instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
            lp.gravity = Gravity.CENTER;
            vg.addView(view, lp);
        } else {
            vg.addView(view, w, h);
        }
        // Parks the overlay far to the right until updateHeadNFootLoc places it after layout.
        view.setX(1400);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        updateHeadNfoot();
    }

    /**
     * Head is enabled once row 0 is scrolled out of view, and foot while the last row is out of
     * view. With 10 items and rows 3 to 7 visible, both are enabled.
     */
    void updateHeadNfoot() {
        Adapter adapter = getAdapter();
        int fv = lom.findFirstVisibleItemPosition();
        int lv = lom.findLastVisibleItemPosition();

        headImg.setEnabled(adapter != null && fv > 0);
        footImg.setEnabled(adapter != null && lv < adapter.getItemCount() - 1);
    }

    void updateHeadNFootLoc() {
        // Posted so that the sizes of the overlays are measured before they are used. A list at x
        // 100 with width 600 and a head 40 wide gives head x = 100 + 300 - 20 = 380.
        lineInfo.post(new Runnable() {
            @Override
            public void run() {
                headImg.setX(getX() + getWidth() / 2 - headImg.getWidth() / 2);
                headImg.setY(getY() - headImg.getHeight() - gap);
                footImg.setX(getX() + getWidth() / 2 - footImg.getWidth() / 2);
                footImg.setY(getY() + getHeight() + gap);
                lineInfo.setX(getX() + getWidth() - lineInfo.getWidth());
                lineInfo.setY(getY() - gap - lineInfo.getHeight());
            }
        });
    }

    void updateHeadNFootVis() {
        boolean vis = getVisibility() == VISIBLE && showHeadNFoot;
        headImg.setVisibility(vis ? VISIBLE : GONE);
        footImg.setVisibility(vis ? VISIBLE : GONE);
    }

    void updateLineInfoVis() {
        Adapter adapter = getAdapter();
        // With countToShowLine at 2, a one-item list hides the label; at 0 the label shows even
        // for an empty adapter.
        boolean vis = getVisibility() == VISIBLE
                && countToShowLine >= 0
                && adapter != null && adapter.getItemCount() >= countToShowLine;
        lineInfo.setVisibility(vis ? VISIBLE : GONE);
    }

    void updateLineInfo(View newFocusView) {
        updateLineInfoVis();
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        // When nothing has focus, the label shows zero and the stored last child is cleared, so
        // the next focused row is written again.
        if (newFocusView == null) {
            lineInfo.setText("0 / " + adapter.getItemCount());
            lastFocusedV = null;
            return;
        }
        if (lastFocusedV == newFocusView) return;
        // The global listener reports focus anywhere in the window, so only a view that is the
        // focused direct child of the list updates the label. A row at adapter position 4 of 10
        // reads " 5 / 10 ".
        if (newFocusView != getFocusedChild()) return;
        int position = getChildAdapterPosition(newFocusView);
        lineInfo.setText(" " + (position + 1) + " / " + adapter.getItemCount() + " ");
        lastFocusedV = newFocusView;
    }

    void resetLineInfo() {
        lineInfo.setText("");
    }


    public void setCountToShowLine(int countToShowLine) {
        this.countToShowLine = countToShowLine;
        updateLineInfoVis();
    }


    public void setGap(int gap) {
        this.gap = gap;
        updateHeadNFootLoc();
    }

    public void setShowHeadNFoot(boolean showHeadNFoot) {
        this.showHeadNFoot = showHeadNFoot;
        updateHeadNFootVis();
    }

    void initHeadNFoot() {
        headImg = new ImageView(getContext());
        headImg.setImageResource(R.drawable.list_head);
        footImg = new ImageView(getContext());
        footImg.setImageResource(R.drawable.list_foot);
        lineInfo = new TextView(getContext());
        lineInfo.setTextColor(Color.WHITE);
        lineInfo.setGravity(Gravity.RIGHT);
        lineInfo.setTextSize(18);
        resetLineInfo();

    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeadNfoot();
        // Refreshes the image states, the label and the overlay positions from the new layout.
        updateLineInfo(getFocusedChild());
        updateHeadNFootLoc();
    }

    void init() {
        initHeadNFoot();
        // The overridden setLayoutManager assigns lom as well.
        setLayoutManager(lom = new LinearLayoutManager(getContext()));
        setItemAnimator(new DefaultItemAnimator());
        // Registered on the whole view tree, so it fires for focus moves outside the list too;
        // updateLineInfo filters those out.
        getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                updateLineInfo(newFocus);
            }
        });

    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Any layout manager passed in must be a LinearLayoutManager, because the cast and the
        // visible-position lookups depend on it.
        lom = (LinearLayoutManager) layout;
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean tookFocus = super.requestFocus(direction, previouslyFocusedRect);
        // Refreshes the label from whichever child is focused once the request has been handled.
        updateLineInfo(getFocusedChild());
        return tookFocus;
    }
}
