/*
 * Shows one program item's menstrual history: longest and shortest cycle, period days, blood
 * volume, dysmenorrhea and its degree. setInfo sets visibility from the expert flag and attaches a
 * click that opens the menses editor for the plan. It then parses the item's JSON content into
 * MenstrualHistoryInfo and fills each label. getSpannableString colors and enlarges the cycle
 * values. The other fields are plain text.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.health.client.common.R;
import com.health.client.common.item.AntiAgeProgramItem;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.archives.MenstrualHistoryInfo;

public class AntiAgeProgramNowMensesItemView extends LinearLayout {

    Context mContext;
    private TextView tvMensesMaxValue1;
    /**
     * Holds the shortest cycle.
     */
    private TextView tvMensesMixValue2;
    private TextView tvMensesDay;
    private TextView tvMensesAmount;
    private TextView tvMensesDysmenorrhea;
    private TextView tvMensesLevel;
    private LinearLayout mNowMenstruation;
    private TextView tvMensesMenstruationTitle;
    private LinearLayout mLlContent;

    /**
     * Plan info from the latest bind; the click handler reads its id at tap time.
     */
    private AntiAgingInfo mAntiAgingInfo;
    private TextView tvMensesRecordTitle;

    public AntiAgeProgramNowMensesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tvMensesMaxValue1 = (TextView) findViewById(R.id.tv_menses_item_value1);
        tvMensesMixValue2 = (TextView) findViewById(R.id.tv_menses_item_value2);
        tvMensesDay = (TextView) findViewById(R.id.tv_menses_day);
        tvMensesAmount = (TextView) findViewById(R.id.tv_menses_amount);
        tvMensesDysmenorrhea = (TextView) findViewById(R.id.tv_menses_dysmenorrhea);
        tvMensesLevel = (TextView) findViewById(R.id.tv_menses_level);
        mNowMenstruation = (LinearLayout) findViewById(R.id.ll_now_menstruation);
        tvMensesMenstruationTitle = (TextView) findViewById(R.id.tv_now_menstruation_title);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content_layout);
    }

    public void setInfo(AntiAgeProgramItem ageProgramItem) {
        if (ageProgramItem != null) {
            mAntiAgingInfo = ageProgramItem.mAntiAgingInfo;
            // The expert flag toggles visibility only; content and listener are still set.
            if(ageProgramItem.isExpert){
                mLlContent.setVisibility(VISIBLE);
            }else{
                mLlContent.setVisibility(GONE);
            }
            AntiAgingItem mAntiAgingItem = ageProgramItem.mAntiAgingItem;
            if (mAntiAgingItem != null) {
                // Attached before any parsing, so the editor can be opened even when the content
                // is null and no labels are filled.
                mLlContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AntiAgingMensesEditActivity.class);
                        // The menu id is fixed at "202" for this editor, and the footer is hidden.
                        intent.putExtra("extra_menu_id", "202");
                        intent.putExtra("extra_plan_id", mAntiAgingInfo.getId());
                        intent.putExtra("isShowFoot", false);
                        mContext.startActivity(intent);
                    }
                });
                String content = mAntiAgingItem.getContent();
                if (content != null) {
                    // Gson returns null for an empty string, which the next check handles.
                    MenstrualHistoryInfo menstrualHistoryInfo = new Gson().fromJson(content, MenstrualHistoryInfo.class);
                    if (menstrualHistoryInfo != null) {
                        String menstrualMaxCycle = menstrualHistoryInfo.getMenstrualMaxCycle();
                        // Built as label, space, value, space, unit, so getSpannableString can
                        // find the value by counting back from the end. For example, a value of 30
                        // gives seven characters.
                        menstrualMaxCycle = "最长" + " " + menstrualMaxCycle + " " + "天";
                        SpannableString spannableString01 = getSpannableString(menstrualMaxCycle);
                        tvMensesMaxValue1.setText(spannableString01);

                        String menstrualMinCycle = menstrualHistoryInfo.getMenstrualMinCycle();
                        menstrualMinCycle = "最短" + " " + menstrualMinCycle + " " + "天";
                        SpannableString spannableString02 = getSpannableString(menstrualMinCycle);
                        tvMensesMixValue2.setText(spannableString02);

                        String throughDays = menstrualHistoryInfo.getThroughDays();
                        // A space and the day unit are appended, so a value of 5 shows as "5 天".
                        throughDays = throughDays + " " + "天";
                        SpannableString spannableString = new SpannableString(throughDays);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF6784"));
                        spannableString.setSpan(colorSpan, 0, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.3f);
                        spannableString.setSpan(sizeSpan, 0, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (!TextUtils.isEmpty(throughDays)) {
                            tvMensesDay.setText(throughDays);
                        } else {
                            tvMensesDay.setText("");
                        }

                        String bloodVolume = menstrualHistoryInfo.getBloodVolume();
                        // A null or empty value clears the label, so a rebound view shows no stale
                        // text. The fields below follow the same pattern.
                        if (!TextUtils.isEmpty(bloodVolume)) {
                            tvMensesAmount.setText(bloodVolume);
                        } else {
                            tvMensesAmount.setText("");
                        }

                        String dysmenorrhea = menstrualHistoryInfo.getDysmenorrhea();
                        if (!TextUtils.isEmpty(dysmenorrhea)) {
                            tvMensesDysmenorrhea.setText(dysmenorrhea);
                        } else {
                            tvMensesDysmenorrhea.setText("");
                        }

                        String dysmenorrheaExtent = menstrualHistoryInfo.getDysmenorrheaExtent();
                        if (!TextUtils.isEmpty(dysmenorrheaExtent)) {
                            tvMensesLevel.setText(dysmenorrheaExtent);
                        } else {
                            tvMensesLevel.setText("");
                        }
                    }
                }
            }
        }
    }

    // Highlights the number before the trailing day unit
    @NonNull
    private SpannableString getSpannableString(String menstrualMaxCycle) {
        // Color and a 1.3x size apply to the same range, from five before the end up to the last
        // character. For "最长 30 天" (length 7), that range is index 2 up to 6, which covers " 30 "
        // and leaves the unit plain. A one-digit value gives length 6 and the range 1 to 5, which
        // starts on the label's second character.
        SpannableString spannableString01 = new SpannableString(menstrualMaxCycle);
        ForegroundColorSpan colorSpan01 = new ForegroundColorSpan(Color.parseColor("#FF6784"));
        spannableString01.setSpan(colorSpan01, spannableString01.length() - 5, spannableString01.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan sizeSpan01 = new RelativeSizeSpan(1.3f);
        spannableString01.setSpan(sizeSpan01, spannableString01.length() - 5, spannableString01.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString01;
    }
}
