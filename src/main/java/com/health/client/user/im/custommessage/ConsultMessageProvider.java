/*
 * Shows a consultation message in chat and opens ConsultInfoActivity when it is tapped. Each
 * callback parses the message content with CustomMessageUtil into a ConsultItem. bindView hands
 * the item and the send direction to IMConsultMessageView, onItemClick passes the consultation id
 * as an extra, and long presses are forwarded to SendMessageUtil.
 */
package com.health.client.user.im.custommessage;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.item.BaseItem;
import com.health.client.common.item.ConsultItem;
import com.health.client.user.R;
import com.health.client.user.activity.ConsultInfoActivity;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.view.IMConsultMessageView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = ConsultMessage.class)
public class ConsultMessageProvider extends IContainerItemProvider.MessageProvider<ConsultMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        // bindView casts the inflated root to IMConsultMessageView, so the layout root must be
        // that class.
        View view = LayoutInflater.from(context).inflate(R.layout.im_consult_message_item, null);
        return view;
    }

    @Override
    public void bindView(View view, int i, ConsultMessage customizeMessage, UIMessage uiMessage) {
        CustomMessageUtil customMessageUtil = new CustomMessageUtil();
        BaseItem toBaseItem = customMessageUtil.getBaseItemFromContent(customizeMessage.getContent());
        try{
            // A mismatched item type throws ClassCastException, caught below, so both setInfo and
            // setImLocation are skipped.
            ConsultItem consultItem = (ConsultItem)toBaseItem;
            ((IMConsultMessageView)view).setInfo(consultItem);
            ((IMConsultMessageView)view).setImLocation(uiMessage.getMessageDirection() == Message.MessageDirection.SEND);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(ConsultMessage data) {
        return new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int i, ConsultMessage customizeMessage, UIMessage uiMessage) {
        CustomMessageUtil customMessageUtil = new CustomMessageUtil();
        BaseItem toBaseItem = customMessageUtil.getBaseItemFromContent(customizeMessage.getContent());
        try{
            ConsultItem consultItem = (ConsultItem)toBaseItem;
            Intent intent = new Intent(view.getContext(), ConsultInfoActivity.class);
            // The activity starts even without a consultation id; only the id extra is left out. A
            // null consultItem throws here instead, and the catch skips the launch.
            if (consultItem.mConsultInfo != null && consultItem.mConsultInfo.getId() != null) {
            intent.putExtra("id", consultItem.mConsultInfo.getId());}
            view.getContext().startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(View view, int i, ConsultMessage customizeMessage, UIMessage uiMessage) {
        // A new SendMessageUtil is built from the view's context on every long press and receives
        // all four callback arguments unchanged.
        SendMessageUtil sendMessageUtil = new SendMessageUtil(view.getContext());
        sendMessageUtil.onItemLongClick(view, i, customizeMessage, uiMessage);
    }
}
