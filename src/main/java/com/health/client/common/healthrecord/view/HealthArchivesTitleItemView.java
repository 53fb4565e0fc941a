package com.health.client.common.healthrecord.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.healthrecord.activity.HealthArchivesDetailActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesDetailAllActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesSpecialityTitleActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesTitleActivity;
import com.health.client.common.healthrecord.item.HealthArchivesItem;
import com.health.client.common.utils.ViewUtil;
import com.health.client.common.view.flowlayout.FlowLayout;
import com.health.client.common.view.flowlayout.TagAdapter;
import com.health.client.common.view.flowlayout.TagFlowLayout;

public class HealthArchivesTitleItemView extends LinearLayout {

    // ====================================================================
    // members
    // ====================================================================

    private TextView                            mTvTitle;
    private TextView                            mTvArrow;
    private TagFlowLayout                       mFlTitle;
    private ListView                            mLvPatientInfo;
    private View                                mViewOpen;
    private boolean                             isExpanded  = false;
    private ImageView                           mIvUnread;
    private Context                             mContext;

    // ====================================================================
    // cons
    // ====================================================================

    public HealthArchivesTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    // ====================================================================
    // methods
    // ====================================================================

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mFlTitle = (TagFlowLayout) findViewById(R.id.fl_title);
        mLvPatientInfo = (ListView) findViewById(R.id.lv_patient_info);
        mTvArrow = (TextView) findViewById(R.id.tv_arrow);
        mViewOpen = findViewById(R.id.view_open);
        mIvUnread = (ImageView) findViewById(R.id.iv_unread);
    }
    
    public void setInfo(
            final HealthArchivesItem healthArchivesItem, final boolean isShare) {
        if (!TextUtils.isEmpty(healthArchivesItem.title)) {
            mTvTitle.setText(healthArchivesItem.title);
            if(healthArchivesItem.unRead>0){
                mIvUnread.setVisibility(View.VISIBLE);
            }else{
                mIvUnread.setVisibility(View.GONE);
            }
        } else {
            mTvTitle.setText("");
        }

        if (healthArchivesItem.type == 0) {
            mTvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.mipmap.ic_arrow_right, 0);
            mTvArrow.setText("");
            if (healthArchivesItem.jumpType > 0) {
                setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();

                        if (healthArchivesItem.jumpType == 1) {
                            intent.setClass(getContext(),
                                    HealthArchivesDetailAllActivity.class);
                        } else if (healthArchivesItem.jumpType == 2) {
                            intent.setClass(getContext(),
                                    HealthArchivesDetailActivity.class);
                        }
                        

                        intent.putExtra("isshare", isShare);
                        intent.putExtra("data", healthArchivesItem.title);
                        intent.putExtra("id",
                                healthArchivesItem.id + "");

                        getContext().startActivity(intent);

                    }
                });
            }
        } else {
            mTvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.mipmap.ic_arrow_down, 0);
            mTvArrow.setText(R.string.str_expand);
        }

        if (healthArchivesItem.type == 1) {
            
            final LayoutInflater mInflater = LayoutInflater.from(getContext());
            healthArchivesItem.unReadCount = 0;
            for (HealthArchivesItem child : healthArchivesItem.list) {
                if (child.unRead == 999999) {
                    healthArchivesItem.unReadCount++;
                }
            }
            mFlTitle.setAdapter(new TagAdapter<HealthArchivesItem>(healthArchivesItem.list) {

                @Override
                @SuppressWarnings("deprecation")
                public View getView(FlowLayout parent, int position, final HealthArchivesItem item) {
                    final TextView tv = (TextView) mInflater.inflate(
                            R.layout.flowlayout_standard_file_title,
                            mFlTitle, false);
                    tv.setText(item.title);

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;

                    ViewGroup.LayoutParams params = tv.getLayoutParams();

                    float tvWidth = ViewUtil
                            .getTextWidth(getContext(),
                                    item.title, 14);
                    tvWidth = tvWidth
                            + ViewUtil.dip2px(getContext(),
                                    15);

                    if ((tvWidth > 0)
                            && (tvWidth < width/3)) {
                        params.width = width/3;
                        tv.setPadding(ViewUtil
                                .dip2px(
                                        getContext(),
                                        15),
                                0, 0, 0);

                    } else if (tvWidth >= width/3 && tvWidth <= width*2/3) {
                        params.width = width*2/3;
                        if (item.unRead == 999999) {
                            if (tvWidth
                                    - ViewUtil
                                            .dip2px(
                                                    getContext(),
                                                    20) <= width/3) {
                                params.width = width/3;
                                tv.setPadding(0, 0, 0, 0);
                            } else {
                                tv.setPadding(ViewUtil
                                        .dip2px(
                                                getContext(),
                                                15),
                                        0,
                                        0,
                                        0);
                            }
                        } else {
                            tv.setPadding(ViewUtil
                                    .dip2px(
                                            getContext(),
                                            15),
                                    0, 0, 0);
                        }

                    } else {
                        params.width = width;

                        if (item.unRead == 999999) {
                            if (tvWidth
                                    - ViewUtil
                                            .dip2px(
                                                    getContext(),
                                                    20) < width*2/3) {
                                params.width = width*2/3;
                                tv.setPadding(0, 0, 0, 0);
                            } else {
                                tv.setPadding(ViewUtil
                                        .dip2px(
                                                getContext(),
                                                15),
                                        0,
                                        0,
                                        0);
                            }
                        } else {
                            tv.setPadding(ViewUtil
                                    .dip2px(
                                            getContext(),
                                            15),
                                    0, 0, 0);
                        }

                    }

                    if (item.title.equals("")) {
                        params.width = width;
                        params.height = 0;
                    }
                    tv.setLayoutParams(params);

                    if (item.unRead == 999999) {
                        tv.setBackgroundResource(R.drawable.bg_unread);
                    } else {
                        tv.setBackgroundResource(0);
                    }

                    tv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();

                            if (item.type == 4) {
                                intent.setClass(getContext(),
                                        HealthArchivesDetailAllActivity.class);

                            } else if (item.type == 3) {
                                
                                intent.setClass(getContext(),
                                        HealthArchivesDetailActivity.class);
                            } else if (item.type == 2) {
                                intent.setClass(getContext(),
                                        HealthArchivesSpecialityTitleActivity.class);
                            }

                            intent.putExtra("data", item.title);
                            intent.putExtra("type", item.type);
                            intent.putExtra("id", item.id + "");
                            intent.putExtra("isshare", isShare);
                            ((HealthArchivesTitleActivity) getContext())
                                    .startActivityForResult(intent, 213);

                            if (item.unRead == 999999) {
                                BaseEngine.singleton()
                                        .getHealthArchivesMgr()
                                        .doReadTitleTwo(healthArchivesItem.code,
                                                item.code);

                                tv.setBackgroundResource(0);
                                healthArchivesItem.unReadCount--;
                                if (healthArchivesItem.unReadCount==0) {
                                    mIvUnread.setVisibility(View.GONE);
                                    BaseEngine.singleton()
                                            .getHealthArchivesMgr()
                                            .doReadTitle(healthArchivesItem.code);
                                }
                                item.unRead = 0;
                            }else{
                                if (healthArchivesItem.unReadCount<=0) {
                                    mIvUnread.setVisibility(View.GONE);
                                    BaseEngine.singleton()
                                            .getHealthArchivesMgr()
                                            .doReadTitle(healthArchivesItem.code);
                                }
                                
                            }
                        }
                    });
                    return tv;
                }
            });
        }

    }

    public void changeArrow() {
        if (isExpanded) {

            isExpanded = false;
            mTvArrow.setText(getResources().getString(
                    R.string.str_expand));
            mTvArrow.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0, R.mipmap.ic_arrow_down, 0);
            mViewOpen.setVisibility(View.GONE);
            mFlTitle.setVisibility(View.GONE);
        } else {

            isExpanded = true;
            mTvArrow.setText(getResources().getString(
                    R.string.str_collapse));
            mTvArrow.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0, R.mipmap.ic_arrow_up, 0);
            mViewOpen.setVisibility(View.VISIBLE);
            mFlTitle.setVisibility(View.VISIBLE);
        }
    }

    public void markRead(String code){
        mIvUnread.setVisibility(View.GONE);
        BaseEngine.singleton().getHealthArchivesMgr()
                .doReadTitle(code);
    }
}
