// Stand-in for RongCloud IMLib's RongIMClient: the app's IM connection and its local store of conversations,
// messages, unread counts and discussions, all in memory. A token is accepted only when the registered TokenVerifier
// (the replacement server, see setTokenVerifier) issued it; with none registered every token is refused.
// Messages from the other side arrive only through receiveMessage(...) and a login elsewhere only through
// kickOffline(); tests call these. Every message delivered is reported to the registered MessageRouter (the
// replacement server's message routing, which keeps the history). Callbacks run on the main thread, as in the SDK.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

public class RongIMClient {

    private static final RongIMClient sInstance = new RongIMClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    // registered message types by object name (MessageTag.value)
    private static final Map<String, Class<? extends MessageContent>> sMessageTypes = new HashMap<String, Class<? extends MessageContent>>();
    private static TokenVerifier sTokenVerifier;
    private static MessageRouter sMessageRouter;
    private static OnReceiveMessageListener sReceiveMessageListener;
    private static ConnectionStatusListener sConnectionStatusListener;

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(InformationNotificationMessage.class);
        registerMessageType(ContactNotificationMessage.class);
        registerMessageType(GroupNotificationMessage.class);
    }

    private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String mUserId; // IM user id behind the connected token, null when not connected
    private String mStoreOwner; // user whose conversations the store holds
    private final Map<String, Conv> mConversations = new LinkedHashMap<String, Conv>();
    private final Map<String, List<String>> mDiscussionMembers = new HashMap<String, List<String>>();
    private final Map<String, String> mDiscussionNames = new HashMap<String, String>();
    private final List<Runnable> mStoreWatchers = new ArrayList<Runnable>();
    private int mNextMessageId = 1;
    private long mLastSentTime; // sent times are distinct and rising, so they order the messages

    /** One conversation of the store. */
    private static final class Conv {
        final List<Message> messages = new ArrayList<Message>();
        int unread;
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /**
     * Registers the issuer of IM tokens (the replacement server); null refuses every token. A new issuer is a new
     * IM service: the connection is dropped and the store starts empty on the next connect.
     */
    public static void setTokenVerifier(TokenVerifier verifier) {
        sTokenVerifier = verifier;
        synchronized (sInstance) {
            sInstance.mUserId = null;
            sInstance.mStoreOwner = null; // the next connect empties the store
            sInstance.mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        }
    }

    /** Registers the app server's message routing (the replacement server); null reports to nobody. */
    public static void setMessageRouter(MessageRouter router) {
        sMessageRouter = router;
    }

    /**
     * Connects with an IM token and reports the outcome to the callback: onSuccess with the user id behind the token,
     * or onTokenIncorrect when the token was not issued by the registered TokenVerifier.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        TokenVerifier verifier = sTokenVerifier;
        final String userId = verifier == null || TextUtils.isEmpty(token) ? null : verifier.userIdOf(token);
        synchronized (sInstance) {
            sInstance.mUserId = userId;
            if (userId != null && !userId.equals(sInstance.mStoreOwner)) {
                // the store is per user: another user starts empty
                sInstance.mStoreOwner = userId;
                sInstance.mConversations.clear();
                sInstance.mDiscussionMembers.clear();
                sInstance.mDiscussionNames.clear();
            }
        }
        sInstance.setStatus(userId != null ? ConnectionStatusListener.ConnectionStatus.CONNECTED
                : ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        sInstance.storeChanged();
        if (callback != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (userId != null) {
                        callback.onSuccess(userId);
                    } else {
                        callback.onTokenIncorrect();
                    }
                }
            });
        }
        return sInstance;
    }

    public void logout() {
        synchronized (this) {
            mUserId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        sMessageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    /** Stores the message as sent; it fails with RC_NET_CHANNEL_INVALID when not connected. */
    public void sendMessage(final Message message, String pushContent, String pushData,
            final IRongCallback.ISendMessageCallback callback) {
        final boolean connected;
        synchronized (this) {
            connected = mStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED;
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSenderUserId(mUserId);
            message.setSentStatus(connected ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
            store(message);
        }
        if (connected) {
            route(message.getSenderUserId(), message.getTargetId(), message);
        }
        storeChanged();
        if (callback != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(message);
                    if (connected) {
                        callback.onSuccess(message);
                    } else {
                        callback.onError(message, ErrorCode.RC_NET_CHANNEL_INVALID);
                    }
                }
            });
        }
    }

    /** Stores a message locally only (nothing is sent); it counts as sent when the sender is the current user. */
    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
            MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        synchronized (this) {
            boolean mine = senderUserId != null && senderUserId.equals(mUserId);
            message.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            message.setSenderUserId(senderUserId);
            message.setSentStatus(mine ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
            store(message);
        }
        storeChanged();
        succeed(callback, message);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (Conv conv : mConversations.values()) {
                for (int i = conv.messages.size() - 1; i >= 0; i--) {
                    for (int id : messageIds) {
                        if (conv.messages.get(i).getMessageId() == id) {
                            conv.messages.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        storeChanged();
        succeed(callback, true);
    }

    /** Recalls a sent message: while connected, its content becomes a recall notice. */
    public void recallMessage(Message message) {
        synchronized (this) {
            Message stored = find(message.getMessageId());
            if (mStatus != ConnectionStatusListener.ConnectionStatus.CONNECTED || stored == null
                    || stored.getMessageDirection() != Message.MessageDirection.SEND) {
                return;
            }
            stored.setContent(InformationNotificationMessage.obtain("你撤回了一条消息"));
        }
        storeChanged();
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        getUnreadCount(callback, Conversation.ConversationType.values());
    }

    public void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        int count = 0;
        synchronized (this) {
            List<Conversation.ConversationType> wanted = Arrays.asList(types);
            for (Map.Entry<String, Conv> entry : mConversations.entrySet()) {
                if (wanted.contains(typeOf(entry.getKey()))) {
                    count += entry.getValue().unread;
                }
            }
        }
        succeed(callback, count);
    }

    /** Marks a conversation read (the conversation screen does this while it shows it). */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Conv conv = mConversations.get(key(type, targetId));
            if (conv == null || conv.unread == 0) {
                return;
            }
            conv.unread = 0;
        }
        storeChanged();
    }

    /** The stored messages of a conversation, oldest first (read by the conversation screen). */
    public synchronized List<Message> getStoredMessages(Conversation.ConversationType type, String targetId) {
        Conv conv = mConversations.get(key(type, targetId));
        return conv == null ? new ArrayList<Message>() : new ArrayList<Message>(conv.messages);
    }

    /** The stored message with this service-wide id, or null. */
    public void getMessageByUid(String uid, ResultCallback<Message> callback) {
        Message found = null;
        synchronized (this) {
            for (Conv conv : mConversations.values()) {
                for (Message message : conv.messages) {
                    if (message.getUId() != null && message.getUId().equals(uid)) {
                        found = message;
                    }
                }
            }
        }
        succeed(callback, found);
    }

    /** Creates a discussion of the current user and the given users; needs a connection. */
    public void createDiscussion(String name, List<String> userIdList, CreateDiscussionCallback callback) {
        String id;
        synchronized (this) {
            if (mStatus != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                id = null;
            } else {
                id = UUID.randomUUID().toString();
                List<String> members = new ArrayList<String>();
                members.add(mUserId);
                for (String userId : userIdList) {
                    if (!members.contains(userId)) {
                        members.add(userId);
                    }
                }
                mDiscussionMembers.put(id, members);
                mDiscussionNames.put(id, name);
            }
        }
        if (id == null) {
            fail(callback, ErrorCode.RC_NET_CHANNEL_INVALID);
        } else {
            succeed(callback, id);
        }
    }

    public void setDiscussionName(String discussionId, String name, ResultCallback<Void> callback) {
        boolean known;
        synchronized (this) {
            known = mDiscussionNames.containsKey(discussionId);
            if (known) {
                mDiscussionNames.put(discussionId, name);
            }
        }
        if (known) {
            succeed(callback, null);
        } else {
            fail(callback, ErrorCode.NOT_IN_DISCUSSION);
        }
    }

    public void removeMemberFromDiscussion(String discussionId, String userId, ResultCallback<Void> callback) {
        boolean removed;
        synchronized (this) {
            List<String> members = mDiscussionMembers.get(discussionId);
            removed = members != null && members.remove(userId);
        }
        if (removed) {
            succeed(callback, null);
        } else {
            fail(callback, ErrorCode.NOT_IN_DISCUSSION);
        }
    }

    /** Runs the watcher on the main thread after every change of the store (used by the conversation screen). */
    public synchronized void addStoreWatcher(Runnable watcher) {
        mStoreWatchers.add(watcher);
    }

    public synchronized void removeStoreWatcher(Runnable watcher) {
        mStoreWatchers.remove(watcher);
    }

    // ---- test hooks: the other side of the IM service ----

    /**
     * Test hook: a message from the other side arrives. The content goes over the wire (encode(), then the byte[]
     * constructor of the type registered under its MessageTag), is stored, counted as unread when its tag says so,
     * and handed to the OnReceiveMessageListener. For PRIVATE the target is the sender.
     */
    public static Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
            MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        Class<? extends MessageContent> registered = tag == null ? null : sMessageTypes.get(tag.value());
        if (registered == null) {
            throw new IllegalStateException("message type not registered: " + content.getClass().getName());
        }
        MessageContent decoded;
        try {
            decoded = registered.getConstructor(byte[].class).newInstance((Object) content.encode());
        } catch (Exception e) {
            throw new IllegalStateException("cannot decode " + tag.value(), e);
        }
        final Message message = Message.obtain(targetId, type, decoded);
        final String to; // the receiving user, or the discussion
        synchronized (sInstance) {
            if (sInstance.mStatus != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                throw new IllegalStateException("not connected");
            }
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSenderUserId(senderUserId);
            message.setSentStatus(Message.SentStatus.RECEIVED);
            if (sInstance.store(message) && (tag.flag() & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
                sInstance.mConversations.get(key(type, targetId)).unread++;
            }
            to = type == Conversation.ConversationType.PRIVATE ? sInstance.mUserId : targetId;
        }
        sInstance.storeChanged();
        route(senderUserId, to, message);
        final OnReceiveMessageListener listener = sReceiveMessageListener;
        if (listener != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(message, 0);
                }
            });
        }
        return message;
    }

    /** Test hook: the same user logged in on another device; the connection is dropped. */
    public static void kickOffline() {
        synchronized (sInstance) {
            sInstance.mUserId = null;
        }
        sInstance.setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    // ---- internals ----

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + "/" + targetId;
    }

    private static Conversation.ConversationType typeOf(String key) {
        return Conversation.ConversationType.valueOf(key.substring(0, key.indexOf('/')));
    }

    /** Gives the message its id, uid and time and stores it when its type is persisted; returns whether stored. */
    private boolean store(Message message) {
        message.setUId(UUID.randomUUID().toString());
        mLastSentTime = Math.max(System.currentTimeMillis(), mLastSentTime + 1);
        message.setSentTime(mLastSentTime);
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        if (tag == null || (tag.flag() & MessageTag.ISPERSISTED) == 0) {
            return false;
        }
        message.setMessageId(mNextMessageId++);
        String key = key(message.getConversationType(), message.getTargetId());
        Conv conv = mConversations.get(key);
        if (conv == null) {
            conv = new Conv();
            mConversations.put(key, conv);
        }
        conv.messages.add(message);
        return true;
    }

    private static void route(String fromUserId, String toId, Message message) {
        MessageRouter router = sMessageRouter;
        if (router != null) {
            router.route(fromUserId, toId, message.getUId(), message.getSentTime());
        }
    }

    private Message find(int messageId) {
        for (Conv conv : mConversations.values()) {
            for (Message message : conv.messages) {
                if (message.getMessageId() == messageId) {
                    return message;
                }
            }
        }
        return null;
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus status) {
        synchronized (this) {
            if (mStatus == status) {
                return;
            }
            mStatus = status;
        }
        final ConnectionStatusListener listener = sConnectionStatusListener;
        if (listener != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onChanged(status);
                }
            });
        }
    }

    private void storeChanged() {
        final List<Runnable> watchers;
        synchronized (this) {
            watchers = new ArrayList<Runnable>(mStoreWatchers);
        }
        for (Runnable watcher : watchers) {
            sMainHandler.post(watcher);
        }
    }

    private static <T> void succeed(final ResultCallback<T> callback, final T result) {
        if (callback != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private static void fail(final ResultCallback<?> callback, final ErrorCode errorCode) {
        if (callback != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorCode);
                }
            });
        }
    }

    /** The issuer of IM tokens, registered by the replacement server. */
    public interface TokenVerifier {
        /** The IM user id the token was issued to, or null when it was not issued. */
        String userIdOf(String token);
    }

    /** The app server's message routing, told of each message delivered. */
    public interface MessageRouter {
        /** A message from one IM user to another user or a discussion, with its service-wide id and sent time. */
        void route(String fromUserId, String toId, String uid, long sentTime);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class CreateDiscussionCallback extends ResultCallback<String> {
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left messages still to come in this batch
         * @return whether the listener handled the message
         */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }

    /** Error codes given to onError. */
    public enum ErrorCode {
        NOT_IN_DISCUSSION(21406), // no such discussion, or the user is not in it
        RC_NET_CHANNEL_INVALID(30001); // not connected

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
