/*
 * Wraps each adapter view in a checkable container, adds it to the flow layout, and toggles its
 * checked state on click. The selected positions are kept in a set that mirrors the containers.
 * setAdapter registers a callback, so later calls to the adapter's setSelectedList run
 * applyPreChecked, which replaces any selection made by taps. The container passes state_checked
 * to the tag view through duplicate parent state.
 */
package com.health.client.common.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * 可选中的标签流式布局：点击标签切换选中（state_checked 传给标签 View），不限选中个数
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter<?> mTagAdapter;
    /**
     * Positions currently checked; applyPreChecked and doSelect keep it equal to the containers'
     * checked flags.
     */
    private final Set<Integer> mSelectedView = new HashSet<>();
    private OnTagClickListener mOnTagClickListener;
    private OnSelectListener mOnSelectListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnSelectionChangedListener(new TagAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                applyPreChecked();
            }
        });
        // Existing children and selections are dropped, so calling setAdapter again rebuilds
        // everything.
        removeAllViews();
        mSelectedView.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            TagView container = new TagView(getContext());
            // 标签自身的布局参数交给外层容器，标签填满容器
            ViewGroup.LayoutParams lp = tagView.getLayoutParams();
            container.setLayoutParams(lp != null ? lp : generateDefaultLayoutParams());
            tagView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Lets the tag view mirror the container's checked and pressed state in its selectors.
            tagView.setDuplicateParentStateEnabled(true);
            container.addView(tagView);
            addView(container);
            final int position = i;
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection toggles before the click listener runs. The listener receives
                    // the inner tag view, and its boolean result is not used.
                    doSelect((TagView) v, position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(((TagView) v).getChildAt(0), position, TagFlowLayout.this);
                    }
                }
            });
        }
        // Applies the adapter's preset selection as soon as the views exist.
        applyPreChecked();
    }

    /** 当前选中的位置 */
    public Set<Integer> getSelectedList() {
        // Returns a copy, so callers cannot change the internal set.
        return new HashSet<>(mSelectedView);
    }

    /** 按适配器预设的选中项刷新选中状态 */
    private void applyPreChecked() {
        // A selection set from code does not call the select listener.
        mSelectedView.clear();
        Set<Integer> preChecked = mTagAdapter.getPreCheckedList();
        for (int i = 0; i < getChildCount(); i++) {
            // Positions match child indexes because setAdapter adds exactly one child per item;
            // preset positions beyond the child count are ignored.
            boolean checked = preChecked.contains(i);
            ((TagView) getChildAt(i)).setChecked(checked);
            if (checked) {
                mSelectedView.add(i);
            }
        }
    }

    private void doSelect(TagView tagView, int position) {
        // Each tap flips the state, and there is no limit on how many tags can be checked.
        tagView.toggle();
        if (tagView.isChecked()) {
            mSelectedView.add(position);
        } else {
            mSelectedView.remove(position);
        }
        if (mOnSelectListener != null) {
            // The listener receives a copy of the set after each tap.
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
    }

    /** 包住标签的可选中容器 */
    private static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECK_STATE = {android.R.attr.state_checked};
        private boolean mChecked;

        TagView(Context context) {
            super(context);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] states = super.onCreateDrawableState(extraSpace + 1);
            if (mChecked) {
                mergeDrawableStates(states, CHECK_STATE);
            }
            return states;
        }

        @Override
        public void setChecked(boolean checked) {
            if (mChecked != checked) {
                mChecked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            setChecked(!mChecked);
        }
    }
}
