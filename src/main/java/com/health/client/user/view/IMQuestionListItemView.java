/*
 * Binds a survey entry into a chat bubble, showing its title and, when present, its modified time.
 * onFinishInflate caches the child views. setInfo reads the title and time from the item's
 * SurveyInfo, and setImLocation picks the sent or received background and fixes the width at 250
 * dp.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.QuestionListItem;
import com.health.client.common.item.SurveyInfo;
import com.health.client.common.utils.ViewUtil;
import com.health.client.user.R;

import java.text.SimpleDateFormat;

public class IMQuestionListItemView extends RelativeLayout {

    private TextView mTitleTv;
    private TextView mTimeTv;
    private ImageView mThumbIv;
    private RelativeLayout mImRl;

    public IMQuestionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mThumbIv = (ImageView) findViewById(R.id.iv_thumb);
        mImRl = (RelativeLayout) findViewById(R.id.im_rl);
    }

    /**
     * Nothing changes when info or its SurveyInfo is null.
     */
    public void setInfo(QuestionListItem info) {
        if (info != null && info.mSurveyInfo != null) {
            SurveyInfo surveyInfo = info.mSurveyInfo;
            if (surveyInfo != null) {
                if (!TextUtils.isEmpty(surveyInfo.getTitle())) {
                    mTitleTv.setText(surveyInfo.getTitle());
                } else {
                    mTitleTv.setText("");
                }
                // The time string is parsed and reformatted with the same data_format_4 pattern,
                // so parseable text is shown normalized to that pattern. If parsing throws, the
                // stack trace is printed, the earlier time text stays, and the view is still made
                // visible.
                if (!TextUtils.isEmpty(surveyInfo.getModifiedTime())) {
                    SimpleDateFormat openTimeFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_4));
                    try {
                        mTimeTv.setText(openTimeFormat.format(openTimeFormat
                                .parse(surveyInfo.getModifiedTime())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mTimeTv.setVisibility(View.VISIBLE);
                } else {
                    // GONE takes the time view out of the layout entirely when no modified time is
                    // set.
                    mTimeTv.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * As in the news bubble, the width is 250 dp either way, and the view must already have layout
     * params.
     */
    public void setImLocation(boolean isMessageSend) {
        if (isMessageSend) {
            setBackgroundResource(R.drawable.im_custom_view_bg_self);
            ViewGroup.LayoutParams p = getLayoutParams();
            p.width = ViewUtil.dip2px(getContext(),250);
            requestLayout();
        } else {
            setBackgroundResource(R.drawable.im_custom_view_bg_other);
            ViewGroup.LayoutParams p = getLayoutParams();
            p.width = ViewUtil.dip2px(getContext(),250);
            requestLayout();
        }
    }
}
