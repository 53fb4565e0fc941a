/*
 * Shows questionnaire chat messages in a Rong IM conversation and opens the linked survey when one
 * is tapped. CustomMessageUtil parses each message's content string into a QuestionListItem.
 * bindView uses that item to fill the inflated IMQuestionListItemView, and onItemClick uses its
 * survey URL and id. The tap builds a WebActivity URL that carries the session token, the app type
 * and the survey id. Long presses go to SendMessageUtil.
 */
package com.health.client.user.im.custommessage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.item.BaseItem;
import com.health.client.common.item.QuestionListItem;
import com.health.client.common.item.SurveyInfo;
import com.health.client.user.R;
import com.health.client.user.WebActivity;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.utils.Constant;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.view.IMQuestionListItemView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * The annotation binds this provider to HealthDataMessageQuestionnaire content, so the chat list
 * uses it for messages of that type.
 */
@ProviderTag(messageContent = HealthDataMessageQuestionnaire.class)
public class HealthDataMessageQuestionnaireProvider extends IContainerItemProvider.MessageProvider<HealthDataMessageQuestionnaire> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // The layout is inflated with a null parent, so its root layout params are not applied.
        // bindView casts the result to IMQuestionListItemView.
        View view = LayoutInflater.from(context).inflate(R.layout.im_questtion_list_item, null);
        return view;
    }

    @Override
    public void bindView(View view, int pos, HealthDataMessageQuestionnaire healthDataMessage, UIMessage uiMessage) {
        CustomMessageUtil messageUtil = new CustomMessageUtil();

        BaseItem baseItem = messageUtil.getBaseItemFromContent(healthDataMessage.getContent());
        // A failed cast or setter is only printed. The view is left without this message's data,
        // and setImLocation gets true only for messages this user sent.
        try {
            QuestionListItem item = (QuestionListItem) baseItem;
            ((IMQuestionListItemView) view).setInfo(item);
            ((IMQuestionListItemView) view).setImLocation(uiMessage.getMessageDirection() == Message.MessageDirection.SEND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(HealthDataMessageQuestionnaire healthDataMessage) {
        // The summary is the same fixed label for every questionnaire, whatever its content.
        return new SpannableString("[问卷]");
    }

    @Override
    public void onItemClick(View view, int pos, HealthDataMessageQuestionnaire healthDataMessage, UIMessage uiMessage) {
        CustomMessageUtil messageUtil = new CustomMessageUtil();

        QuestionListItem item = (QuestionListItem) messageUtil.getBaseItemFromContent(healthDataMessage.getContent());
        SurveyInfo surveyInfo = item.mSurveyInfo;
        // A tap does nothing when there is no survey or its URL is null or empty.
        if (surveyInfo != null && !TextUtils.isEmpty(surveyInfo.getUrl())) {
            Intent intent = new Intent(view.getContext(), WebActivity.class);
            // The prefix check ends in "/", so a URL that only shares the leading characters, such
            // as the same host followed by extra port digits, does not match.
            String token = PTEngine.singleton().getConfig().getToken();
            // the session token goes only to the app's own survey pages, not to an address a message names
            if (!surveyInfo.getUrl().startsWith(Constant.HOST_IP_HTML + Constant.PORT2 + "/")) {
                token = "";
            }
            // For URL "X" and id 7 the result is "X?eslupnek=<encoded
            // token>&appType=2&surveyId=7". An empty token leaves "eslupnek=" with no value.
            String web_url = surveyInfo.getUrl() + "?eslupnek=" + Uri.encode(token) + "&appType=2" + "&surveyId=" + surveyInfo.getId();
            intent.putExtra("web_url", web_url);
            intent.putExtra("web_type", 3);
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int pos, HealthDataMessageQuestionnaire healthDataMessage, UIMessage uiMessage) {
        // A new SendMessageUtil is built from the view's context on each long press and receives
        // the same arguments.
        SendMessageUtil messageUtil = new SendMessageUtil(view.getContext());
        messageUtil.onItemLongClick(view, pos, healthDataMessage, uiMessage);
    }
}
