/*
 * Dialog that shares content over IM together with a typed comment. setInfo(RecordDataItem)
 * prepares a health-record share to the current doctor (type 1), and setInfo(String, ...) prepares
 * an anti-aging plan share to a given conversation (type 2). Both fill the header name, start a
 * background portrait download and add a preview view to the content container. Send dispatches by
 * type and dismisses at once, and results arrive later in IM callbacks that report through the
 * Activity. onCreate looks up the views, so the dialog must be created, for example by show(),
 * before either setInfo is called.
 */
package com.health.client.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.health.client.common.healthrecord.item.AntiAgingShareInfo;
import com.health.client.common.item.HistoryConversationListItem;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.utils.GsonUtil;
import com.health.client.user.R;
import com.health.client.user.engine.DoctorMgr;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.utils.Constant;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.im.IMDiscussionInfo;
import com.health.core.domain.im.IMUserInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private ImageView mIvHead;
    private TextView mTvName;
    private EditText mEtMessage;
    private TextView mTvCancel;
    private TextView mTvSend;
    private RelativeLayout view;
    private Activity context;

    /**
     * Selects the send path in onClick; it stays 0 until a setInfo overload runs, and until then
     * send only dismisses.
     */
    private int type = 0;//从健康资料页面跳过来(1),从和弦哪里直接跳过来(2)
    private RecordDataItem recordDataItem;// RecordDataItem 实体

    private HistoryConversationListItem mHistoryConversationListItem;
    private String targetId;
    /**
     * JSON text of the anti-aging share, forwarded unchanged by sendAntiMessage and parsed as
     * AntiAgingShareInfo for the preview.
     */
    private String data;
    /**
     * 0 sends to a private chat; any other value sends to a discussion group.
     */
    private int position;


    private Conversation.ConversationType mConversationType;//会话类型

    public ShareDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public ShareDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_window);
        mIvHead = (ImageView) findViewById(R.id.iv_head);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mEtMessage = (EditText) findViewById(R.id.et_message);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvSend = (TextView) findViewById(R.id.tv_send);
        view = (RelativeLayout) findViewById(R.id.content);

        mTvCancel.setOnClickListener(this);
        mTvSend.setOnClickListener(this);
        Window dialogWindow = getWindow();
        WindowManager manager = context.getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is 90% of the display width, so 1080 pixels gives 972.
        lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
        dialogWindow.setAttributes(lp);

        // Back key and outside taps don't close the dialog; only cancel or send does.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_send:

                if (type == 1) {//发送健康资料

                    sendMessage();

                } else if (type == 2) {//抗衰方案分享

                    sendAntiMessage();
                }
                // Dismissed before the sends finish; the callbacks use the Activity, not this
                // dialog, to show their tips.
                dismiss();
                break;
        }
    }


    /**
     * 发送健康资料
     */
    private void sendMessage() {
        // Makes two separate sends to the doctor's IM user id in a private chat: the record set as
        // Gson JSON in a custom message, then the comment as a text message only when it is
        // non-empty. With no IM doctor info, nothing is sent.
        SendMessageUtil mSendUtil = new SendMessageUtil(context);
        Gson gson = GsonUtil.createGson();
        List<String> datas = new ArrayList<>();
        IMUserInfo userInfo = PTEngine.singleton().getConfig().getIMDoctorInfo();

        if (recordDataItem != null && userInfo != null) {

            String msg = gson.toJson(recordDataItem.mRecordSet);
            datas.add(msg);
            mSendUtil.sendP2PCustomMessage(datas, userInfo.getImUserId(), Conversation.ConversationType.PRIVATE);
        }

        //发送评论消息
        final String data = mEtMessage.getText().toString();
        if (userInfo != null && !TextUtils.isEmpty(data)) {

            TextMessage textMessage = TextMessage.obtain(data);
            Message message = Message.obtain(userInfo.getImUserId(), Conversation.ConversationType.PRIVATE, textMessage);
            RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {

                    // The success prompt follows only the text message, so a share without a
                    // comment shows no prompt.
                    showSendSuccessDialog();
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Constant.showTipInfo(context, R.string.str_send_fail);
                }
            });
        }
    }


    /**
     * 抗衰方案分享
     */
    private void sendAntiMessage() {

        SendMessageUtil mSendUtil = new SendMessageUtil(context);

        if (position == 0) {//私聊
            mConversationType = Conversation.ConversationType.PRIVATE;
        } else {//团聊
            mConversationType = Conversation.ConversationType.DISCUSSION;
        }
        // The plan JSON is always sent; the comment follows only when typed, and its success just
        // shows a tip.
        mSendUtil.sendP2PAntiagingMessage(data, targetId, mConversationType);


        //发送分享消息
        final String msg = mEtMessage.getText().toString();
        if (!TextUtils.isEmpty(msg)) {

            TextMessage textMessage = TextMessage.obtain(msg);
            Message message = Message.obtain(targetId, mConversationType, textMessage);
            RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {

                    Constant.showTipInfo(context, R.string.str_share_success);

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Constant.showTipInfo(context, R.string.str_send_fail);
                }
            });
        }
    }


    public void setInfo(RecordDataItem recordDataItem1) {
        this.type = 1;
        this.recordDataItem = recordDataItem1;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The record preview reuses the IM list item layout, added to the content container at
        // wrap-content size.
        IMListItemView item = (IMListItemView) LayoutInflater.from(getContext()).inflate(R.layout.im_list_item, null);
        item.setLayoutParams(params);
        view.addView(item);

        DoctorMgr mgr = PTEngine.singleton().getDoctorMgr();
        DoctorInfo doctorInfo = mgr.getDoctorInfo();
        // With no current doctor, the dialog shows a tip and closes; otherwise it fills the name,
        // starts the portrait download and fills the preview.
        if (doctorInfo != null) {

            if (!TextUtils.isEmpty(doctorInfo.getName())) {
                mTvName.setText(doctorInfo.getName());
            } else {
                mTvName.setText("");
            }

            new DownloadImageTask().execute(doctorInfo.getPortrait());
            item.setInfo(recordDataItem1, false);
        } else {
            mTvName.setText("");
            Constant.showTipInfo(context, R.string.str_no_doctor);
            dismiss();
        }
    }

    public void setInfo(String data, String targetId, int postion, HistoryConversationListItem historyConversationListItem) {

        this.type = 2;
        this.targetId = targetId;
        this.position = postion;
        this.mHistoryConversationListItem = historyConversationListItem;
        this.data = data;

        // The header comes from the conversation's discussion info. If that is missing, a tip is
        // shown and the dialog is dismissed, but the preview below is still built.
        if (mHistoryConversationListItem != null && mHistoryConversationListItem.mIMDiscussionInfo != null) {

            IMDiscussionInfo iMDiscussionInfo = mHistoryConversationListItem.mIMDiscussionInfo;
            if (!TextUtils.isEmpty(iMDiscussionInfo.getName())) {
                mTvName.setText(iMDiscussionInfo.getName());
            } else {
                mTvName.setText("");
            }
            new DownloadImageTask().execute(iMDiscussionInfo.getPortrait());

        } else {
            mTvName.setText("");
            Constant.showTipInfo(context, R.string.str_no_doctor);
            dismiss();
        }


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.anti_share_item, null);
        TextView mTvTitleOne = (TextView) itemView.findViewById(R.id.tv_title_one);
        TextView mTvtitleTwo = (TextView) itemView.findViewById(R.id.tv_title_two);

        itemView.setLayoutParams(params);
        view.addView(itemView);

        Gson gson = GsonUtil.createGson();
        // A plan named "Diet" whose tree is named "Sleep" shows "Diet" and "/Sleep"; the slash is
        // added only to a non-empty tree name.
        AntiAgingShareInfo antiAgingShareInfo = gson.fromJson(data, AntiAgingShareInfo.class);
        if (antiAgingShareInfo != null) {

            if (!TextUtils.isEmpty(antiAgingShareInfo.getName())) {
                mTvTitleOne.setText(antiAgingShareInfo.getName());
            } else {
                mTvTitleOne.setText("");
            }
            if (!TextUtils.isEmpty(antiAgingShareInfo.getAntiAgingTree().getName())) {
                mTvtitleTwo.setText("/" + antiAgingShareInfo.getAntiAgingTree().getName());
            } else {
                mTvtitleTwo.setText("");
            }
        }


    }


    /**
     * 查询网络图片
     */
    private Drawable loadImageFromNetwork(String url) {
        Drawable drawable = null;
        try {
            // Opens the URL stream and decodes it into a drawable; any IOException yields null.
            // The name passed is only the drawable's source label.
            drawable = Drawable.createFromStream(new URL(url).openStream(), "doctorPortrait.jpg");
        } catch (IOException e) {
        }
        return drawable;
    }

    /**
     * doInBackground downloads off the UI thread, and onPostExecute sets the result on the UI
     * thread. Only the first URL is used, and a null result clears the head image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {

        protected Drawable doInBackground(String... urls) {
            return loadImageFromNetwork(urls[0]);
        }

        protected void onPostExecute(Drawable result) {
            mIvHead.setImageDrawable(result);
        }
    }


    /**
     * 弹出分享成功提示框
     */
    private void showSendSuccessDialog() {

        final Dialog dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(R.layout.share_success_window);
        TextView mTvConsultDoctor = (TextView) dialog.findViewById(R.id.tv_consult_doctor);
        TextView mTvStayCurrent = (TextView) dialog.findViewById(R.id.tv_stay_current);

        // The doctor for the consult button is read from the doctor manager when the prompt is
        // built.
        final IMUserInfo imDoctorInfo = PTEngine.singleton().getDoctorMgr().getImDoctorInfo();
        Window dialogWindow = dialog.getWindow();
        WindowManager manager = context.getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Same 90% width rule as the share dialog.
        lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
        dialogWindow.setAttributes(lp);

        mTvConsultDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongIM.getInstance() != null) {
                    // Opens a private chat with that doctor; the prompt itself stays open.
                    RongIM.getInstance().startPrivateChat(context, imDoctorInfo.getImUserId(), imDoctorInfo.getImUserName());
                }
            }
        });
        mTvStayCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setCancelable(false);
    }


}
