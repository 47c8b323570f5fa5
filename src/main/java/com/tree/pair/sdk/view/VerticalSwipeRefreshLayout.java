/*
 * Pull-to-refresh layout that stops intercepting a gesture once it moves further horizontally than
 * vertically beyond the touch slop, so horizontally scrolling children keep it. Everything else
 * goes to the standard SwipeRefreshLayout logic.
 */
package com.tree.pair.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 只响应竖直方向滑动的下拉刷新布局，横向滑动交给子View处理
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    public int touchSlop;
    public float downX;
    public float downY;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from ACTION_DOWN. With a slop of 8, a move of dx 30 and
                // dy 10 returns false, while dx 6 and dy 2 stays within the slop and goes to
                // super.
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // 横向滑动不拦截
                if (dx > touchSlop && dx > dy) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
