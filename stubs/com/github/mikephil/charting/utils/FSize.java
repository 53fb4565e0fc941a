// Stand-in for MPAndroidChart 2.x FSize: a width and height in pixels.
package com.github.mikephil.charting.utils;

public class FSize {

    public final float width;
    public final float height;

    public FSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
