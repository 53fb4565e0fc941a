/*
 * Renders and handles taps on a chat message that carries a paid order. In both bindView and
 * onItemClick, CustomMessageUtil turns the message's content string into a BaseItem, which is cast
 * to OrderItem. bindView pushes that item into the inflated IMAntiagingDidpayMessageView.
 * onItemClick opens AntiAgingDetailActivityNew with the first ordered good's source id. Failed
 * casts or lookups are caught and printed, so the bubble stays unfilled or the tap is ignored.
 */
package com.health.client.user.im.custommessage;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.antiagingnew.AntiAgingDetailActivityNew;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.OrderItem;
import com.health.client.common.utils.SharedPreferencesUtil;
import com.health.client.user.R;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.view.IMAntiagingDidpayMessageView;
import com.health.core.domain.order.OrderGoodsInfo;
import com.health.core.domain.order.OrderInfo;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = AntiagingDidPayMessage.class)
public class AntiagingDidPayMessageProvider extends IContainerItemProvider.MessageProvider<AntiagingDidPayMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with a null parent, so the layout root's layout params are not applied;
        // bindView relies on that root being an IMAntiagingDidpayMessageView.
        View view = LayoutInflater.from(context).inflate(R.layout.im_antiaging_didpay_message_item, null);
        return view;
    }

    @Override
    public void bindView(View view, int i, AntiagingDidPayMessage customizeMessage, UIMessage uiMessage) {
        CustomMessageUtil customMessageUtil = new CustomMessageUtil();
        // The content is parsed again on every bind; nothing is cached between bindView and
        // onItemClick.
        BaseItem toBaseItem = customMessageUtil.getBaseItemFromContent(customizeMessage.getContent());
        try{
            // Content that parses to another item type throws ClassCastException, caught below,
            // and both setters are skipped; an outgoing message (direction SEND) passes true to
            // setImLocation.
            OrderItem orderItem = (OrderItem)toBaseItem;
            ((IMAntiagingDidpayMessageView)view).setInfo(orderItem);
            ((IMAntiagingDidpayMessageView)view).setImLocation(uiMessage.getMessageDirection() == Message.MessageDirection.SEND);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(AntiagingDidPayMessage data) {
        // The IM kit receives an empty summary for this message type.
        return new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int i, AntiagingDidPayMessage customizeMessage, UIMessage uiMessage) {
        CustomMessageUtil customMessageUtil = new CustomMessageUtil();
        BaseItem toBaseItem = customMessageUtil.getBaseItemFromContent(customizeMessage.getContent());
        try{
            OrderItem orderItem = (OrderItem)toBaseItem;
            if (orderItem != null && orderItem.mOrderInfo != null){
                OrderInfo orderInfo = orderItem.mOrderInfo;
                // Only the first entry of the goods list is read; an empty list throws here and
                // the catch below ends the tap without launching anything.
                String sourceId = ((OrderGoodsInfo) orderInfo.getOrderGoodsList().get(0)).getSourceId();
                Intent intent = new Intent(view.getContext(), AntiAgingDetailActivityNew.class);
                intent.putExtra("plan_id",sourceId);
                // The same source id is also stored through SharedPreferencesUtil before the
                // activity starts.
                SharedPreferencesUtil.save(view.getContext(), "plan_id", "plan_id", sourceId);
                intent.putExtra("query_anti_aging_plan", true);
                view.getContext().startActivity(intent);

            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Long presses do nothing for this message type.
     */
    @Override
    public void onItemLongClick(View view, int i, AntiagingDidPayMessage customizeMessage, UIMessage uiMessage) {

    }
}
