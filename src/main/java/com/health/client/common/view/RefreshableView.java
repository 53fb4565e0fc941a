/*
 * A FrameLayout that keeps a header of spinner and text above its top edge and shows the header by
 * scrolling its content down. Touches go to the children until a downward move beyond the touch
 * slop occurs while no visible descendant can scroll up. The container then takes the gesture,
 * scrolls by half the finger distance, and moves through the pull, release and refreshing states.
 * While refreshing, all touches go to the children, and finishRefresh resets the state and the
 * scroll.
 */
package com.health.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.health.client.common.R;

/**
 * 下拉刷新容器: 子View(列表等)在顶部时下拉露出刷新头, 拉够高度松手进入刷新状态并回调RefreshListener
 * (主线程), 刷新结束后由finishRefresh()收起.
 */
public class RefreshableView extends FrameLayout {

    public interface RefreshListener {
        void onDoRefresh(RefreshableView view);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private RefreshListener mListener;
    private LinearLayout mHeader;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    private int mHeaderHeight;
    private int mTouchSlop;
    private float mDownY;
    /**
     * Holds one of the STATE_ constants; only setState and finishRefresh change it.
     */
    private int mState = STATE_IDLE;

    public RefreshableView(Context context) {
        super(context);
        init(context);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header height is 50dp in pixels, and both drag thresholds derive from it.
        mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderText = new TextView(context);
        mHeaderText.setPadding(mHeaderHeight / 5, 0, 0, 0);
        mHeader.addView(mHeaderProgress);
        mHeader.addView(mHeaderText);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
    }

    public void setRefreshListener(RefreshListener l) {
        mListener = l;
    }

    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /**
     * 刷新结束, 收起刷新头
     */
    public void finishRefresh() {
        mState = STATE_IDLE;
        mHeaderProgress.setVisibility(View.GONE);
        // Also called when a drag ends short of the threshold; scrolling back to 0 hides the
        // header above the top edge.
        scrollTo(0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout first positions every child, including the header. The header is then moved
        // to negative y, so it appears only when the view scrolls to a negative offset.
        super.onLayout(changed, left, top, right, bottom);
        // 刷新头放在可见区域上方
        mHeader.layout(0, -mHeaderHeight, right - left, 0);
    }

    // 内容(含嵌套的列表)已在顶部、不能再向上滚时才允许下拉
    private boolean contentAtTop(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The header itself and children that are not visible are skipped.
            if (child == mHeader || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // The check recurses into nested groups, so a scrolled list inside a wrapper layout
            // still blocks the pull.
            if (child.canScrollVertically(-1)
                    || (child instanceof ViewGroup && !contentAtTop((ViewGroup) child))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh the children receive every touch.
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward drag past the touch slop is taken. Upward moves, or a child that
                // can still scroll up, leave the event with the child.
                if (ev.getY() - mDownY > mTouchSlop && contentAtTop(this)) {
                    // Resetting mDownY makes the pull distance start where interception happened,
                    // so the header does not jump by the slop distance.
                    mDownY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Returning true on a down event keeps the rest of the gesture coming to this view
                // when no child consumes it.
                return true;
            case MotionEvent.ACTION_MOVE: {
                // 拉动有阻尼, 最多拉出两个刷新头的高度
                int offset = (int) Math.max(0, Math.min((ev.getY() - mDownY) / 2, mHeaderHeight * 2));
                // A negative scrollY moves the content down, exposing the header. With a 150 px
                // header, a 400 px drag gives an offset of 200, and a 700 px drag is capped at
                // 300.
                scrollTo(0, -offset);
                // Reaching the header height switches to the release state; moving back below it
                // returns to pull.
                setState(offset >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is treated like ACTION_UP, so a cancelled gesture past the
                // threshold also starts a refresh.
                if (mState == STATE_RELEASE) {
                    setState(STATE_REFRESHING);
                    // While refreshing, the view rests showing exactly one header height.
                    scrollTo(0, -mHeaderHeight);
                    if (mListener != null) {
                        // Touches are ignored until finishRefresh is called, so the listener's
                        // work must end with that call.
                        mListener.onDoRefresh(this);
                    }
                } else {
                    finishRefresh();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setState(int state) {
        // Repeated states are skipped, so the header text is not set again on every move event.
        if (mState == state) {
            return;
        }
        mState = state;
        // The spinner is visible only in the refreshing state.
        mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (state == STATE_PULL) {
            mHeaderText.setText(R.string.core_pull_to_refresh);
        } else if (state == STATE_RELEASE) {
            mHeaderText.setText(R.string.core_release_to_refresh);
        } else if (state == STATE_REFRESHING) {
            mHeaderText.setText(R.string.core_refreshing);
        }
    }
}
