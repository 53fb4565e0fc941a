/*
 * Draws a filled bar whose width is proportional to the progress, capped at MAX. A value above 100
 * keeps the bar full, which lets a caller push past 100 with increaseAuto before hiding it.
 */
package com.health.client.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条: 0-100为加载进度, 页面加载完后由调用方increaseAuto推进到110再隐藏
 */
public class WebViewProgressBar extends View {

    private static final int MAX = 100;

    private int mProgress;
    private final Paint mPaint = new Paint();

    public WebViewProgressBar(Context context) {
        this(context, null);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFF6F8F);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * Adds step to the current value with no clamping; for example, 95 plus 10 gives 105.
     */
    public void increaseAuto(int step) {
        setProgress(mProgress + step);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int p = Math.min(mProgress, MAX);
        // For example, width 1080 at progress 50 fills 540 px, while progress 110 is capped to 100
        // and fills all 1080.
        canvas.drawRect(0, 0, getWidth() * p / (float) MAX, getHeight(), mPaint);
    }
}
