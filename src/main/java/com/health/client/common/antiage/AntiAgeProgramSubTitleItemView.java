/*
 * Shows one subtitle row of an anti-aging plan with an expand arrow, a revise button and a share
 * button. setInfo binds the row to an item and its position, wiring three click paths. A row click
 * flips the item's isExpert flag and reports the new state to the parent listener. Revise opens an
 * edit screen picked by the menu id, for a result in the hosting AntiAgingDetailActivityNew. Share
 * packs the plan and tree into JSON and broadcasts it inside the app. mAntiAgingInfo, set in
 * setInfo, is shared with share().
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.antiagingnew.AntiAgingDetailActivityNew;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.healthCare.HealthCareDetailActivity;
import com.health.client.common.healthrecord.item.AntiAgingShareInfo;
import com.health.client.common.item.AntiAgeProgramItem;
import com.health.client.common.utils.GsonUtil;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingTree;

/**
 * 子标题 带修改按钮
 */
public class AntiAgeProgramSubTitleItemView extends RelativeLayout {
    private TextView mTvSubTitle;
    private TextView mTvRevise;
    private TextView mTvShare;
    private ImageView mIvExpend;
    Context mContext;
    /**
     * Must be set before the row is clicked, since the row click handler calls it without a null
     * check.
     */
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Stored by setInfo so share() can copy the plan's fields when the share button is pressed.
     */
    private AntiAgingInfo mAntiAgingInfo;

    public AntiAgeProgramSubTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, boolean isExpert);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvSubTitle = (TextView) findViewById(R.id.tv_sub_title);
        mTvRevise = (TextView) findViewById(R.id.tv_revise);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        mIvExpend = (ImageView) findViewById(R.id.iv_expend);
    }

    /**
     * Item fields are read when the row is bound, but the click handlers read
     * ageProgramItem.isExpert live, so the flag they flip stays on the shared item.
     */
    public void setInfo(final AntiAgeProgramItem ageProgramItem, final int position) {
        if (ageProgramItem == null) return;
        int index = ageProgramItem.index;
        mAntiAgingInfo = ageProgramItem.mAntiAgingInfo;
        final String mAntiAgingInfoId = mAntiAgingInfo.getId();
        final AntiAgingTree antiAgingTree = ageProgramItem.mAntiAgingTree;
        if (antiAgingTree == null) return;
        //更新箭头图标
        if (ageProgramItem.isExpert) {
            mIvExpend.setImageResource(R.mipmap.iv_expend);
        } else {
            mIvExpend.setImageResource(R.mipmap.iv_open);
        }
        String antiAgingTreeName = antiAgingTree.getName();
        final String summary = antiAgingTree.getSummary();
        if (!TextUtils.isEmpty(antiAgingTreeName)) {
            mTvSubTitle.setText(antiAgingTreeName);
        } else {
            // Clearing the text replaces any title left from an earlier setInfo call on this view.
            mTvSubTitle.setText("");
        }
        final String antiAgingMenuId = antiAgingTree.getId();
        // Client type 3 never gets the revise button; other types show it unless the plan status
        // below hides it again.
        if (BaseConfig.APP_CLIENT_TYPE == 3) {
            //用戶端隱藏修改按鈕
            mTvRevise.setVisibility(View.GONE);
        } else {
            mTvRevise.setVisibility(View.VISIBLE);
        }
        // Clicks on the whole row toggle isExpert, e.g. false becomes true, and send that new
        // value with the row position.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ageProgramItem.isExpert == true) {
                    ageProgramItem.isExpert = false;
                } else {
                    ageProgramItem.isExpert = true;
                }
                //回调父控件
                mOnItemClickListener.onItemClick(position, ageProgramItem.isExpert);
            }
        });
        //点击跳转修改配方页面
        mTvRevise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Menu ids map to edit screens: 101 health status, 201 hormones, 202 menopause
                // syndrome, 203 perimenopause, 301 expert plan detail, 302 special items.
                if (antiAgingMenuId.equals("101")) {
                    //健康状况
                    intent.setClass(mContext, AntiAgingHealthStatusEditActivity.class);
                } else if (antiAgingMenuId.equals("201")) {
                    //激素六项
                    intent.setClass(mContext, AntiAgingHormoneEditActivity.class);
                } else if (antiAgingMenuId.equals("202")) {
                    //绝经综合征
                    intent.setClass(mContext, AntiAgingMensesEditActivity.class);
                } else if (antiAgingMenuId.equals("203")) {
                    //更年期
                    intent.setClass(mContext, AntiAgingPerimenopauseEditActivity.class);
                } else if (antiAgingMenuId.equals("301")) {
                    //专家方案
                    intent.setClass(mContext, HealthCareDetailActivity.class);
                } else if (antiAgingMenuId.equals("302")) {
                    //特殊项目
                    intent.setClass(mContext, SpecialServiceEditActivity.class);
                }
                // The edit screen gets the tree summary, the menu id and the plan id, and sends
                // its result back to request code 20000.
                intent.putExtra("health_Summary", summary);
                intent.putExtra("extra_menu_id", antiAgingMenuId);
                intent.putExtra("extra_plan_id", mAntiAgingInfoId);
                ((AntiAgingDetailActivityNew) mContext).startActivityForResult(intent, 20000);
            }
        });
        //状态 5 至 7 时不显示修改
        int status = Integer.parseInt(mAntiAgingInfo.getStatus());
        if (status >= 5 && status <= 7) {
            mTvRevise.setVisibility(GONE);
        }
        //分享
        mTvShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                share(antiAgingTree);
            }
        });

    }

    /**
     * 抗衰分享
     *
     * @param antiAgingTree
     */
    private void share(AntiAgingTree antiAgingTree) {
        if (mAntiAgingInfo != null) {
            AntiAgingShareInfo antiAgingShareInfo = new AntiAgingShareInfo();
            antiAgingShareInfo.setId(mAntiAgingInfo.getId());
            antiAgingShareInfo.setUserId(mAntiAgingInfo.getUserId());
            antiAgingShareInfo.setDoctorId(mAntiAgingInfo.getDoctorId());
            antiAgingShareInfo.setStatus(mAntiAgingInfo.getStatus());
            antiAgingShareInfo.setCreatedTime(mAntiAgingInfo.getCreatedTime());
            antiAgingShareInfo.setModifiedTime(mAntiAgingInfo.getModifiedTime());
            antiAgingShareInfo.setVerifierId(mAntiAgingInfo.getVerifierId());
            antiAgingShareInfo.setVerifyTime(mAntiAgingInfo.getVerifyTime());
            antiAgingShareInfo.setDescr(mAntiAgingInfo.getDescr());
            antiAgingShareInfo.setName(mAntiAgingInfo.getList().get(0).getName());
            antiAgingShareInfo.setAntiAgingTree(antiAgingTree);
            String antiAgingShareInfoString = GsonUtil.createGson().toJson(antiAgingShareInfo);
            Intent intent = new Intent();
            // The broadcast action depends on the client type, separating user and doctor
            // receivers.
            if (BaseConfig.APP_CLIENT_TYPE == 3) {
                intent.setAction("action.anti_aging_share_user");

            } else {
                intent.setAction("action.anti_aging_share_doctor");
            }
            intent.putExtra("data", antiAgingShareInfoString);
            // Setting the package limits delivery to receivers in this app.
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }


}
