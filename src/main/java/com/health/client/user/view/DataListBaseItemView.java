/*
 * Base list row for one health record set. `onFinishInflate` caches the title, time, info and
 * content views and the `mViewGroup` container. `setInfo` clears the container, fills the title
 * and formatted time, turns on a warning icon when any record has an unusual status code, and then
 * calls `addDataView` to build the body. `addDataView` picks a layout by record-set type: a text
 * row for "Symptom", an image row plus an optional "more" row for "Report", and otherwise a
 * summary row followed by records paired two per row. A divider comes last in every case. Each
 * `add*` helper inflates a layout, gives it match-parent params, binds it and appends it;
 * subclasses override these helpers and `addDataView` to change the rows.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.RecordDataItem;
import com.health.client.common.item.RecordInfoItem;
import com.health.client.common.view.MainListImageItemView;
import com.health.client.common.view.MainListInfoItemView;
import com.health.client.user.R;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

import java.text.SimpleDateFormat;
import java.util.List;

public class DataListBaseItemView extends RelativeLayout {
    /**
     * Recomputed on every `setInfo` call; true when at least one record's status is unusual.
     */
    protected boolean isShowWarn = false;
    protected RecordDataItem item;

    protected TextView mTvTitle;
    protected TextView mTvTime;
    protected TextView mTvInfo;//暂时没用
    protected RelativeLayout content;
    protected LinearLayout mViewGroup;

    public DataListBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvTitle = (TextView) this.findViewById(R.id.tv_name);
        mTvTime = (TextView) this.findViewById(R.id.tv_time);//时间
        mTvInfo = (TextView) this.findViewById(R.id.tv_info);
        content = (RelativeLayout) this.findViewById(R.id.content);
        mViewGroup = (LinearLayout) this.findViewById(R.id.ll_data);
    }

    public void setInfo(RecordDataItem item, boolean dataPicker) {
        // Clears the children from any previous bind first; without this, reused rows would stack
        // old record views.
        mViewGroup.removeAllViews();

        // Reset before scanning so that a warning from an earlier item does not carry over.
        isShowWarn = false;
        this.item = item;

        if (item != null && item.mRecordSet != null) {
            if (!TextUtils.isEmpty(item.mRecordSet.getTitle())) {
                mTvTitle.setText(item.mRecordSet.getTitle());
            } else {
                mTvTitle.setText("");
            }

            if(mTvTime != null) {
                // In picker mode a round icon is placed right of the time, and "yyyy-MM-dd
                // HH:mm:ss" is reformatted to "yyyy.MM.dd HH:mm", dropping the seconds. If parsing
                // fails, the trace is printed and the previous time text stays.
                if (dataPicker) {
                    mTvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_gray_round, 0);
                    mTvTime.setCompoundDrawablePadding(20);

                    if (!TextUtils.isEmpty(item.mRecordSet.getHappenTime())) {
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                        try {
                            mTvTime.setText(sdf2.format(sdf1.parse(item.mRecordSet.getHappenTime())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mTvTime.setText("");
                    }
                } else {
                    if (!TextUtils.isEmpty(item.mRecordSet.getHappenTime())) {
                        // Parses and formats with the same resource pattern, so the text is
                        // re-rendered in that pattern; a string that does not parse leaves the
                        // previous text.
                        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
                        try {
                            mTvTime.setText(sdf.format(sdf.parse(item.mRecordSet.getHappenTime())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mTvTime.setText("");
                    }
                }
            }

            if (item.mRecordSet.getList() != null) {
                for (Record record : item.mRecordSet.getList()) {
                    // A non-empty status must be numeric; `parseInt` throws
                    // `NumberFormatException` otherwise, and nothing here catches it.
                    if (record != null && !TextUtils.isEmpty(record.getStatus())) {
                        boolean warn = isDataUnusual(Integer.parseInt(record.getStatus()));

                        if (warn) {
                            isShowWarn = true;
                        }
                    }
                }
            }

            // The warning arrow sits right of the title; clearing it matters for reused rows that
            // showed it before.
            if (mTvTitle != null) {
                if (isShowWarn) {
                    mTvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_main_list_lipid_up, 0);
                } else {
                    mTvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            // Runs last, after the container was cleared, so the body holds only this item's rows.
            addDataView(item.mRecordSet);
        }
    }

    protected void addDataView(RecordSet recordSet) {
        List<Record> recordList = recordSet.getList();
        if (recordList != null) {
            // A null type would throw here; "Symptom" and "Report" are matched exactly, with case
            // counting.
            if (recordSet.getType().equals("Symptom")) {
                RecordDataItem recordDataItem = new RecordDataItem(recordSet, 3);
                addSingleViewNoUnit(mViewGroup, recordDataItem); // 症状类
            } else if (recordSet.getType().equals("Report")) {
                RecordDataItem recordDataItem = new RecordDataItem(recordSet, 4);
                addSingleImageView(mViewGroup, recordDataItem); // 化验单

                // Needs a non-empty list with a first record whose image URL is non-null; more
                // than four split segments adds the "more" row.
                Record record = recordSet.getList().get(0);
                String[] allUrl = record.getImageUrl().split("<!\\[HM\\]>");
                if (allUrl.length > 4) {
                    addMoreData(mViewGroup); // 更多数据
                }
            } else {
                RecordDataItem recordDataItem = new RecordDataItem(recordSet, 2);
                addSummaryView(mViewGroup, recordDataItem); // 小结

                // Unlike the failed-upload subclass, this loop has no cap. With 5 records the rows
                // are (0,1), (2,3) and (4, null).
                for (int j = 0; j < recordList.size(); j++) {
                    final Record recordLeft = recordList.get(j++);
                    Record recordRight = null;

                    if (j < recordList.size()) {
                        recordRight = recordList.get(j);
                    }

                    RecordInfoItem recordInfoItem = new RecordInfoItem(recordLeft, recordRight,
                            recordSet.getType(), 2);
                    addSingleView(mViewGroup, recordInfoItem);
                }
            }
            addDivView(mViewGroup); // 底部分隔
        }
    }

    /**
     * Only status codes 1, 3, 4 and 6 count as unusual; any other code, including 0, does not
     * raise the warning.
     */
    protected boolean isDataUnusual(int status) {
        return status == 1 || status == 3 || status == 4 || status == 6;
    }

    protected void addSingleViewNoUnit(ViewGroup root, RecordDataItem recordDataItem) {
        if (recordDataItem != null) {
            // Every helper follows the same steps: match-parent params, inflate with no parent,
            // bind, then append to `root`. A null item adds nothing.
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_info_str_item, null);
            view.setLayoutParams(lp);
            ((MainListInfoStrItemView) view).setInfo(recordDataItem);

            root.addView(view);
        }
    }

    protected void addSummaryView(ViewGroup root, RecordDataItem recordDataItem) {
        if (recordDataItem != null) {
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_summary_item, null);
            view.setLayoutParams(lp);
            ((MainListSummaryView) view).setInfo(recordDataItem);

            root.addView(view);
        }
    }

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

    protected void addSingleImageView(ViewGroup root, RecordDataItem recordDataItem) {
        if (recordDataItem != null) {
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_image_item, null);
            view.setLayoutParams(lp);
            ((MainListImageItemView) view).setInfo(recordDataItem, false, false);

            root.addView(view);
        }
    }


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

    protected void addDivView(ViewGroup root) {
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_div_item, null);
        view.setLayoutParams(lp);
        ((MainListDivView) view).setDivider(0, 0);

        root.addView(view);
    }

    protected void addMoreData(ViewGroup root) {
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The "more" row is inflated as is, with no data bound, and only signals that more content
        // exists.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_more_data, null);
        view.setLayoutParams(lp);

        root.addView(view);
    }
}
