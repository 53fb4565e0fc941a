/*
 * Renders recommended-article messages in the RongIM conversation list. bindView decodes the
 * content into a HealthNewsItem, fills IMNewsListItemView, and marks whether the message was sent
 * or received. It then asks CustomMessageUtil for a thumbnail bitmap. A tap opens the article URL
 * in WebActivity, and a long press is handled by SendMessageUtil.
 */
package com.health.client.user.im.custommessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.item.BaseItem;
import com.health.client.common.item.HealthNewsItem;
import com.health.client.user.R;
import com.health.client.user.WebActivity;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.view.IMNewsListItemView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = HealthDataMessageNews.class)
public class HealthDataMessageNewsProvider extends IContainerItemProvider.MessageProvider<HealthDataMessageNews> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // bindView casts the inflated root to IMNewsListItemView and reads its thumbnail
        // ImageView, so the layout must provide that view class.
        View view = LayoutInflater.from(context).inflate(R.layout.im_news_list_item, null);
        return view;
    }

    @Override
    public void bindView(View view, int pos, HealthDataMessageNews healthDataMessage, UIMessage uiMessage) {
        CustomMessageUtil messageUtil = new CustomMessageUtil();

        BaseItem baseItem = messageUtil.getBaseItemFromContent(healthDataMessage.getContent());
        try {
            HealthNewsItem item = (HealthNewsItem) baseItem;
            ((IMNewsListItemView) view).setInfo(item);
            ((IMNewsListItemView) view).setImLocation(uiMessage.getMessageDirection() == Message.MessageDirection.SEND);
            // loadNewsImage receives the row view, the item and the thumbnail ImageView. Only when
            // it returns a bitmap at once is the bitmap applied here. A null result sets nothing
            // in this method.
            Bitmap bmp = messageUtil.loadNewsImage(view, item, ((IMNewsListItemView) view).getThumbIv());
            if(bmp != null) {
                ((IMNewsListItemView) view).setThumb(bmp);
            }
        } catch (Exception e) {
            // Any failure while binding, including a failed cast, is only printed, leaving the row
            // partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(HealthDataMessageNews healthDataMessage) {
        return new SpannableString("[推荐文章]");
    }

    @Override
    public void onItemClick(View view, int pos, HealthDataMessageNews healthDataMessage, UIMessage uiMessage) {
        CustomMessageUtil messageUtil = new CustomMessageUtil();

        HealthNewsItem item = (HealthNewsItem) messageUtil.getBaseItemFromContent(healthDataMessage.getContent());
        String url = item.articleUrl;
        // TextUtils.isEmpty is true for both null and "", so an article without a URL makes the
        // tap do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        } else if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(view.getContext(), WebActivity.class);
        intent.putExtra("web_url", url);
        // web_type 0 is the mode used for plain articles. The questionnaire provider opens the
        // same activity with 3.
        intent.putExtra("web_type", 0);
        view.getContext().startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int pos, HealthDataMessageNews healthDataMessage, UIMessage uiMessage) {
        SendMessageUtil messageUtil = new SendMessageUtil(view.getContext());
        messageUtil.onItemLongClick(view, pos, healthDataMessage, uiMessage);
    }
}
