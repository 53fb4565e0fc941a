/*
 * Shows up to two records side by side in one list row. For each side it looks up the record's
 * code in the param code manager and fills the value, name, unit and abbreviation views. It then
 * styles the value and sets a trend arrow from the record's numeric status. setInfo must run after
 * onFinishInflate, which binds every widget field. A null left record leaves the left half
 * untouched, while a null right record clears the right half. setTextStatus and setImageStatus
 * hold the status rules that both halves share.
 */
package com.health.client.user.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.RecordInfoItem;
import com.health.client.user.R;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

public class DataListInfoItemView extends LinearLayout {

    /**
     * Fields ending in 1 belong to the left record and fields ending in 2 to the right one; all
     * stay null until onFinishInflate binds them.
     */
    protected TextView mTvValue1;
    protected ImageView mIvStatus1;
    protected TextView mTvUnit1;
    protected TextView mTvName1;
    protected TextView mTvShortName1;

    protected TextView mTvValue2;
    protected ImageView mIvStatus2;
    protected TextView mTvUnit2;
    protected TextView mTvName2;
    protected TextView mTvShortName2;

    protected RelativeLayout content;

    public DataListInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup needs the inflated layout to contain this id with this widget type; a
        // missing id leaves the field null, and setInfo then throws on first use.
        mTvValue1 = (TextView) findViewById(R.id.tv_value1);
        mIvStatus1 = (ImageView) findViewById(R.id.iv_status1);
        mTvUnit1 = (TextView) findViewById(R.id.tv_unit1);
        mTvName1 = (TextView) findViewById(R.id.tv_name1);
        mTvShortName1 = (TextView) findViewById(R.id.tv_short_name1);

        mTvValue2 = (TextView) findViewById(R.id.tv_value2);
        mIvStatus2 = (ImageView) findViewById(R.id.iv_status2);
        mTvUnit2 = (TextView) findViewById(R.id.tv_unit2);
        mTvName2 = (TextView) findViewById(R.id.tv_name2);
        mTvShortName2 = (TextView) findViewById(R.id.tv_short_name2);

