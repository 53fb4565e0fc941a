/*
 * Fills a record-set row with child views chosen by the set's type. Symptom sets get one unitless
 * row, and Report sets get one image row plus a "more" row when the first record holds over four
 * image URLs. Other types get up to two paired rows covering at most four records, plus a "more"
 * row when records are left out. Every non-null list ends with a divider. These methods override
 * hooks of DataListBaseItemView and add children to its mViewGroup. setOnPickerClicked toggles the
 * row's pick state and its check icon.
 */
package com.health.client.user.view;

import android.content.Context;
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

public class DataPickerListItemView extends DataListBaseItemView {


    public DataPickerListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 加载体检中或者症状的视图
     */
    @Override
    protected void addDataView(RecordSet recordSet){

        // A null list adds nothing, not even the divider. The type is matched by exact,
        // case-sensitive equals, so getType must not return null.
        List<Record> recordList = recordSet.getList();

        if (recordList != null) {

            if (recordSet.getType().equals("Symptom")) {  //症状

                RecordDataItem dataItem = new RecordDataItem(recordSet, 2);

                addSingleViewNoUnit(mViewGroup, dataItem);

            } else if (recordSet.getType().equals("Report")) {  //报告

                RecordDataItem dataItem = new RecordDataItem(recordSet, 4);

                addSingleImageView(mViewGroup, dataItem);

                //查看个数
                Record record = recordSet.getList().get(0);

                // Only the first record's URLs are counted, which needs a non-empty list and a
                // non-null URL string. The string is split on the literal delimiter that the regex
                // escapes. Six URLs give six pieces and a "more" row; four give none.
                String imageUrls = record.getImageUrl();

                String urls[] = imageUrls.split("<!\\[HM\\]>");

                if(urls.length > 4){
                    addMoreData(mViewGroup);
                }
            } else {

                //体检数据 展示数据的逻辑处理

                int count = recordList.size();
                // rows caps the shown records at four; each row view shows two of them.
                int rows = count >= 4 ? 4 : count;

                for(int i = 0; i < rows;i++){
                    Record recordLeft = recordList.get(i);
                    Record recordRight = null;

                    // The pre-increment moves i to the right-hand record, and with the loop's own
                    // i++ each pass steps two records. For three records: pass one pairs 0 and 1;
                    // pass two has record 2 with a null right, since 3 is not below the size.
                    if(++i < recordList.size()){
                        recordRight = recordList.get(i);
                    }

                    RecordInfoItem dataItem = new RecordInfoItem(recordLeft, recordRight, recordSet.getType(), 2);

                    addSingleView(mViewGroup, dataItem);
                }

                // The "more" row appears only when records were left out: five records show 0 to 3
                // plus "more", while exactly four show all without it.
                if(recordList.size() > rows){
                    addMoreData(mViewGroup);
                }
            }

            addDivView(mViewGroup);
        }
    }

    /**
     * 加载体检的item数据
     */
    @Override
    protected void addSingleView(ViewGroup parent, RecordInfoItem item){

        if(item != null){
            // Inflating with a null root drops the layout root's own params, so MATCH_PARENT
            // params are set by hand. The layout root must be a MainListInfoItemView, or the cast
            // throws ClassCastException. A null item adds nothing; the three methods below follow
            // the same pattern with their own layout and view type.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_info_item, null);
            view.setLayoutParams(params);
            ((MainListInfoItemView) view).setInfo(item);
            parent.addView(view);
        }
    }

    /**
     * 加载图片的item数据
     */
    @Override
    protected void addSingleImageView(ViewGroup parent, RecordDataItem item){

        if(item != null){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_image_item, null);
            view.setLayoutParams(params);
            ((MainListImageItemView) view).setInfo(item, false, false);
            parent.addView(view);
        }
    }

    /**
     * 加载无单位的item数据
     */
    @Override
    protected void addSingleViewNoUnit(ViewGroup parent, RecordDataItem item){

        if(item != null){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_info_str_item, null);
            view.setLayoutParams(params);
            ((MainListInfoStrItemView) view).setInfo(item);
            parent.addView(view);
        }

    }

    /**
     * 加载生活的item数据
     */
    @Override
    protected void addSingleViewLS(ViewGroup parent, RecordInfoItem item){

        if(item != null){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_list_info_life_item, null);
            view.setLayoutParams(params);
            ((MainListInfoLifeItemView) view).setInfo(item);
            parent.addView(view);
        }
    }

    /**
     * 加载查看更多
     */
    @Override
    protected void addMoreData(ViewGroup parent){
        // Adds the "more" row unconditionally; addDataView decides when it is needed.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_more_data, null);
        view.setLayoutParams(params);
        parent.addView(view);
    }

    public void setOnPickerClicked(){

        // Flips the inherited item's isPicker flag and shows the matching end drawable on mTvTime,
        // with 20 px between text and drawable. Both item and mTvTime must already be set by the
        // base view.
        if(item.isPicker){
            item.isPicker = false;
            mTvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_gray_round, 0);
            mTvTime.setCompoundDrawablePadding(20);
        }else{
            item.isPicker = true;
            mTvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_gray_round_blue_tick, 0);
            mTvTime.setCompoundDrawablePadding(20);
        }
    }
}
