/*
 * Renders health-archive chat messages inside the RongIM conversation list. newView inflates the
 * item layout. bindView and onItemClick each decode the message content again through
 * CustomMessageUtil into an IMHealthArchivesItem, so nothing is kept between calls. onItemClick
 * chooses the target screen from the archive's numeric type, and then from its title or code,
 * before attaching the patient extras. getContentSummary supplies the fixed preview text, and long
 * presses are handed to SendMessageUtil.
 */
package com.health.client.user.im.custommessage;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.PatientHistoryLineChartBasicActivity;
import com.health.client.common.PatientHistoryLineChartNewActivity;
import com.health.client.common.PatientHistoryLineChartSingleActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesChildbearingHistoryActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesDetailActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesDetailAllActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesExceptionActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesFamilyHistoryActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesHealthConditionActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesLifeHabitActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesMenstrualHistoryActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesPersonalInformationActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesSpecialityTitleActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesSummaryActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesTitleActivity;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.IMHealthArchives;
import com.health.client.common.item.IMHealthArchivesItem;
import com.health.client.user.R;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.view.IMHealthArchivesMessageView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * The annotation ties this provider to HealthArchivesMessage content, so the IM kit uses it to
 * draw and handle those messages.
 */
@ProviderTag(messageContent = HealthArchivesMessage.class)
public class HealthArchivesMessageProvider extends IContainerItemProvider.MessageProvider<HealthArchivesMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // bindView casts this view to IMHealthArchivesMessageView, so the root of this layout must
        // be that view class.
        View view = LayoutInflater.from(context).inflate(R.layout.im_health_archives_message_item, null);
        return view;
    }

    @Override
    public void bindView(View view, int pos, HealthArchivesMessage healthArchivesMessage, UIMessage uiMessage) {
        CustomMessageUtil messageUtil = new CustomMessageUtil();
        BaseItem baseItem = messageUtil.getBaseItemFromContent(healthArchivesMessage.getContent());
        // The cast sits inside the try. If the content decodes to another BaseItem subtype, the
        // ClassCastException is only logged, and the view keeps whatever it last displayed.
        try {
            IMHealthArchivesItem item = (IMHealthArchivesItem) baseItem;
            ((IMHealthArchivesMessageView) view).setInfo(item);
            ((IMHealthArchivesMessageView) view).setImLocation(uiMessage.getMessageDirection() == Message.MessageDirection.SEND);
        } catch (Exception e) {
            // A failure is only printed. The row stays as it was and no error reaches the IM kit.
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(HealthArchivesMessage healthArchivesMessage) {
        // The conversation preview is the same fixed label for every message of this type,
        // whatever the content holds.
        return new SpannableString("[健康档案]");
    }

    @Override
    public void onItemClick(View view, int pos, HealthArchivesMessage healthArchivesMessage, UIMessage uiMessage) {
        CustomMessageUtil messageUtil = new CustomMessageUtil();
        // The content is decoded again on each tap, because bindView keeps no item around.
        IMHealthArchivesItem item = (IMHealthArchivesItem) messageUtil.getBaseItemFromContent(healthArchivesMessage.getContent());
        // The intent starts with no component. Only a matching branch below sets one, and the
        // guard before startActivity depends on that.
        Intent intent = new Intent();
        if(item != null && item.mIMHealthArchives != null) {
            IMHealthArchives healthArchives = item.mIMHealthArchives;
            // Type codes map to screens as follows: 1 opens the title list, 2 the speciality
            // titles, 3 a section chosen by title, 4 all details, 5 one detail, and 6 a chart
            // chosen by code.
            if(healthArchives.getType() == 1) {
                intent.setClass(view.getContext(), HealthArchivesTitleActivity.class);
            } else if(healthArchives.getType() == 2) {
                intent.setClass(view.getContext(), HealthArchivesSpecialityTitleActivity.class);
            } else if(healthArchives.getType() == 3) {
                // Titles are compared with string resources of the receiving device's context. A
                // title such as the life-habit string opens HealthArchivesLifeHabitActivity only
                // if the sent text equals the local resource text exactly.
                if(healthArchives.getArchivesTitle().equals(view.getContext().getString(R.string.str_personal_information))) {
                    intent.setClass(view.getContext(), HealthArchivesPersonalInformationActivity.class);
                } else if(healthArchives.getArchivesTitle().equals(view.getContext().getString(R.string.str_health_condition))) {
                    intent.setClass(view.getContext(), HealthArchivesHealthConditionActivity.class);
                } else if(healthArchives.getArchivesTitle().equals(view.getContext().getString(R.string.str_life_habit))) {
                    intent.setClass(view.getContext(), HealthArchivesLifeHabitActivity.class);
                } else if(healthArchives.getArchivesTitle().equals(view.getContext().getString(R.string.str_menstrual_history))) {
                    intent.setClass(view.getContext(), HealthArchivesMenstrualHistoryActivity.class);
                } else if(healthArchives.getArchivesTitle().equals(view.getContext().getString(R.string.str_childbearing_history))) {
                    intent.setClass(view.getContext(), HealthArchivesChildbearingHistoryActivity.class);
                } else if(healthArchives.getArchivesTitle().equals(view.getContext().getString(R.string.str_family_history))) {
                    intent.setClass(view.getContext(), HealthArchivesFamilyHistoryActivity.class);
                } else if(healthArchives.getArchivesTitle().equals(view.getContext().getString(R.string.str_health_summary))) {
                    intent.setClass(view.getContext(), HealthArchivesSummaryActivity.class);
                } else if(healthArchives.getArchivesTitle().equals(view.getContext().getString(R.string.str_exception))) {
                    intent.setClass(view.getContext(), HealthArchivesExceptionActivity.class);
                }
            } else if(healthArchives.getType() == 4) {
                intent.setClass(view.getContext(), HealthArchivesDetailAllActivity.class);
            } else if(healthArchives.getType() == 5) {
                intent.setClass(view.getContext(), HealthArchivesDetailActivity.class);
            } else if(healthArchives.getType() == 6) {
                // For type 6, codes BF, BP and BG open the multi-series chart, HW opens the basic
                // chart, and any other code falls to the single chart. This means type 6 always
                // gets a component.
                if(healthArchives.getCode().equals("BF") || healthArchives.getCode().equals("BP") || healthArchives.getCode().equals("BG")) {
                    intent.setClass(view.getContext(), PatientHistoryLineChartNewActivity.class);
                } else if(healthArchives.getCode().equals("HW")) {
                    intent.setClass(view.getContext(), PatientHistoryLineChartBasicActivity.class);
                } else {
                    intent.setClass(view.getContext(), PatientHistoryLineChartSingleActivity.class);
                }
            }
            // The same five extras are attached whatever screen was chosen. "id" carries the code,
            // "data" carries the title, and "isfromIM" is always true here.
            intent.putExtra("patientid", healthArchives.getUserId());
            intent.putExtra("data", healthArchives.getArchivesTitle());
            intent.putExtra("patientname", healthArchives.getUserName());
            intent.putExtra("id", healthArchives.getCode());
            intent.putExtra("isfromIM", true);
            // This guard stops the launch when no branch matched. For example, type 7, or type 3
            // with an unknown title, leaves the component null and the tap does nothing.
            if(intent.getComponent() != null) {
                view.getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int pos, HealthArchivesMessage healthArchivesMessage, UIMessage uiMessage) {
        // A new SendMessageUtil is built on each long press from the view's context. All
        // long-press behavior lives there.
        SendMessageUtil messageUtil = new SendMessageUtil(view.getContext());
        messageUtil.onItemLongClick(view, pos, healthArchivesMessage, uiMessage);
    }
}
