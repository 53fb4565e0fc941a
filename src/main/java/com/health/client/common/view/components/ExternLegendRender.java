/*
 * Renders a chart legend shifted by a settable x offset, draws a filled circle over each
 * line-style form, and records where each label was drawn so a touch can be matched to it.
 * computeLegend gathers the circle radius of each LineDataSet into an ExternLegend, and drawForm
 * reads those radii back by legend index. drawLabel stores each label's first drawn position,
 * which getTouchableRectByLabel reads, so hit rectangles exist only after a draw pass.
 */
package com.health.client.common.view.components;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.PointD;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternLegendRender extends LegendRenderer {

    private final float mOffsetY = 0;

    private float mOffsetX = 0;
    /**
     * Maps label text to its drawn position; entries are only added, never replaced or removed.
     */
    private Map<String, PointD> mLegendCoord;

    public ExternLegendRender(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler, legend);

        mLegendCoord = new HashMap<>();
        legend.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);//　设置图例从右向左绘制
    }


    /**
     * Added to the x of every form and label from the next draw on.
     */
    public void setOffsetX(float v) {
        mOffsetX = v;
    }

    @Override
    protected void drawForm(Canvas c, float x, float y, int index, Legend legend) {

        String[] label = legend.getLabels();
        // A null or empty label skips both the base form and the circle.
        if (TextUtils.isEmpty(label[index])){
            return;
        }
        float ylabel = y + mOffsetY;
        float xlabel = x + mOffsetX;
        super.drawForm(c, xlabel, ylabel, index, legend);

        // draw the current form
        mLegendFormPaint.setColor(legend.getColors()[index]);

        float formsize = legend.getFormSize() / 2.f;
        // draw the form shape
        switch (legend.getForm()) {
            case LINE:
                // The circle's centre is half a form size right of the form start, and its radius
                // comes from the same index as the label.
                if (legend instanceof ExternLegend) {
                    c.drawCircle(xlabel + formsize,
                            ylabel, ((ExternLegend) legend).getRadius()[index], mLegendFormPaint);
                }
                break;
        }
    }

    @Override
    protected void drawLabel(Canvas c, float x, float y, String label) {
        float ylabel = y + mOffsetY;
        float xlabel = x + mOffsetX;
        super.drawLabel(c, xlabel, ylabel, label);

        if (!mLegendCoord.containsKey(label)) {
            mLegendCoord.put(label, new PointD(xlabel, ylabel));
        }
    }

    @Override
    public void computeLegend(ChartData<?> data) {
        super.computeLegend(data);//父类赋值了label、color、formsize等属性
        // Custom legends keep their own entries, so radii are gathered only for legends built from
        // the data; data sets other than LineDataSet add no radius.
        if (!mLegend.isLegendCustom()) {
            if (mLegend instanceof ExternLegend) {
                //计算每个dataset对应的radius
                List<Float> radius = new ArrayList<>();
                for (int i = 0; i < data.getDataSetCount(); i++) {
                    IDataSet set = data.getDataSetByIndex(i);
                    if (set instanceof LineDataSet) {
                        //获取数据集的圆点半径
                        radius.add(((LineDataSet) set).getCircleRadius());
                    }
                }
                ((ExternLegend) mLegend).setComputedRadius(radius);
            }
        }
    }
    
    /**
     * An unknown label yields an all-zero rectangle. Width covers text, form-to-text space and
     * form; height spans three text heights starting two above the stored y, so height 10 at y 100
     * gives top 80 and bottom 110.
     */
    public RectF getTouchableRectByLabel(String label) {
        RectF rect = new RectF();
        if (mLegendCoord.containsKey(label)) {
            FSize size = Utils.calcTextSize(mLegendLabelPaint, label);
            float xspace = mLegend.getFormToTextSpace();
            float formsize = mLegend.getFormSize();
            PointD d = mLegendCoord.get(label);
            rect.left = (float) d.x;
            rect.right = rect.left + size.width + xspace + formsize;
            rect.top = (float) d.y - size.height * 2;
            rect.bottom = rect.top + size.height * 3;
        }
        return rect;
    }
}
