/*
 * Builds and sends custom Rong IM messages carrying health records, questionnaires, consultations,
 * health care data, health archives and antiaging data, and shows a delete/recall menu when a chat
 * item is long-pressed. Each send method puts its string payload in a map under custom_data and a
 * numeric tag under customizeMessageType, serialises the map to JSON with GsonUtil, and stores
 * that JSON as the content of a custom message class. The message then goes to RongIM.sendMessage
 * with a localized string and a callback. Some methods address the doctor from the PTEngine doctor
 * manager, while others use the caller's target id and conversation type. Every method uses the
 * Context passed to the constructor for strings, tips and dialogs.
 */
package com.health.client.user.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.custommessage.AntiagingDidPayMessage;
import com.health.client.user.im.custommessage.AntiagingMessage;
import com.health.client.user.im.custommessage.AntiagingProcessMessage;
import com.health.client.user.im.custommessage.ConsultMessage;
import com.health.client.user.im.custommessage.HealthArchivesMessage;
import com.health.client.user.im.custommessage.HealthCareMessage;
import com.health.client.user.im.custommessage.HealthDataMessage;
import com.health.client.user.im.custommessage.HealthDataMessageQuestionnaire;
import com.health.client.user.utils.Constant;
import com.health.core.domain.im.IMUserInfo;
import com.health.core.domain.record.RecordSet;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.List;

/**
 * Holds only a Context and no per-send state, so one instance can be reused for any number of
 * sends while that Context is alive.
 */
