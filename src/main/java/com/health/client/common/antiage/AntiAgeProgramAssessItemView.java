/*
 * Binds one program item into an assessment card. It shows the service-info description when there
 * is one, and otherwise the tree's summary. setInfo first clears the click listener and hides the
 * see-detail label. Only the summary path turns them back on, inside a runnable posted to the text
 * view. A tap goes through seeDetails, which opens a details screen carrying the summary.
 * onFinishInflate must run before setInfo, because it looks up the child views.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.AntiAgeProgramItem;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;
import com.health.core.domain.antiAging.AntiAgingTree;

public class AntiAgeProgramAssessItemView extends RelativeLayout{

    Context mContext;
    private TextView mTvAssessContent;
    private RelativeLayout mRlContent;
    private TextView mTvSeeDetailText;
    /**
     * Summary from the latest bind. The click listener reads this field when tapped, not when it
     * is attached.
     */
    private String summary;

    public AntiAgeProgramAssessItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvAssessContent = (TextView) findViewById(R.id.tv_affect_content);
        mTvSeeDetailText = (TextView) findViewById(R.id.tv_see_detail);
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);
    }

    public void setInfo(AntiAgeProgramItem ageProgramItem) {
        if(ageProgramItem != null){
            // Reset on every bind, so a listener or detail label from the previous item never
            // carries over.
            mRlContent.setOnClickListener(null);
            mTvSeeDetailText.setVisibility(INVISIBLE);
            // The expert flag only decides whether the content area is visible; the text is still
            // filled in either way.
            if(ageProgramItem.isExpert){
                mRlContent.setVisibility(VISIBLE);
            }else{
                mRlContent.setVisibility(GONE);
            }
            AntiAgingServiceInfo agingServiceInfo = ageProgramItem.mAgingServiceInfo;
            if(agingServiceInfo != null){
                String content = agingServiceInfo.getDescr();
                // A null description leaves the earlier text in place, while an empty one clears
                // it.
                if(content != null){
                    if(!TextUtils.isEmpty(content)){
                        mTvAssessContent.setText(content);
                    }else{
                        mTvAssessContent.setText("");
                    }
                }
            }else{
                final AntiAgingTree antiAgingTree = ageProgramItem.mAntiAgingTree;
                if(antiAgingTree != null){
                    summary = antiAgingTree.getSummary();
                    if(!TextUtils.isEmpty(summary)){
                        mTvAssessContent.setText(summary);
                        // Line count is only known after layout, so check it in a posted runnable
                        mTvAssessContent.post(new Runnable() {
                            @Override
                            public void run() {
                                int lineCount = mTvAssessContent.getLineCount();
                                Log.d("AntiAgeProgramAssessIte", "mTvAssessContent.getLineCount():" + lineCount);
                                // Seven lines is the threshold. For example, 7 or 9 rendered lines
                                // show the label, and 6 keeps it invisible.
                                if(lineCount >= 7){
                                    mTvSeeDetailText.setVisibility(VISIBLE);
                                }else{
                                    mTvSeeDetailText.setVisibility(INVISIBLE);
                                }
                                // The tap target is the whole content area, and it is attached
                                // even when the label stays hidden.
                                mRlContent.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        seeDetails(summary);
                                    }
                                });
                            }
                        });
                    }else{
                        // With an empty summary, no listener is attached, since the listener was
                        // cleared at the start of setInfo.
                        mTvAssessContent.setText(R.string.str_not_data);
                    }
                }
            }
        }
    }

    private void seeDetails(String content){
        // Uses the context passed to the constructor and passes the text under the "Summary"
        // extra.
        Intent intent = new Intent(mContext, AntiAgingSeeDetailsActivity.class);
        intent.putExtra("Summary", content);
        mContext.startActivity(intent);
    }

}
