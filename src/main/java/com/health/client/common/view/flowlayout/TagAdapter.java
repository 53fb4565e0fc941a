/*
 * Supplies TagFlowLayout with the item count, the items and one view per position, and keeps a set
 * of preset checked positions. setSelectedList replaces that set and notifies the attached layout,
 * which re-applies the checks.
 */
package com.health.client.common.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TagFlowLayout 的数据适配器：每条数据生成一个标签 View，可预设选中项
 */
public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;
    /**
     * Positions to show as checked; the layout reads this same set through getPreCheckedList.
     */
    private final Set<Integer> mCheckedPosList = new HashSet<>();
    private OnSelectionChangedListener mOnSelectionChangedListener;

    interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** 设置选中项（数据位置），已显示时立即生效 */
    public void setSelectedList(Set<Integer> set) {
        // Passing null clears every preset selection.
        mCheckedPosList.clear();
        if (set != null) {
            mCheckedPosList.addAll(set);
        }
        // Without an attached layout, the set is only stored and is applied later when setAdapter
        // runs.
        if (mOnSelectionChangedListener != null) {
            mOnSelectionChangedListener.onSelectionChanged();
        }
    }

    Set<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    int getCount() {
        // A null data list counts as empty.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    T getItem(int position) {
        return mTagDatas.get(position);
    }

    void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mOnSelectionChangedListener = listener;
    }
}