public class SendMessageUtil {
    /**
     * Used for string lookups, tips and dialog creation; showSendSuccessDialog casts it to
     * Activity, so that path needs an Activity context.
     */
    private Context mContext;
    public SendMessageUtil(Context context){
        mContext=context;
    }
    /**
     * Each entry in datas is JSON for a RecordSet, and each valid entry becomes its own
     * HealthDataMessage with tag 4. Entries are handled one at a time, so a bad entry is skipped
     * without stopping the rest. A null or empty list returns at once.
     */
    public void sendP2PCustomMessage(List<String> datas, String targetId, Conversation.ConversationType conversationType){
        if(null==datas||datas.isEmpty()){
            return ;
        }
        for(int i=0;i<datas.size();i++){
            final String content=datas.get(i);
            // transferHealthData2Item returns null only for empty content, so this skips blank
            // strings; malformed JSON passes this check and is caught by the type check below.
            final BaseItem baseItem=transferHealthData2Item(content);
            if(baseItem==null){
                continue;
            }
            // For content {"type":"t"} the message content becomes JSON holding custom_data as the
            // escaped string "{\"type\":\"t\"}" and customizeMessageType as the string "4";
            // HashMap gives no fixed key order.
            HashMap<String,String>map=new HashMap<>();
            map.put("custom_data",content);
            map.put("customizeMessageType",String.valueOf(4));

            Gson gson=GsonUtil.createGson();
            RecordSet recordSet=null;
            // A parse failure is printed and leaves recordSet null, which makes the check below
            // skip the entry.
            try {
                recordSet=gson.fromJson(content, RecordSet.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An entry is sent only if it parses and has a non-empty type; "{}" parses but has no
            // type, so it is dropped.
            if(recordSet==null||TextUtils.isEmpty(recordSet.getType())){
                continue;
            }
            HealthDataMessage customizeMessage=new HealthDataMessage();
            customizeMessage.setContent(GsonUtil.createGson().toJson(map));
            // The callbacks here only log, so the caller gets no result and a failed send shows
            // nothing to the user.
            Message message=Message.obtain(targetId, conversationType,customizeMessage );
            RongIM.getInstance().sendMessage(message, mContext.getString(R.string.str_im_data_healthdata), null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    Log.e("IM----","send Success");
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Log.e("IM----发送失败",""+errorCode);
                }
            });
        }

    }
    /**
     * Sends a questionnaire (tag 3) privately to the doctor from the doctor manager; imUserId is
     * only checked for emptiness together with data before anything is built.
     */
    public void sendP2PQuestionData(String imUserId, String data){
        if(TextUtils.isEmpty(imUserId)||TextUtils.isEmpty(data)){
            return ;
        }
        HashMap<String,String>map=new HashMap<>();
        map.put("custom_data",data);
        map.put("customizeMessageType",String.valueOf(3));
        HealthDataMessageQuestionnaire customizeMessage=new HealthDataMessageQuestionnaire();
        customizeMessage.setContent(GsonUtil.createGson().toJson(map));
        IMUserInfo doctor=PTEngine.singleton().getDoctorMgr().getImDoctorInfo();
        // With no doctor known, the message is built but never sent and no callback runs.
        if(doctor!=null)
        {
            Message message=Message.obtain(doctor.getImUserId(), Conversation.ConversationType.PRIVATE,customizeMessage );
            RongIM.getInstance().sendMessage(message, mContext.getString(R.string.str_im_data_questionnaire), null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    Log.e("IM----","send Success");
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Log.e("IM----发送失败",""+errorCode);
                }
            });
        }
    }
    /**
     * Sends a consultation (tag 7) to targetId as a DISCUSSION conversation; the doctor lookup
     * only decides whether the send happens, and the doctor's own id is not used.
     */
    public void sendP2PConsultData(String imUserId, String data, String targetId){
        if(TextUtils.isEmpty(imUserId)||TextUtils.isEmpty(data)){
            return ;
        }
        HashMap<String,String>map=new HashMap<>();
        map.put("custom_data",data);
        map.put("customizeMessageType",String.valueOf(7));
        ConsultMessage customizeMessage=new ConsultMessage();
        customizeMessage.setContent(GsonUtil.createGson().toJson(map));
        IMUserInfo doctor=PTEngine.singleton().getDoctorMgr().getImDoctorInfo();
        if(doctor!=null)
        {
            Message message=Message.obtain(targetId, Conversation.ConversationType.DISCUSSION,customizeMessage );
            RongIM.getInstance().sendMessage(message, mContext.getString(R.string.str_im_data_consult), null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    Log.e("IM----","send Success");

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Log.e("IM----发送失败",""+errorCode);
                }
            });
        }
    }
    /**
     * Sends health care data (tag 6) privately to the doctor, with no check on data. On error it
     * shows the str_send_fail tip through Constant.showTipInfo instead of only logging.
     */
    public void sendP2PHealthCareData(String data){
        HashMap<String,String>map=new HashMap<>();
        map.put("custom_data",data);
        map.put("customizeMessageType",String.valueOf(6));
        HealthCareMessage customizeMessage=new HealthCareMessage();
        customizeMessage.setContent(GsonUtil.createGson().toJson(map));
        IMUserInfo doctor=PTEngine.singleton().getDoctorMgr().getImDoctorInfo();
        if(doctor!=null)
        {
            Message message=Message.obtain(doctor.getImUserId(), Conversation.ConversationType.PRIVATE,customizeMessage );
            RongIM.getInstance().sendMessage(message, mContext.getString(R.string.str_im_data_healthcare), null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    Log.e("IM----","send Success");

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Constant.showTipInfo(mContext, R.string.str_send_fail);
                }
            });
        }
    }

    /**
     * Sends health archives (tag 8) to whatever target and conversation type the caller gives,
     * with no doctor lookup or input check; a failure shows the send-fail tip.
     */
    public void sendP2PHealthArchives(String data,String targetId, Conversation.ConversationType conversationType){
        HashMap<String,String>map=new HashMap<>();
        map.put("custom_data",data);
        map.put("customizeMessageType",String.valueOf(8));
        HealthArchivesMessage customizeMessage=new HealthArchivesMessage();
        customizeMessage.setContent(GsonUtil.createGson().toJson(map));

            Message message=Message.obtain(targetId, conversationType,customizeMessage );
            RongIM.getInstance().sendMessage(message, mContext.getString(R.string.str_im_data_healtharchives), null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    Log.e("IM----","send Success");

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Constant.showTipInfo(mContext, R.string.str_send_fail);
                }
            });
    }

    /**
     * Returns null only for empty content. Any other input, even JSON that fails to parse and
     * leaves recordSet null, is wrapped in a RecordDataItem with 0 as the second argument.
     */
    private BaseItem transferHealthData2Item(String content){
        if(TextUtils.isEmpty(content))return null;
        Gson gson=GsonUtil.createGson();
        RecordSet recordSet=null;
        try {
            recordSet=gson.fromJson(content, RecordSet.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new RecordDataItem(recordSet,0);
    }
    /**
     * Shows the share-success window from share_success_window. One button opens a private chat
     * with the doctor and the other just closes the window.
     */
    private void showSendSuccessDialog(){
        final Dialog dialog=new Dialog(mContext, R.style.shareDialog);
        dialog.setContentView(R.layout.share_success_window);
        TextView mTvConsultDoctor=(TextView)dialog.findViewById(R.id.tv_consult_doctor);
        TextView mTvStayCurrent=(TextView)dialog.findViewById(R.id.tv_stay_current);
        // The doctor is read once when the dialog is built, and the consult click dereferences it,
        // so a doctor must be known before this dialog is shown.
        final IMUserInfo doctor=PTEngine.singleton().getDoctorMgr().getImDoctorInfo();
        Window dialogWindow = dialog.getWindow();
        WindowManager m = ((Activity)mContext).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // For a display 1080 px wide, the width is 1080 * 0.9 = 972.0, cast to 972; the cast drops
        // any fraction.
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);

        mTvConsultDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().startPrivateChat(mContext,doctor.getImUserId(), doctor.getImUserName());


                dialog.dismiss();
            }
        });
        mTvStayCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Set after show, but it still applies: the back key will not dismiss the dialog, so only
        // the two buttons close it.
        dialog.setCancelable(false);
    }

    /**
     * Offers delete for every message and recall only for messages this user sent; position and
     * communication do not affect the result.
     */
    public void onItemLongClick(View view, int position, MessageContent communication, final UIMessage uiMessage)
    {
        Resources res = view.getContext().getResources();
        String[] items = null;
        // Received messages get a one-item list, so index 1 (recall) can only be chosen for sent
        // messages.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            items = new String[]{res.getString(R.string.rc_dialog_item_message_delete), res.getString(R.string.rc_dialog_item_message_recall)};
        } else {
            items = new String[]{res.getString(R.string.rc_dialog_item_message_delete)};
        }
        // Messages whose sent status is DESTROYED get no menu at all.
        if (!uiMessage.getMessage().getSentStatus().equals(Message.SentStatus.DESTROYED)) {
            OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    if (which == 0) {
                        // Deletes by local message id with a null callback, so the outcome is not
                        // reported back here.
                        RongIM.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, null);
                    } else if (which == 1) {
                        // Recall is asked of RongIM for the whole Message, and its result is not
                        // reported back here.
                        RongIM.getInstance().recallMessage(uiMessage.getMessage());
                    }
                }
            }).show();
        }
    }
    /**
     * Sends antiaging data (tag 10) to the given target; it is the only sender here that also
     * shows a success tip, not just a log line.
     */
    public void sendP2PAntiagingMessage(String data,String targetId, Conversation.ConversationType conversationType){
        HashMap<String,String>map=new HashMap<>();
        map.put("custom_data",data);
        map.put("customizeMessageType",String.valueOf(10));
        AntiagingMessage customizeMessage=new AntiagingMessage();
        customizeMessage.setContent(GsonUtil.createGson().toJson(map));

        Message message=Message.obtain(targetId, conversationType,customizeMessage );
        RongIM.getInstance().sendMessage(message, mContext.getString(R.string.str_im_data_antiaging), null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                Log.e("IM----","send Success");
                BaseConstant.showTipInfo(mContext,"分享成功");

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Constant.showTipInfo(mContext, R.string.str_send_fail);
            }
        });
    }
    /**
     * Sends antiaging paid data (tag 11). It shares the str_im_data_antiaging string with tags 10
     * and 12, so the tag is what tells these three apart.
     */
    public void sendP2PAntiagingDidPayMessage(String data,String targetId, Conversation.ConversationType conversationType){
        HashMap<String,String>map=new HashMap<>();
        map.put("custom_data",data);
        map.put("customizeMessageType",String.valueOf(11));
        AntiagingDidPayMessage customizeMessage=new AntiagingDidPayMessage();
        customizeMessage.setContent(GsonUtil.createGson().toJson(map));

        Message message=Message.obtain(targetId, conversationType,customizeMessage );
        // Success is only logged, while an error shows the send-fail tip.
        RongIM.getInstance().sendMessage(message, mContext.getString(R.string.str_im_data_antiaging), null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                Log.e("IM----","send Success");

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Constant.showTipInfo(mContext, R.string.str_send_fail);
            }
        });
    }
    /**
     * Like the other antiaging senders but with tag 12, plus a third key custom_process_state
     * holding processState.
     */
    public void sendP2PAntiagingProcessMessage(String processState,String data,String targetId, Conversation.ConversationType conversationType){
        HashMap<String,String>map=new HashMap<>();
        map.put("custom_data",data);
        map.put("customizeMessageType",String.valueOf(12));
        // With processState "2" and data "d", the content JSON holds three string entries:
        // custom_data "d", customizeMessageType "12" and custom_process_state "2".
        map.put("custom_process_state",processState);
        AntiagingProcessMessage customizeMessage=new AntiagingProcessMessage();
        customizeMessage.setContent(GsonUtil.createGson().toJson(map));

        Message message=Message.obtain(targetId, conversationType,customizeMessage );
        // A failure shows the send-fail tip, and success is only logged.
        RongIM.getInstance().sendMessage(message, mContext.getString(R.string.str_im_data_antiaging), null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                Log.e("IM----","send Success");

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Constant.showTipInfo(mContext, R.string.str_send_fail);
            }
        });
    }
}
