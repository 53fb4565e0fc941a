/*
 * Renders health-care plan messages in the RongIM conversation list. bindView decodes the content
 * into a HealthCareItem and hands it to IMHealthCareItemView. Unlike the other providers here, it
 * does not pass the send direction to the view. A tap decodes the content again and opens
 * HealthCareDetailActivity for the item's category, while a long press goes to SendMessageUtil.
 */
package com.health.client.user.im.custommessage;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.healthCare.HealthCareDetailActivity;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.HealthCareItem;
import com.health.client.user.R;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.view.IMHealthCareItemView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = HealthCareMessage.class)
public class HealthCareMessageProvider extends IContainerItemProvider.MessageProvider<HealthCareMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // The root of this layout must be an IMHealthCareItemView, because bindView casts the
        // returned view to that type.
        View view = LayoutInflater.from(context).inflate(R.layout.im_health_care_item, null);
        return view;
    }

    @Override
    public void bindView(View view, int pos, HealthCareMessage healthCareMessage, UIMessage uiMessage) {
        CustomMessageUtil messageUtil = new CustomMessageUtil();

        BaseItem baseItem = messageUtil.getBaseItemFromContent(healthCareMessage.getContent());
        // If the decoded item is not a HealthCareItem, the cast fails here. The exception is only
        // logged and the view is left unfilled.
        try {
            HealthCareItem item = (HealthCareItem) baseItem;
            ((IMHealthCareItemView) view).setInfo(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(HealthCareMessage healthCareMessage) {
        // Every message of this type shows the same fixed preview label.
        return new SpannableString("[保健方案]");
    }

    @Override
    public void onItemClick(View view, int pos, HealthCareMessage healthCareMessage, UIMessage uiMessage) {
        CustomMessageUtil messageUtil = new CustomMessageUtil();

        // The content is decoded again for the click. The plan's categoryId becomes the "id" extra
        // that the detail screen is opened with.
        HealthCareItem item = (HealthCareItem) messageUtil.getBaseItemFromContent(healthCareMessage.getContent());
        Intent intent = new Intent(view.getContext(), HealthCareDetailActivity.class);
        intent.putExtra("id", item.categoryId);
        view.getContext().startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int pos, HealthCareMessage healthCareMessage, UIMessage uiMessage) {
        // Long-press handling, such as message options, is delegated to a SendMessageUtil created
        // for this click.
        SendMessageUtil messageUtil = new SendMessageUtil(view.getContext());
        messageUtil.onItemLongClick(view, pos, healthCareMessage, uiMessage);
    }
}
