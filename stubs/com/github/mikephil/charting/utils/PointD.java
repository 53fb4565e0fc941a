// Stand-in for MPAndroidChart 2.x PointD: a point with double coordinates.
package com.github.mikephil.charting.utils;

public class PointD {

    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
