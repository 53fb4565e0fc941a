/*
 * Renders a record set whose upload failed, reusing the base row binding with a greyed title and a
 * capped body. The body shows at most four records, two per row, followed by a "more" row and then
 * a `FailUploadDivView` built from the record set and this row's position. That div view reports
 * retry and delete back to this view, which forwards them to the listener set by
 * `setOnChangeListener`. `setPosition` must run before `setInfo`, because `addDivData` reads
 * `position` while `setInfo` builds the rows. The overridden add helpers inflate the same layouts
 * as the base class but pass different image flags and divider settings.
 */
package com.health.client.user.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.health.client.common.item.RecordDataItem;
import com.health.client.common.item.RecordInfoItem;
import com.health.client.common.view.MainListImageItemView;
import com.health.client.common.view.MainListInfoItemView;
import com.health.client.user.R;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

import java.util.List;

public class DataFailListItemView extends DataListBaseItemView
        implements FailUploadDivView.OnChangeListener {
    /**
     * Receives the retry and delete events forwarded from the div view; it is called without a
     * null check.
     */
    private OnChangeListener mOnChangeListener;
    /**
     * Row index passed to the div view when it is created; it is read during `setInfo`, not when a
     * click happens.
     */
    private int position;

    public void setOnChangeListener(
            OnChangeListener onChangeListener) {
        this.mOnChangeListener = onChangeListener;
    }

    public DataFailListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setInfo(RecordDataItem item, boolean dataPicker) {
        super.setInfo(item, dataPicker);
        // Runs after the base binding, so every item's title colour is overridden whatever the
        // layout sets.
        mTvTitle.setTextColor(Color.parseColor("#99a9cb"));
    }

    @Override
    protected void addDataView(RecordSet recordSet) {
        List<Record> recordList = recordSet.getList();
        if (recordList != null) {
            // `getType()` must be non-null here, because `equals` is called on it.
            if (recordSet.getType().equals("Symptom")) {
                RecordDataItem recordDataItem = new RecordDataItem(recordSet, 2);
                addSingleViewNoUnit(mViewGroup, recordDataItem); // 症状类
            } else if (recordSet.getType().equals("Report")) {
                RecordDataItem recordDataItem = new RecordDataItem(recordSet, 4);
                addSingleImageView(mViewGroup, recordDataItem); // 化验单

                Record record = recordSet.getList().get(0);
                // The first record's image URLs are split on the delimiter literal; five segments,
                // for example, exceed four and add the "more" row.
                String[] allUrl = record.getImageUrl().split("<!\\[HM\\]>");
                if (allUrl.length > 4) {
                    addMoreData(mViewGroup); // 更多数据
                }
            } else {
                // `max` is the smaller of size and 4. The loop advances `j` twice per pass, so
                // each pass takes a pair. With 5 records the rows are (0,1) and (2,3), and 5 > 4
                // adds "more". With 3 records the rows are (0,1) and (2, null).
                int max = recordList.size() >= 4 ? 4 : recordList.size();
                for (int j = 0; j < max; j++) {
                    final Record recordLeft = recordList.get(j++);
                    Record recordRight = null;

                    if (j < recordList.size()) {
                        recordRight = recordList.get(j);
                    }

                    RecordInfoItem recordInfoItem = new RecordInfoItem(recordLeft, recordRight,
                            recordSet.getType(), 2);
                    addSingleView(mViewGroup, recordInfoItem);
                }

                // The "more" row appears only when records beyond the first four were left out.
                if (recordList.size() > max) {
                    addMoreData(mViewGroup); // 更多数据
                }
            }
            // The retry/delete strip is added before the bottom divider, so it sits above it.
            addDivData(mViewGroup, recordSet);
            addDivView(mViewGroup); // 底部分隔
        }
    }

    @Override
    protected void addSingleView(ViewGroup root, RecordInfoItem recordInfoItem) {
        if (recordInfoItem != null) {
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_info_item, null);
            view.setLayoutParams(lp);
            ((MainListInfoItemView) view).setInfo(recordInfoItem);

            root.addView(view);
        }
    }

    @Override
    protected void addSingleImageView(ViewGroup root, RecordDataItem recordDataItem) {
        if (recordDataItem != null) {
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_image_item, null);
            view.setLayoutParams(lp);
            ((MainListImageItemView) view).setInfo(recordDataItem, true, false);

            root.addView(view);
        }
    }

    @Override
    protected void addSingleViewNoUnit(ViewGroup root, RecordDataItem recordDataItem) {
        if (recordDataItem != null) {
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_info_str_item, null);
            view.setLayoutParams(lp);
            ((MainListInfoStrItemView) view).setInfo(recordDataItem);

            root.addView(view);
        }
    }

    @Override
    protected void addSingleViewLS(ViewGroup root, RecordInfoItem recordInfoItem) {
        if (recordInfoItem != null) {
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_info_life_item, null);
            view.setLayoutParams(lp);
            ((MainListInfoLifeItemView) view).setInfo(recordInfoItem);

            root.addView(view);
        }
    }

    @Override
    protected void addMoreData(ViewGroup root) {
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_more_data, null);
        view.setLayoutParams(lp);

        root.addView(view);
    }

    @Override
    protected void addDivView(ViewGroup root) {
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_div_item, null);
        ((MainListDivView) view).setBottomHeight(0);
        ((MainListDivView) view).setDivider(7, R.drawable.bg_list_item_bottom_dark);
        view.setLayoutParams(lp);

        root.addView(view);
    }

    protected void addDivData(ViewGroup root, RecordSet recordSet) {
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The div view gets the record set with the current `position` and reports back through
        // this view's `toUploadAgain` and `toDelete`.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fail_upload_div, null);
        ((FailUploadDivView) view).setInfo(recordSet, position);
        ((FailUploadDivView) view).setOnChangeListener(this);
        view.setLayoutParams(lp);

        root.addView(view);
    }


    /**
     * Must be called before `setInfo` for each bind; otherwise the div view receives the previous
     * position.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The position passed to these methods is the one the div view was given in `addDivData`.
     */
    public interface OnChangeListener {
        void toUploadAgain(int position);
        void toDelete(int position);
    }

    @Override
    public void toUploadAgain(int position) {
        mOnChangeListener.toUploadAgain(position);
    }

    @Override
    public void toDelete(int position) {
        mOnChangeListener.toDelete(position);
    }
}
