/*
 * Draws a grey full ring, a coloured progress arc starting at twelve o'clock, and the percentage
 * as text in the centre. setPercentData animates the shown value from 0 to the target over one
 * second, and each animation frame stores the value in mPercent and redraws. The ring is the
 * largest square that fits the padded area, inset by half the stroke width.
 */
package com.health.client.common.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环百分比进度：灰色底环 + 彩色进度弧，中间显示百分数
 */
public class CirclePercentBar extends View {

    private static final long ANIM_DURATION = 1000;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private float mPercent;
    private ValueAnimator mAnimator;

    public CirclePercentBar(Context context) {
        this(context, null);
    }

    public CirclePercentBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(6 * density);
        mRingPaint.setColor(Color.parseColor("#E5E5E5"));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(6 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.parseColor("#60CCDE"));
        mTextPaint.setColor(Color.parseColor("#60CCDE"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(18 * density);
    }

    /** 以动画方式把进度走到 data（0-100） */
    public void setPercentData(float data, TimeInterpolator interpolator) {
        // Cancelling the previous animator stops its updates from overwriting the new progress.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Input is clamped to the range 0 to 100, so 120 shows as 100 and -5 shows as 0.
        float target = Math.max(0f, Math.min(100f, data));
        // Every call starts again from 0, not from the value currently shown.
        mAnimator = ValueAnimator.ofFloat(0f, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.setInterpolator(interpolator);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPercent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the rect by half the stroke width keeps the whole stroke inside the square.
        float half = mRingPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // This centres the square along the longer axis. For example, width 200 and height 100
        // with no padding give size 100, left 50 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mArcRect.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(mArcRect, 0, 360, false, mRingPaint);
        // The sweep starts at -90 degrees, which is the top, and runs clockwise; 25 percent sweeps
        // 90 degrees.
        canvas.drawArc(mArcRect, -90, 360 * mPercent / 100f, false, mArcPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Moving the baseline by half of ascent plus descent centres the glyphs vertically on the
        // ring's centre.
        float baseline = mArcRect.centerY() - (fm.ascent + fm.descent) / 2;
        // The percentage is truncated, so 99.9 shows as "99%".
        canvas.drawText((int) mPercent + "%", mArcRect.centerX(), baseline, mTextPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator is cancelled on detach so it stops invalidating a view that has left the
        // window.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
