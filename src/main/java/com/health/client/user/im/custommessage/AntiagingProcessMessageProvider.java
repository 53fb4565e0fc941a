/*
 * Displays an anti-aging process message using the same layout and view class as the shared-plan
 * messages, and opens AntiAgingDetailActivityNew for the plan on tap. bindView and onItemClick
 * each parse the content with CustomMessageUtil into an AntiagingItem. bindView fills
 * IMAntiagingMessageView, and onItemClick reads the item's AntiAgingInfo id. Exceptions in either
 * path are printed and dropped.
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
import com.health.client.common.item.AntiagingItem;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.SharedPreferencesUtil;
import com.health.client.user.R;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.view.IMAntiagingMessageView;
import com.health.core.domain.antiAging.AntiAgingInfo;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = AntiagingProcessMessage.class)
public class AntiagingProcessMessageProvider extends IContainerItemProvider.MessageProvider<AntiagingProcessMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        // Reuses im_antiaging_message_item, so its root must be an IMAntiagingMessageView for the
        // cast in bindView.
        View view = LayoutInflater.from(context).inflate(R.layout.im_antiaging_message_item, null);
        return view;
    }

    @Override
    public void bindView(View view, int i, AntiagingProcessMessage customizeMessage, UIMessage uiMessage) {
        CustomMessageUtil customMessageUtil = new CustomMessageUtil();
        BaseItem toBaseItem = customMessageUtil.getBaseItemFromContent(customizeMessage.getContent());
        try{
            // Content of another item type throws ClassCastException, caught below; outgoing
            // messages (SEND) pass true to setImLocation.
            AntiagingItem antiagingItem = (AntiagingItem)toBaseItem;
            ((IMAntiagingMessageView)view).setInfo(antiagingItem);
            ((IMAntiagingMessageView)view).setImLocation(uiMessage.getMessageDirection() == Message.MessageDirection.SEND);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(AntiagingProcessMessage data) {
        // The IM kit gets an empty summary.
        return new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int i, AntiagingProcessMessage customizeMessage, UIMessage uiMessage) {
        CustomMessageUtil customMessageUtil = new CustomMessageUtil();
        BaseItem toBaseItem = customMessageUtil.getBaseItemFromContent(customizeMessage.getContent());
        try{
            AntiagingItem antiagintem = (AntiagingItem)toBaseItem;
            // A null parse result throws here and is caught, so the tap does nothing.
            AntiAgingInfo antiAgingInfo = antiagintem.mAntiAgingInfo;

                // Without AntiAgingInfo, nothing is launched.
                if (antiAgingInfo != null){
                    Intent intent = new Intent(view.getContext(), AntiAgingDetailActivityNew.class);
                    intent.putExtra("plan_id",antiAgingInfo.getId());
                    // The plan id is also saved through SharedPreferencesUtil, and
                    // query_anti_aging_plan is set to true, the same extras
                    // AntiagingDidPayMessageProvider sends to this activity.
                    SharedPreferencesUtil.save(view.getContext(), "plan_id", "plan_id", antiAgingInfo.getId());
                    intent.putExtra("query_anti_aging_plan", true);
                    view.getContext().startActivity(intent);
                }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onItemLongClick(View view, int i, AntiagingProcessMessage customizeMessage, UIMessage uiMessage) {

    }
}
