/*
 * Renders a centred system notice without a portrait, filling IMDelayMessageView from a
 * SimpleListItem parsed out of the message content. Taps do nothing, long presses go to
 * SendMessageUtil, and the conversation summary is a fixed bracketed label rather than empty text.
 */
package com.health.client.user.im.custommessage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.item.BaseItem;
import com.health.client.common.item.SimpleListItem;
import com.health.client.user.R;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.view.IMDelayMessageView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * showPortrait false and centerInHorizontal true place the bubble in the centre with no avatar.
 */
@ProviderTag(messageContent = DelayMessage.class,
        showPortrait = false, centerInHorizontal = true,
        showSummaryWithName = false)
public class DelayMessageProvider extends IContainerItemProvider.MessageProvider<DelayMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_delay_message_item, null);
        return view;
    }

    @Override
    public void bindView(View view, int i, DelayMessage customizeMessage, UIMessage uiMessage) {
        CustomMessageUtil customMessageUtil = new CustomMessageUtil();
        BaseItem toBaseItem = customMessageUtil.getBaseItemFromContent(customizeMessage.getContent());
        try{
            // Content that does not parse to SimpleListItem throws ClassCastException and leaves
            // the view unset; unlike the bubble providers, no message direction is passed to the
            // view.
            SimpleListItem simpleListItem = (SimpleListItem)toBaseItem;
            ((IMDelayMessageView)view).setInfo(simpleListItem);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(DelayMessage data) {
        // Unlike the other providers here, this returns a fixed, non-empty label.
        return new SpannableString("[系统提示消息]");
    }

    /**
     * Taps are ignored.
     */
    @Override
    public void onItemClick(View view, int i, DelayMessage customizeMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, DelayMessage customizeMessage, UIMessage uiMessage) {
        // Long presses reuse the SendMessageUtil handler, with a new instance created for each
        // press.
        SendMessageUtil sendMessageUtil = new SendMessageUtil(view.getContext());
        sendMessageUtil.onItemLongClick(view, i, customizeMessage, uiMessage);
    }
}
