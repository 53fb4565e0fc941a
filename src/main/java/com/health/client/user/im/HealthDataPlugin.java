/*
 * Adds a health data button to the RongCloud chat extension bar that opens NewsHealthDataActivity
 * and forwards what it returns. onClick saves the application context, conversation type and
 * target, then starts the activity under request code 204. On RESULT_OK with that code,
 * onActivityResult reads a string list extra named data and passes it to SendMessageUtil as a
 * custom message to the saved target.
 */
package com.health.client.user.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.health.client.user.R;
import com.health.client.user.activity.NewsHealthDataActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class HealthDataPlugin implements IPluginModule {
    private static final String TAG = HealthDataPlugin.class.getSimpleName();
    private Conversation.ConversationType conversationType;
    private String targetId;
    private Context context;



    @Override
    public Drawable obtainDrawable(Context context) {

        return context.getResources().getDrawable(R.mipmap.ic_im_replaybar_health);
    }

    @Override
    public String obtainTitle(Context context) {

        return context.getString(R.string.str_im_replybar_health);
    }

    @Override
    public void onClick(Fragment fragment, RongExtension rongExtension) {
        context = fragment.getActivity().getApplicationContext();
        conversationType = rongExtension.getConversationType();
        targetId = rongExtension.getTargetId();
        Intent intent = new Intent(context, NewsHealthDataActivity.class);
        // 204 is the request code matched in onActivityResult below.
        rongExtension.startActivityForPluginResult(intent, 204, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && requestCode == 204){
            if (intent!=null){
                List<String> list = intent.getStringArrayListExtra("data");
                // Null or empty lists are dropped, so no empty message is sent.
                if(list!=null && !list.isEmpty()){
                    SendMessageUtil util = new SendMessageUtil(context);
                    util.sendP2PCustomMessage(list,targetId, conversationType);
                }
            }
        }
    }
}
