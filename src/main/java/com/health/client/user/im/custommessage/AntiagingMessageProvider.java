/*
 * Shows a shared anti-aging plan entry in chat and, on tap, opens an edit or detail screen chosen
 * by the id of the entry's AntiAgingTree. Both bindView and onItemClick rebuild an AntiagingItem
 * from the message content with CustomMessageUtil. bindView passes that item and the send
 * direction to IMAntiagingMessageView. onItemClick builds an Intent whose target class and extras
 * depend on the share info. Failures inside the try blocks are printed and swallowed.
 */
package com.health.client.user.im.custommessage;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.antiage.AntiAgingHealthStatusEditActivity;
import com.health.client.common.antiage.AntiAgingHormoneEditActivity;
import com.health.client.common.antiage.AntiAgingMensesEditActivity;
import com.health.client.common.antiage.AntiAgingPerimenopauseEditActivity;
import com.health.client.common.antiage.SpecialServiceEditActivity;
import com.health.client.common.healthCare.HealthCareDetailActivity;
import com.health.client.common.item.AntiagingItem;
import com.health.client.common.item.BaseItem;
import com.health.client.user.R;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.view.IMAntiagingMessageView;
import com.health.core.domain.antiAging.AntiAgingTree;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = AntiagingMessage.class)
public class AntiagingMessageProvider extends IContainerItemProvider.MessageProvider<AntiagingMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        // The root of this layout must be an IMAntiagingMessageView, since bindView casts the view
        // to it.
        View view = LayoutInflater.from(context).inflate(R.layout.im_antiaging_message_item, null);
        return view;
    }

    @Override
    public void bindView(View view, int i, AntiagingMessage customizeMessage, UIMessage uiMessage) {
        CustomMessageUtil customMessageUtil = new CustomMessageUtil();
        BaseItem toBaseItem = customMessageUtil.getBaseItemFromContent(customizeMessage.getContent());
        try{
            // A result that is not an AntiagingItem throws ClassCastException, caught below, and
            // setInfo is skipped.
            AntiagingItem antiagingItem = (AntiagingItem)toBaseItem;
            ((IMAntiagingMessageView)view).setInfo(antiagingItem);
            ((IMAntiagingMessageView)view).setImLocation(uiMessage.getMessageDirection() == Message.MessageDirection.SEND);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(AntiagingMessage data) {
        return new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int i, AntiagingMessage customizeMessage, UIMessage uiMessage) {
        CustomMessageUtil customMessageUtil = new CustomMessageUtil();
        BaseItem toBaseItem = customMessageUtil.getBaseItemFromContent(customizeMessage.getContent());
        try{
            AntiagingItem antiagingItem = (AntiagingItem)toBaseItem;
            // Created without a target; a class is set only when the tree id matches one of the
            // branches below.
            Intent intent = new Intent();
            // If antiagingItem itself is null, this dereference throws and the catch ends the tap
            // handling.
            if (antiagingItem.mAntiAgingShareInfo != null && antiagingItem.mAntiAgingShareInfo.getAntiAgingTree() != null){

                AntiAgingTree antiAgingTree = antiagingItem.mAntiAgingShareInfo.getAntiAgingTree();
                // The id is compared as a string, and a null id throws here and is caught.
                // Example: id "202" selects AntiAgingMensesEditActivity, then the extras below add
                // anti_aging_id and extra_menu_id, both "202".
                if (antiAgingTree.getId().equals("101")){
                    intent.setClass(view.getContext(), AntiAgingHealthStatusEditActivity.class);
                }else if (antiAgingTree.getId().equals("201")){
                    intent.setClass(view.getContext(), AntiAgingHormoneEditActivity.class);
                }else if (antiAgingTree.getId().equals("202")){
                    intent.setClass(view.getContext(), AntiAgingMensesEditActivity.class);
                }else if (antiAgingTree.getId().equals("203")){
                    intent.setClass(view.getContext(), AntiAgingPerimenopauseEditActivity.class);
                }else if (antiAgingTree.getId().equals("301")){
                    intent.setClass(view.getContext(), HealthCareDetailActivity.class);
                    // Only the HealthCareDetailActivity branch also gets the share info id under
                    // plan_id.
                    intent.putExtra("plan_id",antiagingItem.mAntiAgingShareInfo.getId());
                }else if (antiAgingTree.getId().equals("302")){
                    intent.setClass(view.getContext(), SpecialServiceEditActivity.class);
                }
                // These extras are added for every tree id, including one that matched no branch.
                intent.putExtra("isfromIM", true);
                intent.putExtra("anti_aging_id", antiAgingTree.getId());
                intent.putExtra("extra_menu_id",antiAgingTree.getId());
                intent.putExtra("extra_plan_id",antiagingItem.mAntiAgingShareInfo.getId());
            }
            // Reached even when the share info or tree was null, so the intent may have no
            // component; any exception from the launch is caught below.
            view.getContext().startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * No long-press action.
     */
    @Override
    public void onItemLongClick(View view, int i, AntiagingMessage customizeMessage, UIMessage uiMessage) {

    }
}
