/*
 * Shows one entry of an anti-aging plan list as a custom LinearLayout. Its child views are looked
 * up once after XML inflation, and setInfo then binds the row in one of two ways. A type 1 item
 * only opens the detail screen for a given patient. Any other item holds a plan whose created time
 * goes into the title and whose numeric status drives a five-step progress strip through
 * refreshStatus. refreshStatus also picks a status text or an action button according to
 * BaseConfig.APP_CLIENT_TYPE, and each button hands the currently bound mAntiAgingInfo to the
 * anti-aging manager from BaseEngine. Clicking a plan row stores its ids, clears its red dot,
 * broadcasts an update action, reports the row position to OnChangeListener and then opens the
 * detail activity.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.antiagingnew.AntiAgingDetailActivityNew;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.SharedPreferencesUtil;
import com.health.client.common.view.BaseDialog;
import com.health.core.domain.antiAging.AntiAgingInfo;

import java.text.SimpleDateFormat;

public class AntiAgingInfoListItemView extends LinearLayout {

    /**
     * Context given at construction; it starts activities, sends the broadcast, saves preferences
     * and hosts the confirmation dialog.
     */
    Context mContext;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvStatus;
    /**
     * Connectors between the five steps. As refreshStatus sets them, line k gets the solid
     * background once step k+1 is in progress or finished; until then it stays dashed.
     */
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    /**
     * The five progress steps, in order. Each one shows its state through its text colour and its
     * bottom compound drawable (finished, proceed or unfinished).
     */
    private TextView mTvProcessOne;
    private TextView mTvProcessTwo;
    private TextView mTvProcessThree;
    private TextView mTvProcessFour;
    private TextView mTvProcessFive;
    private ImageView mIvBtn;
    /**
     * Row area that takes the click for the whole item; setInfo gives it a new listener on each
     * bind.
     */
    LinearLayout content;
    /**
     * Action button under the progress strip. Only some status and client-type pairs make it
     * visible and give it a request to send.
     */
    private TextView mTvNext;
    /**
     * Plan bound by the last non-type-1 setInfo call. Every click handler reads this field when
     * clicked, not when bound, so they act on the plan most recently bound. Binding a type 1 item
     * leaves it unchanged.
     */
    private AntiAgingInfo mAntiAgingInfo;
    /**
     * Row index passed in with the listener and handed back through OnChangeListener.getPosition;
     * it stays 0 until setOnChangeListener is called.
     */
    private int position;
    private OnChangeListener mOnChangeListener;

    /**
     * Stores the listener and the position together, so a caller that changes the row index has to
     * call this again with the new value.
     */
    public void setOnChangeListener(OnChangeListener onChangeListener, int postion) {
        mOnChangeListener = onChangeListener;
        this.position = postion;
    }

    /**
     * Two-argument constructor as used by layout inflation. It only keeps the context, because the
     * child views don't exist until onFinishInflate.
     */
    public AntiAgingInfoListItemView(Context context, AttributeSet attr) {
        super(context, attr);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // Children are resolved only after inflation has finished, so setInfo and refreshStatus
        // depend on this having run first; otherwise every view field is still null.
        super.onFinishInflate();
        mIvBtn = (ImageView) findViewById(R.id.iv_add_plan);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvTitle = (TextView) findViewById(R.id.tv_health_program_title);
        mTvDesc = (TextView) findViewById(R.id.tv_health_program_desc);
        content = (LinearLayout) findViewById(R.id.rl_health_program);
        mTvProcessOne = (TextView) findViewById(R.id.tv_process_one);
        mTvProcessTwo = (TextView) findViewById(R.id.tv_process_two);
        mTvProcessThree = (TextView) findViewById(R.id.tv_process_three);
        mTvProcessFour = (TextView) findViewById(R.id.tv_process_four);
        mTvProcessFive = (TextView) findViewById(R.id.tv_process_five);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
    }

    /**
     * Binds the row. Type 1 sets only a click target that opens the detail screen with the given
     * patientId. Any other type needs a non-null mAntiAgingInfo on the item before it sets the
     * title, the status strip and the click target; with a null plan nothing is changed.
     */
    public void setInfo(final AntiAgingInfoListItem agingInfoListItem, final String patientId) {
        if (agingInfoListItem.type == 1) {
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type 1 row sends only the patient id captured at bind time. It sends no
                    // plan id and no query flag, unlike the plan row below.
                    Intent intent = new Intent(mContext, AntiAgingDetailActivityNew.class);
                    intent.putExtra("patient_id", patientId);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Replaces the bound plan; the click handlers and refreshStatus buttons below all go
            // through this field.
            mAntiAgingInfo = agingInfoListItem.mAntiAgingInfo;
            if (mAntiAgingInfo != null) {
                // The created time is read with the long pattern and written back with the dotted
                // short one, so the clock part is dropped and only year, month and day reach the
                // title.
                SimpleDateFormat longC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat shortC = new SimpleDateFormat("yyyy.MM.dd");
                try {
                    // If the created time is null or can't be parsed with the long pattern, the
                    // exception is caught below and the title keeps its earlier text.
                    String time = shortC.format(longC.parse(mAntiAgingInfo.getCreatedTime()));
                    mTvTitle.setText(getResources().getString(R.string.str_health_item_aging_care_title) + "("
                            + time + ")");
                } catch (Exception e) {

                }

                // The status comes as a string and refreshStatus parses it. A non-numeric value
                // makes Integer.parseInt throw, and that exception isn't caught on this path.
                String statusString = mAntiAgingInfo.getStatus();
                refreshStatus(statusString);

                //点击查看抗衰详情
                content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AntiAgingDetailActivityNew.class);
                        // Both ids come from the bound plan at click time; the patient id is its
                        // user id, not the patientId argument of setInfo.
                        String patient_id = mAntiAgingInfo.getUserId();
                        intent.putExtra("patient_id", patient_id);
                        // Besides travelling in the intent, each id is also saved through
                        // SharedPreferencesUtil before the detail screen starts.
                        SharedPreferencesUtil.save(mContext, "patient_id", "patient_id", patient_id);

                        String plan_id = mAntiAgingInfo.getId();
                        intent.putExtra("plan_id", plan_id);
                        //此处做一次本地存储
                        SharedPreferencesUtil.save(mContext, "plan_id", "plan_id", plan_id);
                        // Extra flag sent only from the plan row, next to plan_id, which the type
                        // 1 row leaves out.
                        intent.putExtra("query_anti_aging_plan", true);
                        //去红点
                        BaseEngine.singleton().getBaseConfig().removeRedDot(plan_id);
                        // The red dot is removed from BaseConfig first, so any receiver of this
                        // action that reads the red-dot state sees this plan already cleared.
                        Intent broadCastIntent = new Intent();
                        broadCastIntent.setAction("action.update_anti_aging_red_dot");
                        mContext.sendBroadcast(broadCastIntent);
                        // The listener is optional on this path: without one, the row still saves,
                        // clears and opens.
                        if (mOnChangeListener != null) {
                            mOnChangeListener.getPosition(position);
                        }
                        // The activity starts last, after the ids are stored, the red dot is
                        // cleared and the position is reported.
                        mContext.startActivity(intent);
                    }
                });
            }
        }

    }

    // Colours the five progress steps by plan status (1..7); the action button depends on the client type
    private void refreshStatus(String statusString) {
        // A status outside 1 to 7 matches no branch, so the strip, status text and button keep
        // whatever the layout or an earlier bind left.
        int statusInt = Integer.parseInt(statusString);
        // Status 1: step one finished, steps two to five unfinished, every connector dashed.
        if (statusInt == 1) {
            mTvProcessOne.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessTwo.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessThree.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessFour.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessFive.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            mTvProcessThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            mTvProcessFour.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            mTvProcessFive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            line1.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            line2.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            line3.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            line4.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            // Only client type 2 gets a button here, and it submits the plan advice. Client type 1
            // changes neither the status text nor the button.
            if (BaseConfig.APP_CLIENT_TYPE == 2) {
                mTvStatus.setVisibility(View.GONE);
                mTvNext.setVisibility(View.VISIBLE);
                mTvNext.setText(R.string.str_anti_process_one_button);
                mTvNext.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the plan bound when the click happens, not the one bound when the
                        // listener was set.
                        BaseEngine.singleton().getAntiAgeMgr().requestAntiAgingPlanAdviceSubmit(mAntiAgingInfo);
                    }
                });
            } else if (BaseConfig.APP_CLIENT_TYPE == 1) {
                // no action button
            }
        } else if (statusInt == 2) {
            // Status 2: step one finished, step two in progress, so only line1 turns solid. All
            // client types get the same status text and no button.
            mTvProcessOne.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessTwo.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessThree.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessFour.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessFive.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_proceed);
            mTvProcessThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            mTvProcessFour.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            mTvProcessFive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            line1.setBackgroundResource(R.drawable.bg_anti_process_line);
            line2.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            line3.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            line4.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatus.setText(R.string.str_anti_process_two_describe);
            mTvNext.setVisibility(View.GONE);
        } else if (statusInt == 3) {
            // Status 3: steps one and two finished, step three in progress, line1 and line2 solid.
            mTvProcessOne.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessTwo.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessThree.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessFour.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessFive.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_proceed);
            mTvProcessFour.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            mTvProcessFive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            line1.setBackgroundResource(R.drawable.bg_anti_process_line);
            line2.setBackgroundResource(R.drawable.bg_anti_process_line);
            line3.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            line4.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            // Client type 1 sees a fixed status text, while client type 2 gets a button that
            // submits the plan for checking. Other types change neither view.
            if (BaseConfig.APP_CLIENT_TYPE == 1) {
                mTvStatus.setVisibility(View.VISIBLE);
                mTvNext.setVisibility(View.GONE);
                mTvStatus.setText("方案评估完成,等待提交总审");
            } else if (BaseConfig.APP_CLIENT_TYPE == 2) {
                mTvStatus.setVisibility(View.GONE);
                mTvNext.setVisibility(View.VISIBLE);

                mTvNext.setText(R.string.str_anti_process_three_button);

                mTvNext.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseEngine.singleton().getAntiAgeMgr().requestAntiAgingPlanCheckSubmit(mAntiAgingInfo);
                    }
                });
            }
        } else if (statusInt == 4) {
            // Status 4 draws the same strip as status 3; only the status text and button handling
            // differ.
            mTvProcessOne.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessTwo.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessThree.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessFour.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessFive.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_proceed);
            mTvProcessFour.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            mTvProcessFive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            line1.setBackgroundResource(R.drawable.bg_anti_process_line);
            line2.setBackgroundResource(R.drawable.bg_anti_process_line);
            line3.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            line4.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            // Client types 1 and 2 both end up with the same status text and a hidden button.
            if (BaseConfig.APP_CLIENT_TYPE == 1) {
                mTvStatus.setVisibility(View.VISIBLE);
                mTvNext.setVisibility(View.GONE);
                mTvStatus.setText(R.string.str_anti_process_four_describe);
                mTvNext.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseEngine.singleton().getAntiAgeMgr().requestAntiAgingPlanReviewPass(mAntiAgingInfo);
                    }
                });
            } else if (BaseConfig.APP_CLIENT_TYPE == 2) {
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setText(R.string.str_anti_process_four_describe);
                mTvNext.setVisibility(View.GONE);
            }
        } else if (statusInt == 5) {
            // Status 5: steps one to three finished, step four in progress, lines one to three
            // solid, line4 dashed.
            mTvProcessOne.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessTwo.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessThree.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessFour.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessFive.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessFour.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_proceed);
            mTvProcessFive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            line1.setBackgroundResource(R.drawable.bg_anti_process_line);
            line2.setBackgroundResource(R.drawable.bg_anti_process_line);
            line3.setBackgroundResource(R.drawable.bg_anti_process_line);
            line4.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            // Client type 2 gets a button that submits the plan for agreement, and client type 1
            // sees a fixed status text.
            if (BaseConfig.APP_CLIENT_TYPE == 2) {
                mTvStatus.setVisibility(View.GONE);
                mTvNext.setVisibility(View.VISIBLE);
                mTvNext.setText("提交会员确认");
                mTvNext.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseEngine.singleton().getAntiAgeMgr().requestAntiAgingPlanAgreeSubmit(mAntiAgingInfo);
                    }
                });
            } else if (BaseConfig.APP_CLIENT_TYPE == 1) {
                mTvStatus.setVisibility(View.VISIBLE);
                mTvNext.setVisibility(View.GONE);
                mTvStatus.setText("总审完成等待提交会员确认");
            }
        } else if (statusInt == 6) {
            // Status 6 draws the same strip as status 5. It is the only status that uses client
            // type 3 and the only one whose last else covers every other client type.
            mTvProcessOne.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessTwo.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessThree.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessFour.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessFive.setTextColor(getResources().getColor(R.color.antiaging_plan_unfinished));
            mTvProcessOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessFour.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_proceed);
            mTvProcessFive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_unfinished);
            line1.setBackgroundResource(R.drawable.bg_anti_process_line);
            line2.setBackgroundResource(R.drawable.bg_anti_process_line);
            line3.setBackgroundResource(R.drawable.bg_anti_process_line);
            line4.setBackgroundResource(R.drawable.bg_anti_process_line_dash);
            // Client type 3 confirms through a dialog, client type 2 sees both the status text and
            // a revoke button, and any other type sees only the text.
            if (BaseConfig.APP_CLIENT_TYPE == 3) {
                mTvStatus.setVisibility(View.GONE);
                mTvNext.setVisibility(View.VISIBLE);
                mTvNext.setText(R.string.str_anti_process_four);
                mTvNext.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row position is reported before the dialog opens, so the owner
                        // already knows which row the confirmation is about when the request goes
                        // out.
                        mOnChangeListener.getPosition(position);
                        showSureDlg();
                    }
                });
            } else if (BaseConfig.APP_CLIENT_TYPE == 2) {
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setText(R.string.str_anti_process_six_describe);
                mTvNext.setVisibility(View.VISIBLE);
                mTvNext.setText("撤回方案");
                mTvNext.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Revoke request for the plan bound at click time. This is the only branch
                        // that shows the status text and the button together.
                        BaseEngine.singleton().getAntiAgeMgr().requestAntiAgingPlanRevoke(mAntiAgingInfo);
                    }
                });
            } else {
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setText(R.string.str_anti_process_six_describe);
                mTvNext.setVisibility(View.GONE);
            }
        } else if (statusInt == 7) {
            // Status 7: all five steps finished and all four connectors solid, with neither status
            // text nor button shown.
            mTvProcessOne.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessTwo.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessThree.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessFour.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessFive.setTextColor(getResources().getColor(R.color.antiaging_plan_finished));
            mTvProcessOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessFour.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            mTvProcessFive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_finished);
            line1.setBackgroundResource(R.drawable.bg_anti_process_line);
            line2.setBackgroundResource(R.drawable.bg_anti_process_line);
            line3.setBackgroundResource(R.drawable.bg_anti_process_line);
            line4.setBackgroundResource(R.drawable.bg_anti_process_line);
            mTvStatus.setVisibility(View.GONE);
            mTvNext.setVisibility(View.GONE);
        }

    }


    /**
     * Asks for confirmation before sending the execute request. Only the positive choice calls the
     * manager, and the negative choice does nothing more.
     */
    private void showSureDlg() {
        BaseDialog.showCommonDialog(mContext, R.string.presentation, R.string.str_sure_anti, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // Reads mAntiAgingInfo when the user confirms, so it acts on the plan bound at
                // that moment.
                BaseEngine.singleton().getAntiAgeMgr().requestAntiAgingPlanExecuteSubmit(mAntiAgingInfo);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * Callback through which the row reports its stored position. The row click calls it only when
     * set; the status 6 confirm button calls it before opening the dialog.
     */
    public static interface OnChangeListener {
        void getPosition(int postion);
    }
}
