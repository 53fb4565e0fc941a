/*
 * Renders shared health-record messages in the RongIM conversation list. bindView decodes the
 * content into a RecordDataItem and fills IMListItemView only when the item carries a record set,
 * but always marks the send direction. A tap opens a line-chart screen for four record types,
 * keyed by recordType. Unlike the sibling providers, the long press builds its own delete/recall
 * menu and calls RongIM directly instead of going through SendMessageUtil.
 */
package com.health.client.user.im.custommessage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.PatientHistoryLineChartBasicActivity;
import com.health.client.common.PatientHistoryLineChartNewActivity;
import com.health.client.common.item.RecordDataItem;
import com.health.client.user.R;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.view.IMListItemView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = HealthDataMessage.class)
public class HealthDataMessageProvider extends IContainerItemProvider.MessageProvider<HealthDataMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // The root of this layout must be an IMListItemView, because every call in bindView casts
        // to it.
        View view = LayoutInflater.from(context).inflate(R.layout.im_list_item, null);
        return view;
    }

    @Override
    public void bindView(View view, int pos, HealthDataMessage healthDataMessage, UIMessage uiMessage) {
        CustomMessageUtil messageUtil = new CustomMessageUtil();

        // The cast happens before the try block, so only failures inside the block are caught and
        // printed.
        RecordDataItem item = (RecordDataItem) messageUtil.getBaseItemFromContent(healthDataMessage.getContent());
        try {
            // When mRecordSet is null, the content is not filled, yet the direction flag below is
            // still applied.
            if (item.mRecordSet != null) {
                ((IMListItemView) view).setInfo(item, false);
            }
            ((IMListItemView) view).setImLocation(uiMessage.getMessageDirection() == Message.MessageDirection.SEND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(HealthDataMessage healthDataMessage) {
        return new SpannableString("[健康数据]");
    }

    @Override
    public void onItemClick(View view, int pos, HealthDataMessage healthDataMessage, UIMessage uiMessage) {
        CustomMessageUtil messageUtil = new CustomMessageUtil();

        RecordDataItem item = (RecordDataItem) messageUtil.getBaseItemFromContent(healthDataMessage.getContent());
        // Only BF, BG, BP and HW open a chart, and any other recordType makes the tap do nothing.
        // For example, "BG" opens PatientHistoryLineChartNewActivity, while "HW" opens
        // PatientHistoryLineChartBasicActivity.
        if(item.recordType.equals("BF") || item.recordType.equals("BG") || item.recordType.equals("BP") || item.recordType.equals("HW")) {
            Intent intent = new Intent();
            if(item.recordType.equals("HW")) {
                intent.setClass(view.getContext(), PatientHistoryLineChartBasicActivity.class);
            } else if(item.recordType.equals("BF") || item.recordType.equals("BG") || item.recordType.equals("BP")) {
                intent.setClass(view.getContext(), PatientHistoryLineChartNewActivity.class);
            }
            // The chart screen receives only the record code, under "type", with no patient
            // extras.
            intent.putExtra("type", item.recordType);
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int pos, HealthDataMessage healthDataMessage, UIMessage uiMessage) {
        Resources resources = view.getContext().getResources();
        // The order of the options matters. Index 0 (delete) and index 1 (recall) match the values
        // of which that the listener tests.
        String[] items = new String[]{resources.getString(R.string.rc_dialog_item_message_delete), resources.getString(R.string.rc_dialog_item_message_recall)};
        // No menu appears for a message whose sent status is DESTROYED.
        if(!uiMessage.getMessage().getSentStatus().equals(Message.SentStatus.DESTROYED)) {
            OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    if (which == 0) {
                        // The message is deleted by its local id with a null callback, so the
                        // result is not observed here.
                        RongIM.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, null);
                    } else if (which == 1) {
                        // Recall is given the whole Message object taken from the UIMessage.
                        RongIM.getInstance().recallMessage(uiMessage.getMessage());
                    }
                }
            }).show();
        }
    }
}