        content = (RelativeLayout) findViewById(R.id.content);
    }

    public void setInfo(RecordInfoItem infoItem, boolean flush){

        BaseEngine.singleton().getHealthArchivesMgr();

        // A null infoItem leaves every widget as it was.
        if(infoItem != null){

            if (infoItem.recordLeft != null) {

                Record record = infoItem.recordLeft;

                // Left value: a null or empty result becomes blank text, and any other text,
                // including "0.0", is shown as is.
                if(!TextUtils.isEmpty(record.getResult())){
                    //1.设置体检数据
                    mTvValue1.setText(record.getResult());
                }else{
                    mTvValue1.setText("");
                }

                //2.name 设置数据项名称等
                ParamCode param = BaseEngine.singleton().getParamCodeMgr().getExamInfo(record.getCode());
                // When the manager knows no definition for the code, the labels are blanked and
                // only the value's color and arrow are reset; the value keeps its text, and its
                // size stays as it was last set.
                if(param != null){
                    if(!TextUtils.isEmpty(param.getChineseName())){
                        mTvName1.setText(param.getChineseName());
                    }else{
                        mTvName1.setText("");
                    }
                    if(!TextUtils.isEmpty(param.getUnit())){
                        mTvUnit1.setText(param.getUnit());
                    }else{
                        mTvUnit1.setText("");
                    }
                    if(!TextUtils.isEmpty(param.getEnglishAbbr())){
                        mTvShortName1.setText(param.getEnglishAbbr());
                    }else{
                        mTvShortName1.setText("");
                    }

                    //设置字体大小
                    if(!TextUtils.isEmpty(param.getUnit())){  //有单位
                        // Size and color depend only on whether a unit exists: with a unit, size
                        // 22; without one, size 16 and a second color. The one-argument
                        // setTextSize takes sp. This runs before the status step so that step can
                        // override the color.
                        mTvUnit1.setText(param.getUnit());
                        mTvValue1.setTextSize(22); //TODO sp/px
                        mTvValue1.setTextColor(Color.parseColor("#60CCDE"));
                    }else{   //无单位
                        mTvUnit1.setText("");
                        mTvValue1.setTextSize(16);
                        mTvValue1.setTextColor(Color.parseColor("#999999"));
                    }

                    //设置颜色以及向量
                    if(!TextUtils.isEmpty(record.getStatus())){

                        // Status colors apply only to values with a unit, so a unitless value
                        // keeps the gray set above even for an abnormal status; the arrow is still
                        // updated.
                        if(!TextUtils.isEmpty(param.getUnit())){
                            //1.设置字体颜色
                            setTextStatus(mTvValue1, record.getStatus());
                        }

                        //2.设置向量方向
                        setImageStatus(mIvStatus1, record.getStatus());
                    }else{
                        // An empty status switches to the usual color, replacing the unit-based
                        // color set above, and hides the arrow.
                        setTextStatus(mTvValue1, "");
                        setImageStatus(mIvStatus1, "");
                    }
                }else{ //param为空
                    mTvName1.setText("");
                    mTvUnit1.setText("");
                    mTvShortName1.setText("");

                    setTextStatus(mTvValue1, "");
                    setImageStatus(mIvStatus1, "");
                }
            }


            if(infoItem.recordRight != null){

                Record record = infoItem.recordRight;

                // Right value: a null or empty result, or exactly the string "0.0", shows "-"; "0"
                // or "0.00" is still shown as text.
                if(!TextUtils.isEmpty(record.getResult()) && !record.getResult().equals("0.0")){
                    //1.设置体检数据
                    mTvValue2.setText(record.getResult());
                }else{
                    mTvValue2.setText("-");
                }


                //2.name 设置数据项名称等
                ParamCode param = BaseEngine.singleton().getParamCodeMgr().getExamInfo(record.getCode());
                // Same lookup and styling steps as the left side, applied to the widgets ending in
                // 2.
                if(param != null){
                    if(!TextUtils.isEmpty(param.getChineseName())){
                        mTvName2.setText(param.getChineseName());
                    }else{
                        mTvName2.setText("");
                    }
                    if(!TextUtils.isEmpty(param.getUnit())){
                        mTvUnit2.setText(param.getUnit());
                    }else{
                        mTvUnit2.setText("");
                    }
                    if(!TextUtils.isEmpty(param.getEnglishAbbr())){
                        mTvShortName2.setText(param.getEnglishAbbr());
                    }else{
                        mTvShortName2.setText("");
                    }

                    //设置字体大小
                    if(!TextUtils.isEmpty(param.getUnit())){  //有单位
                        mTvUnit2.setText(param.getUnit());
                        mTvValue2.setTextSize(22); //TODO sp/px
                        mTvValue2.setTextColor(Color.parseColor("#60CCDE"));
                    }else{   //无单位
                        mTvUnit2.setText("");
                        mTvValue2.setTextSize(16);
                        mTvValue2.setTextColor(Color.parseColor("#999999"));
                    }

                    //设置颜色以及向量
                    if(!TextUtils.isEmpty(record.getStatus())){

                        if(!TextUtils.isEmpty(param.getUnit())){
                            //1.设置字体颜色
                            setTextStatus(mTvValue2, record.getStatus());
                        }

                        //2.设置向量方向
                        setImageStatus(mIvStatus2, record.getStatus());
                    }else{
                        setTextStatus(mTvValue2, "");
                        setImageStatus(mIvStatus2, "");
                    }
                }else{ //param为空
                    mTvName2.setText("");
                    mTvUnit2.setText("");
                    mTvShortName2.setText("");

                    setTextStatus(mTvValue2, "");
                    setImageStatus(mIvStatus2, "");
                }
            }else{

                // No right record: the right half is blanked and reset, so a view bound earlier to
                // a full pair drops its old second record.
                mTvValue2.setText("");
                mTvName2.setText("");
                mTvShortName2.setText("");
                mTvUnit2.setText("");

                setTextStatus(mTvValue2, "");
                setImageStatus(mIvStatus2, "");
            }

        }
    }


    /**
     * 设置颜色
     * @param statusString
     */
    protected void setTextStatus(TextView resultTv, String statusString) {

        // Two colors only: empty, 0, 2 and 5 give color_data_usual, and any other integer gives
        // color_data_unusual. For example, status 2 keeps the usual color but still gets an up
        // arrow from setImageStatus, while status 1 gets the unusual color. A null view is
        // ignored. A non-numeric status throws NumberFormatException from Integer.parseInt.
        if(resultTv != null){

            if("".equals(statusString)){
                resultTv.setTextColor(getResources().getColor(R.color.color_data_usual));
            }else{
                int status = Integer.parseInt(statusString);

                if(status == 0
                        || status == 2
                        || status == 5){
                    resultTv.setTextColor(getResources().getColor(R.color.color_data_usual));
                }else{
                    resultTv.setTextColor(getResources().getColor(R.color.color_data_unusual));
                }
            }
        }

    }

    /**
     * 设置向量
     * @param statusString
     */
    protected void setImageStatus(ImageView ivStatus, String statusString) {

        // Empty or 0 hides the arrow with INVISIBLE, which keeps its space. 1 and 2 show a single
        // up arrow, 3 a double up, 4 and 5 a single down, and 6 a double down. Any other number
        // leaves visibility and image as they were; for example, 7 on a view last showing an up
        // arrow keeps that arrow.
        if(ivStatus != null){
            if("".equals(statusString)){
                ivStatus.setVisibility(View.INVISIBLE);
            }else {
                int status = Integer.parseInt(statusString);

                if(status == 0){
                    ivStatus.setVisibility(View.INVISIBLE);
                }else if(status == 2 || status == 1){   //偏高
                    ivStatus.setVisibility(View.VISIBLE);
                    ivStatus.setImageResource(R.mipmap.ic_data_up);
                }else if(status == 3){
                    ivStatus.setVisibility(View.VISIBLE);
                    ivStatus.setImageResource(R.mipmap.ic_data_up_double);
                }else if(status == 5 || status == 4){  //偏低
                    ivStatus.setVisibility(View.VISIBLE);
                    ivStatus.setImageResource(R.mipmap.ic_data_down);
                }else if(status == 6){
                    ivStatus.setVisibility(View.VISIBLE);
                    ivStatus.setImageResource(R.mipmap.ic_data_down_double);
                }
            }
        }

    }
}
