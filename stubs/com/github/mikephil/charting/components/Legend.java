// Stand-in for MPAndroidChart 2.x Legend: the labels and colours (one per data set) and how the legend is laid out.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_LEFT, ABOVE_CHART_CENTER
    }

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    private String[] mLabels = new String[0];
    private int[] mColors = new int[0];
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm mForm = LegendForm.SQUARE;
    private LegendDirection mDirection = LegendDirection.LEFT_TO_RIGHT;
    private float mFormSize = Utils.convertDpToPixel(8f);
    private float mXEntrySpace = Utils.convertDpToPixel(6f);
    private final float mFormToTextSpace = Utils.convertDpToPixel(5f);

    public String[] getLabels() {
        return mLabels;
    }

    public int[] getColors() {
        return mColors;
    }

    public void setComputedLabels(List<String> labels) {
        mLabels = labels.toArray(new String[labels.size()]);
    }

    public void setComputedColors(List<Integer> colors) {
        mColors = new int[colors.size()];
        for (int i = 0; i < mColors.length; i++) {
            mColors[i] = colors.get(i);
        }
    }

    /** this stand-in has no custom legend entries: labels and colours always come from the data sets */
    public boolean isLegendCustom() {
        return false;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }

    public void setDirection(LegendDirection direction) {
        mDirection = direction;
    }

    public LegendDirection getDirection() {
        return mDirection;
    }

    /** size of the form in dp */
    public void setFormSize(float size) {
        mFormSize = Utils.convertDpToPixel(size);
    }

    public float getFormSize() {
        return mFormSize;
    }

    /** space between legend entries in dp */
    public void setXEntrySpace(float space) {
        mXEntrySpace = Utils.convertDpToPixel(space);
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public float getFormToTextSpace() {
        return mFormToTextSpace;
    }
}
