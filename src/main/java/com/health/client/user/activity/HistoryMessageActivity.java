/*
 * Shows a private chat with the current doctor as a history-message screen, hosted in a
 * ConversationFragmentEx. onCreate reads the doctor and user IM info from PTEngine and the "type"
 * and "id" extras, then passes those extras to the fragment as arguments. Results arrive later
 * through two registered message receivers, and each successful path ends in updateList, which
 * pushes a flag into the fragment's adapter and hides the wait dialog.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.ConversationAdapterEx;
import com.health.client.user.im.ConversationFragmentEx;
import com.health.client.user.utils.Constant;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.im.IMMessageInfo;
import com.health.core.domain.im.IMUserInfo;

import io.rong.imlib.model.Conversation;

import java.util.List;

public class HistoryMessageActivity extends BaseActivity {
    private String TAG = HistoryMessageActivity.class.getSimpleName();

    private String mTargetId;
    private Conversation.ConversationType mConversationType;
    private IMUserInfo imDoctorInfo;
    private IMUserInfo imUserInfo;
    private TitleBar titleBar;
    private ConversationFragmentEx fragment;
    private int type;
    private String archivesId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);

        // If no doctor info is available, mTargetId stays null; enterFragment still runs, since
        // the target id is not put into the uri built there.
        IMUserInfo mIMDoctorInfo = PTEngine.singleton().getDoctorMgr().getImDoctorInfo();
        imUserInfo = PTEngine.singleton().getUserMgr().getIMUserInfo();
        if (mIMDoctorInfo != null) {
            mTargetId = mIMDoctorInfo.getImUserId();//聊天对象用户ID
        }
        mConversationType = Conversation.ConversationType.PRIVATE;

        titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_history_message);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // type defaults to 0 when the extra is absent, while a missing "id" extra makes archivesId
        // null and replaces its empty-string start value.
        type = intent.getIntExtra("type", 0);
        archivesId = intent.getStringExtra("id");
        enterFragment(mConversationType, mTargetId);

    }


    /**
     * 加载 会话页面 ConversationFragment
     *
     * @param mConversationType
     * @param mTargetId
     */
    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

        fragment = new ConversationFragmentEx();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("id", archivesId);
        fragment.setArguments(bundle);

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .build();

        fragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rong_content, fragment);
        // commitAllowingStateLoss lets the fragment be added even after the activity state was
        // saved, but the change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }


    public static int forward = 1;
    public ConversationAdapterEx adaper;


    /**
     * The adapter is fetched from the fragment on each call, so enterFragment must already have
     * run. The cast assumes the fragment returns a ConversationAdapterEx. Exceptions from
     * addMessage are printed and swallowed, and finally hides the wait dialog in every case.
     */
    public void updateList(int type){
        adaper = (ConversationAdapterEx) fragment.getMessageAdapter();
        try {
            adaper.addMessage(type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideWaitDialog();
        }
    }


    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/im/history/show", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    ListRes<IMMessageInfo> imMsgs = (ListRes<IMMessageInfo>) msg.obj;
                    if(imMsgs != null){
                        // History replies are filtered by the message manager first. An empty
                        // result after filtering shows a "no more" tip instead of touching the
                        // adapter.
                        List<IMMessageInfo> imMsgInfos = PTEngine.singleton().getMsgMgr().filterList(imMsgs.getList());
                        if(imMsgInfos.size() == 0){
                            Constant.showTipInfo(HistoryMessageActivity.this, R.string.str_history_message_nomore);
                            hideWaitDialog();
                        }else{
                            updateList(0);
                        }
                    }else{
                        // A null list still hides the dialog, so the wait state never stays open
                        // on an empty reply.
                        hideWaitDialog();
                    }
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(HistoryMessageActivity.this, msg);
                }
            }

        });

        registerMsgReceiver("/health/archives/emr/details/get", new BaseMsgLooper.OnMsgListener(){

            @Override
            public void onMsg(Message msg) {
                // The dialog is hidden before checking the result, so success, which then calls
                // updateList(1), and error both clear it.
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    updateList(1);
                }else if (isMsgError(msg)) {
                    Constant.showError(HistoryMessageActivity.this, msg);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
