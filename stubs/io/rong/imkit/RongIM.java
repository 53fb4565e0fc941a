// Stand-in for RongCloud IMKit's RongIM: the IM kit entry point. Connection, messages, unread counts and discussions
// are RongIMClient's (in memory); the kit keeps the message types' display templates (providers), the user and group
// info providers with the user-info cache, the behaviour listeners and the kit settings, and opens the plain
// conversation screen (ConversationActivity).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.activity.ConversationActivity;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * Keeps the kit's state in statics and one instance: message-display providers keyed by their
 * ProviderTag message type, the info providers, and a user-info cache. That cache is filled from
 * the UserInfoProvider when caching was asked for. Connection, sending, unread counts and
 * discussions pass straight to RongIMClient, and private and discussion chats open
 * ConversationActivity.
 */
public class RongIM {

    private static final RongIM sInstance = new RongIM();

    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> sTemplates =
            new HashMap<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider>();
    private static boolean sInitialized;
    private static ConversationBehaviorListener sConversationBehaviorListener;
    private static ConversationListBehaviorListener sConversationListBehaviorListener;
    private static UserInfoProvider sUserInfoProvider;
    private static boolean sCacheUserInfo;
    /**
     * The group provider, its cache flag and the conversation-list listener are only stored here;
     * unlike RongIM, no group-info lookup or conversation list ever reads them.
     */
    private static GroupInfoProvider sGroupInfoProvider;
    private static boolean sCacheGroupInfo;

    private final Map<String, UserInfo> mUserInfoCache = new HashMap<String, UserInfo>();
    private int mMaxVoiceDuration = 60; // seconds
    private boolean mNewComingMessageIcon;
    private boolean mUnreadMessageIcon;
    private Conversation.ConversationType[] mReadReceiptTypes = new Conversation.ConversationType[0];

    public static RongIM getInstance() {
        return sInstance;
    }

    /** Starts the kit: registers the default extension module (its plugins show in the conversation screen). */
    public static synchronized void init(Context context) {
        // Only registers the default extension module, once. RongIM's own init also initializes
        // RongIMClient with the app key from the manifest.
        if (!sInitialized) {
            sInitialized = true;
            RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
        }
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** Registers the provider that shows the message type named by its ProviderTag.messageContent. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        sTemplates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sConversationBehaviorListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        sConversationListBehaviorListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
        sCacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        sGroupInfoProvider = provider;
        sCacheGroupInfo = isCacheGroupInfo;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            mUserInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    public void setMaxVoiceDurationg(int seconds) {
        mMaxVoiceDuration = seconds;
    }

    public void enableNewComingMessageIcon(boolean enable) {
        mNewComingMessageIcon = enable;
    }

    public void enableUnreadMessageIcon(boolean enable) {
        mUnreadMessageIcon = enable;
    }

    public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
        mReadReceiptTypes = types;
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getTotalUnreadCount(callback);
    }

    public void getUnreadCount(RongIMClient.ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        RongIMClient.getInstance().getUnreadCount(callback, types);
    }

    /**
     * Observers are added only by addUnReadMessageCountChangedObserver, which this app never calls, so there is
     * never one to remove.
     */
    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
    }

    public void sendMessage(Message message, String pushContent, String pushData,
            IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
            MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content, callback);
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, callback);
    }

    public void recallMessage(Message message) {
        RongIMClient.getInstance().recallMessage(message);
    }

    public void createDiscussion(String name, List<String> userIdList, RongIMClient.CreateDiscussionCallback callback) {
        RongIMClient.getInstance().createDiscussion(name, userIdList, callback);
    }

    public void setDiscussionName(String discussionId, String name, RongIMClient.ResultCallback<Void> callback) {
        RongIMClient.getInstance().setDiscussionName(discussionId, name, callback);
    }

    public void removeMemberFromDiscussion(String discussionId, String userId, RongIMClient.ResultCallback<Void> callback) {
        RongIMClient.getInstance().removeMemberFromDiscussion(discussionId, userId, callback);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startDiscussionChat(Context context, String discussionId, String title) {
        startConversation(context, Conversation.ConversationType.DISCUSSION, discussionId, title);
    }

    /** Opens the conversation screen on rong://<package>/conversation/<type>?targetId=..&title=.. */
    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        // Targets ConversationActivity by class; RongIM's own starts an ACTION_VIEW intent on this
        // URI, so an activity the app declares for it can handle it.
        Intent intent = new Intent(context, ConversationActivity.class).setData(uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- used by the conversation screen ----

    /** The registered provider for a message type, or null. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return sTemplates.get(type);
    }

    /** The user's info from the cache, else from the UserInfoProvider (cached when it was set so); may be null. */
    public synchronized UserInfo getUserInfo(String userId) {
        UserInfo info = mUserInfoCache.get(userId);
        if (info == null && userId != null && sUserInfoProvider != null) {
            info = sUserInfoProvider.getUserInfo(userId);
            if (info != null && sCacheUserInfo) {
                mUserInfoCache.put(userId, info);
            }
        }
        return info;
    }

    public ConversationBehaviorListener getConversationBehaviorListener() {
        return sConversationBehaviorListener;
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface LocationProvider {
        interface LocationCallback {
        }
    }

    /** Taps in a conversation; returning true means the app handled it. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Taps in a conversation list (this stand-in has no conversation list screen). */
    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }
}
