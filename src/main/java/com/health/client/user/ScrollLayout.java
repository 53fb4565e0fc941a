/*
 * Horizontal pager that lays children side by side and scrolls by whole container widths. A
 * horizontal drag past the touch slop is intercepted and dragged live within bounds. On release
 * the page is chosen by fling velocity or by nearest position, and the Scroller animates there
 * through computeScroll. mCurScreen is the page index shared by measuring, snapping and fling
 * decisions.
 */
package com.health.client.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器(引导页): 每个子View占满一屏, 左右滑动切换, 切换后回调OnViewChangeListener
 */
public class ScrollLayout extends ViewGroup {

    public interface OnViewChangeListener {
        void OnViewChange(int position);
    }

    /**
     * Fling threshold in pixels per second, since velocity is computed over 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen = 0;
    private int mTouchSlop;
    private float mLastX;
    private float mDownX;
    private OnViewChangeListener mOnViewChangeListener;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void SetOnViewChangeListener(OnViewChangeListener l) {
        mOnViewChangeListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Re-aligns to the current page after a size change, e.g. page 2 at width 1080 scrolls to
        // 2160.
        scrollTo(mCurScreen * getMeasuredWidth(), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int w = child.getMeasuredWidth();
                child.layout(left, 0, left + w, child.getMeasuredHeight());
                left += w;
            }
        }
    }

    public void snapToScreen(int screen) {
        // Clamps into [0, count-1]; with no children min gives -1 and max lifts it back to 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        int delta = screen * getWidth() - getScrollX();
        // Duration is 2 ms per pixel: moving from 0 to page 1 at width 1080 animates over 2160 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
        // The listener fires when the animation starts, not when it ends, and only if the page
        // index actually changed.
        if (screen != mCurScreen) {
            mCurScreen = screen;
            if (mOnViewChangeListener != null) {
                mOnViewChangeListener.OnViewChange(mCurScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Claims the gesture only after the finger has moved past the slop from the down
                // point; mLastX is reset so the first drag step in onTouchEvent does not jump by
                // the slop.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mLastX = ev.getX();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a snap animation stops it, so the drag continues from the current
                // offset.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (mLastX - x);
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                // Keeps the offset between the first and last page, e.g. 3 pages of width 1080
                // allow 0 to 2160.
                int target = Math.max(0, Math.min(getScrollX() + dx, max));
                scrollTo(target, 0);
                mLastX = x;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                // Positive velocity means the finger moved right, which reveals the previous page.
                if (vx > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (vx < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else if (getWidth() > 0) {
                    // Without a strong fling this rounds to the nearest page: scrollX 1700 at
                    // width 1080 gives (1700+540)/1080 = 2, while 1600 gives 1. The width check
                    // avoids dividing by zero before layout.
                    snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            }
        }
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }
}
