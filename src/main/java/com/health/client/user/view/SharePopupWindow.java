/*
 * Builds a full-screen share sheet from the popuwindow_share layout. The WeChat and WeChat Moments
 * rows call click listeners supplied by the caller, and the sheet closes itself on Cancel or on a
 * release above its bottom panel. The constructor does all of the setup, so the caller only has to
 * show the window.
 */
package com.health.client.user.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.health.client.user.R;

/**
 * 分享的 popupwindow
 */
public class SharePopupWindow extends PopupWindow 
{
    /**
     * Row views taken from the inflated layout; only the two WeChat rows get listeners here.
     */
    @SuppressWarnings("unused")
    private LinearLayout mLlShareToQq,mLlsharetoQzone,mLlShareToWechat,mLlShareToWechatMoments;
    private View mView;
    private TextView mTvCancle;

    /**
     * itemsOnClick serves the WeChat row and momentsClick the Moments row; each listener receives
     * the clicked row as its View argument.
     */
    public SharePopupWindow(Activity mContext,View.OnClickListener itemsOnClick, View.OnClickListener momentsClick) 
    {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the popup becomes the view's container through
        // setContentView below.
        mView = inflater.inflate(R.layout.popuwindow_share, null);


        mLlShareToQq = (LinearLayout) mView.findViewById(R.id.ll_share_qq);
        mLlsharetoQzone = (LinearLayout) mView.findViewById(R.id.ll_share_qzone);
        mLlShareToWechat = (LinearLayout) mView.findViewById(R.id.ll_share_wechat);
        mLlShareToWechatMoments = (LinearLayout)mView.findViewById(R.id.ll_share_wechatmoments);
        mTvCancle = (TextView) mView.findViewById(R.id.tv_cancel);
        
        
		mLlShareToWechat.setOnClickListener(itemsOnClick);
		mLlShareToWechatMoments.setOnClickListener(momentsClick);

		// Cancel only dismisses; no share listener is called.
		mTvCancle.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // 设置弹出窗体的View
        this.setContentView(mView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.anim.in_from_down);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                // The window is MATCH_PARENT both ways, so mView fills the screen, and the top of
                // the bottom panel in mView coordinates divides the dimmed area from the sheet.
                // With the panel top at 900, a release at y=300 dismisses and one at y=1000 does
                // not.
                int height = mView.findViewById(R.id.linearLayout_popwindow_bottom).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                // Returning true consumes each touch that reaches mView, including ACTION_DOWN, so
                // the ACTION_UP of the same gesture also arrives here.
                return true;
            }
        });

    }


}
