/*
 * A GridLayoutManager that measures itself by measuring every adapter item, so it reports the full
 * content size instead of a scrolling window. Items are grouped into rows of spanCount. Along the
 * scroll axis, row sizes are added together, each row counting its largest item. Across it, the
 * largest row sum wins. Each view is handed back to the recycler as soon as it has been measured.
 */
package com.health.client.common.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 测量全部子项的 GridLayoutManager：RecyclerView 嵌在 ScrollView 里时按全部内容撑开
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        // 由下面的 onMeasure 决定尺寸
        setAutoMeasureEnabled(false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        boolean vertical = getOrientation() == VERTICAL;
        int spanCount = getSpanCount();
        // In a vertical grid the cross axis is width; in a horizontal grid it is height, and the
        // two specs swap roles throughout.
        int crossSpec = vertical ? widthSpec : heightSpec;
        // Cell size example: a cross size of 300 with 20 padding and 4 spans gives exact cells of
        // (300 - 20) / 4 = 70. An UNSPECIFIED cross spec is passed to the cells unchanged.
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // 每个格子在横向（竖排时）上均分可用空间
        int cellSpec = View.MeasureSpec.getMode(crossSpec) == View.MeasureSpec.UNSPECIFIED ? crossSpec
                : View.MeasureSpec.makeMeasureSpec(
                        Math.max(0, View.MeasureSpec.getSize(crossSpec) - crossPadding) / spanCount,
                        View.MeasureSpec.EXACTLY);
        // Items are measured unbounded along the scroll axis, so each takes its natural length.
        int mainSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int main = 0;
        int cross = 0;
        int rowMain = 0;
        int rowCross = 0;
        int count = state.getItemCount();
        for (int i = 0; i < count; i++) {
            // Every position is fetched and measured, so the cost of a measure pass grows with the
            // item count.
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int hMargins = lp.leftMargin + lp.rightMargin;
            int vMargins = lp.topMargin + lp.bottomMargin;
            if (vertical) {
                view.measure(ViewGroup.getChildMeasureSpec(cellSpec, hMargins, lp.width),
                        ViewGroup.getChildMeasureSpec(mainSpec, vMargins, lp.height));
                rowMain = Math.max(rowMain, view.getMeasuredHeight() + vMargins);
                rowCross += view.getMeasuredWidth() + hMargins;
            } else {
                view.measure(ViewGroup.getChildMeasureSpec(mainSpec, hMargins, lp.width),
                        ViewGroup.getChildMeasureSpec(cellSpec, vMargins, lp.height));
                rowMain = Math.max(rowMain, view.getMeasuredWidth() + hMargins);
                rowCross += view.getMeasuredHeight() + vMargins;
            }
            recycler.recycleView(view);
            // A row closes after every spanCount items or at the last item. With 7 items and 3
            // spans, rows end at positions 2, 5 and 6.
            if (i % spanCount == spanCount - 1 || i == count - 1) {
                main += rowMain;
                cross = Math.max(cross, rowCross);
                rowMain = 0;
                rowCross = 0;
            }
        }
        // Padding is added back on both axes.
        int width = (vertical ? cross : main) + getPaddingLeft() + getPaddingRight();
        int height = (vertical ? main : cross) + getPaddingTop() + getPaddingBottom();
        // An EXACTLY spec wins on each axis; otherwise the computed content size is used.
        setMeasuredDimension(
                View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(widthSpec) : width,
                View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(heightSpec) : height);
    }
}
