/*
 * Shows a disease-and-problem summary or a service description for one program item, chosen by the
 * tree id. For "101", the first item's content is parsed from JSON into ArchivesInfo, and a tap
 * opens the health-status editor. For "301", the first item's content is parsed into
 * AntiAgingServiceInfo, and a tap opens the health-care detail screen. Any other id changes only
 * the visibility.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.health.client.common.R;
import com.health.client.common.healthCare.HealthCareDetailActivity;
import com.health.client.common.item.AntiAgeProgramItem;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;
import com.health.core.domain.antiAging.AntiAgingTree;
import com.health.core.domain.archives.ArchivesInfo;

import java.util.List;

public class AntiAgeProgramDiseaseProblemItemView extends RelativeLayout {

    private TextView mTvDiseaseStatusContent;

    /**
     * Plan info from the latest bind. The "101" click handler reads its id at tap time.
     */
    private AntiAgingInfo mAntiAgingInfo;

    Context mContext;

    public AntiAgeProgramDiseaseProblemItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvDiseaseStatusContent = (TextView) findViewById(R.id.tv_disease_status_content);
    }

    public void setInfo(AntiAgeProgramItem ageProgramItem) {

        if (ageProgramItem != null) {
            mAntiAgingInfo = ageProgramItem.mAntiAgingInfo;
            // The expert flag controls visibility only; text and listeners are still set.
            if(ageProgramItem.isExpert){
                mTvDiseaseStatusContent.setVisibility(VISIBLE);
            }else{
                mTvDiseaseStatusContent.setVisibility(GONE);
            }
            AntiAgingTree antiAgingTree = ageProgramItem.mAntiAgingTree;
            if (antiAgingTree != null) {
                List<AntiAgingItem> itemList = antiAgingTree.getItemList();
                Gson gson = new Gson();
                // The id must be non-null, because equals is called on it directly.
                final String antiAgingTreeId = antiAgingTree.getId();
                if (antiAgingTreeId.equals("101")) {
                    // Only the first list entry is used. A null or empty list skips all of the
                    // "101" work, including the listener.
                    AntiAgingItem antiAgingItem = (itemList != null && itemList.size() > 0) ? itemList.get(0) : null;
                    if(antiAgingItem != null){
                        String content = antiAgingItem.getContent();
                        if (content != null) {
                            ArchivesInfo mArchivesInfo = new Gson().fromJson(content, ArchivesInfo.class);
                            String diseaseSummary = mArchivesInfo.getDiseaseSummary();
                            // Each marker token becomes a line break, so "a<![HM]>b" displays as
                            // two lines.
                            diseaseSummary = diseaseSummary.replace("<![HM]>", "\n");
                            String problemSummary = mArchivesInfo.getProblemSummary();
                            problemSummary = problemSummary.replace("<![HM]>", "\n");
                            // Joined only to test whether anything is shown. The displayed text
                            // instead puts each part under its own heading.
                            String showContent = diseaseSummary + problemSummary;
                            if (!TextUtils.isEmpty(showContent)) {
                                // Order of the displayed text: disease heading, disease lines,
                                // other-issues heading, problem lines, each separated by a
                                // newline.
                                mTvDiseaseStatusContent.setText(mContext.getString(R.string.str_disease_status) + "\n" + diseaseSummary + "\n"
                                        + mContext.getString(R.string.other_issues) + "\n" + problemSummary );
                            } else {
                                mTvDiseaseStatusContent.setText("");
                            }
                        }
                        // Reads back whatever is shown. If content was null, this may be text from
                        // an earlier bind. The editor is opened only when the text is non-empty.
                        String contentString = mTvDiseaseStatusContent.getText().toString();
                        if(!TextUtils.isEmpty(contentString)){
                            mTvDiseaseStatusContent.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, AntiAgingHealthStatusEditActivity.class);
                                    // The editor opens without its footer, with the tree id as
                                    // menu id and the plan id as extras.
                                    intent.putExtra("isShowFoot", false);
                                    intent.putExtra("extra_menu_id", antiAgingTreeId);
                                    intent.putExtra("extra_plan_id", mAntiAgingInfo.getId());
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    }
                } else if (antiAgingTreeId.equals("301")) {
                    if (itemList != null && itemList.size() > 0) {
                        AntiAgingItem mAntiAgingItem = itemList.get(0);
                        String content = mAntiAgingItem.getContent();
                        // Gson returns null for null or empty JSON, which the following check
                        // handles.
                        AntiAgingServiceInfo agingServiceInfo = gson.fromJson(content, AntiAgingServiceInfo.class);
                        if (agingServiceInfo != null) {
                            String descr = agingServiceInfo.getDescr();
                            if (!TextUtils.isEmpty(descr)) {
                                mTvDiseaseStatusContent.setText(descr);
                            } else {
                                mTvDiseaseStatusContent.setText("");
                            }
                        }
                    }
                    if(mTvDiseaseStatusContent != null){
                        // Unlike the "101" case, this listener is attached whenever this branch
                        // runs, even when the list or description is empty.
                        mTvDiseaseStatusContent.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, HealthCareDetailActivity.class);
                                // The detail screen always receives the fixed id "301", not a
                                // value read from the item.
                                intent.putExtra("anti_aging_id", "301");
                                mContext.startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
    }
}
