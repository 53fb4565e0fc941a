/*
 * Computes the full height a ListView would need to show every row without scrolling.
 */
package com.health.client.common.utils;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView高度计算
 */
public class ListViewUtil {

    /**
     * @return 所有条目与分隔线的总高度(px)
     */
    public static int getListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh and measured with UNSPECIFIED on both axes, so it reports
            // its natural height.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: 3 rows of 50 px with a 2 px divider give 150 + 2*2 =
        // 154. An empty adapter gives 0.
        return height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
    }
}
