// Stand-in for MPAndroidChart 2.x ChartAnimator: the drawing phases of a chart. This stand-in does not animate,
// so both phases stay at 1 (everything fully drawn).
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
