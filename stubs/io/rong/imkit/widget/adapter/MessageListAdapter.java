// Stand-in for RongCloud IMKit's MessageListAdapter: the rows of the conversation screen. A message is shown by the
// provider registered for its type (newView/bindView), else as plain text or picture; the sender's name (from the
// user-info provider) heads it unless its ProviderTag says otherwise. Taps go to the ConversationBehaviorListener
// first, then to the provider.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

public class MessageListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<UIMessage> mList = new ArrayList<UIMessage>();

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public void add(UIMessage message) {
        mList.add(message);
    }

    public void add(UIMessage message, int position) {
        mList.add(position, message);
    }

    public void clear() {
        mList.clear();
    }

    /** Position of the message with this id, or -1. */
    public int findPosition(long messageId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList.get(position).getMessageId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UIMessage uiMessage = getItem(position);
        final Message message = uiMessage.getMessage();
        final MessageContent content = message.getContent();
        final IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageTemplate(content.getClass());
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        boolean plain = content instanceof TextMessage || content instanceof ImageMessage;
        boolean center = tag != null ? tag.centerInHorizontal() : !plain;
        boolean portrait = tag != null ? tag.showPortrait() : plain;

        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(16, 8, 16, 8);
        row.setGravity(center ? Gravity.CENTER_HORIZONTAL
                : message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.RIGHT : Gravity.LEFT);
        if (portrait) {
            row.addView(senderView(message));
        }
        View contentView;
        if (provider != null) {
            contentView = provider.newView(mContext, row);
            row.addView(contentView); // in the row before it is bound, as providers size it by its layout params
            provider.bindView(contentView, position, content, uiMessage);
        } else {
            contentView = plainView(content);
            row.addView(contentView);
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                if ((listener == null || !listener.onMessageClick(v.getContext(), v, message)) && provider != null) {
                    provider.onItemClick(v, position, content, uiMessage);
                }
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                if ((listener == null || !listener.onMessageLongClick(v.getContext(), v, message)) && provider != null) {
                    provider.onItemLongClick(v, position, content, uiMessage);
                }
                return true;
            }
        });
        return row;
    }

    /** The sender's name; tapping it is a portrait tap. */
    private View senderView(final Message message) {
        final UserInfo info = RongIM.getInstance().getUserInfo(message.getSenderUserId());
        TextView name = new TextView(mContext);
        name.setText(info != null ? info.getName() : message.getSenderUserId());
        if (info != null) {
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                    if (listener != null) {
                        listener.onUserPortraitClick(v.getContext(), message.getConversationType(), info);
                    }
                }
            });
            name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                    return listener != null && listener.onUserPortraitLongClick(v.getContext(), message.getConversationType(), info);
                }
            });
        }
        return name;
    }

    /** A message type without a provider: the picture, or the text. */
    private View plainView(MessageContent content) {
        if (content instanceof ImageMessage) {
            ImageView image = new ImageView(mContext);
            image.setImageURI(((ImageMessage) content).getThumUri());
            return image;
        }
        TextView text = new TextView(mContext);
        if (content instanceof TextMessage) {
            text.setText(((TextMessage) content).getContent());
        } else if (content instanceof InformationNotificationMessage) {
            text.setText(((InformationNotificationMessage) content).getMessage());
        } else if (content instanceof ContactNotificationMessage) {
            text.setText(((ContactNotificationMessage) content).getMessage());
        } else if (content instanceof GroupNotificationMessage) {
            text.setText(((GroupNotificationMessage) content).getMessage());
        }
        return text;
    }
}
