// Stand-in for MPAndroidChart 2.x DefaultYAxisValueFormatter: y-axis labels with a fixed number of decimals.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

import java.text.DecimalFormat;

public class DefaultYAxisValueFormatter implements YAxisValueFormatter {

    private final DecimalFormat mFormat;

    public DefaultYAxisValueFormatter(int digits) {
        // There is no digit grouping here, unlike the library, whose pattern adds thousands
        // separators.
        StringBuilder pattern = new StringBuilder("0");
        for (int i = 0; i < digits; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        mFormat = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return mFormat.format(value);
    }
}
