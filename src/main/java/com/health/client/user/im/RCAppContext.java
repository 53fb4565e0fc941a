/*
 * Connects the app to the RongIM chat SDK by way of one shared object that is created once through
 * init and then registered as several SDK callbacks. Its constructor registers this object as the
 * handler for conversation and list clicks, user and group info lookups, incoming messages and
 * connection changes. It also registers the app's custom message types and their view providers,
 * and swaps the default input extension module for the app's own. Callbacks resolve names,
 * portraits and click targets from PTEngine's user and doctor managers. Incoming anti-aging
 * process messages can trigger a red-dot request on the anti-aging manager.
 */
package com.health.client.user.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.AntiagingItem;
import com.health.client.common.item.BaseItem;
import com.health.client.user.R;
import com.health.client.user.activity.DoctorInfoActivity;
import com.health.client.user.activity.PersonalCenter;
import com.health.client.user.engine.DoctorMgr;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.custommessage.AntiagingDidPayMessage;
import com.health.client.user.im.custommessage.AntiagingDidPayMessageProvider;
import com.health.client.user.im.custommessage.AntiagingMessage;
import com.health.client.user.im.custommessage.AntiagingMessageProvider;
import com.health.client.user.im.custommessage.AntiagingProcessMessage;
import com.health.client.user.im.custommessage.AntiagingProcessMessageProvider;
import com.health.client.user.im.custommessage.ConsultMessage;
import com.health.client.user.im.custommessage.ConsultMessageProvider;
import com.health.client.user.im.custommessage.DelayMessage;
import com.health.client.user.im.custommessage.DelayMessageProvider;
import com.health.client.user.im.custommessage.ExpiredMessage;
import com.health.client.user.im.custommessage.ExpiredMessageProvider;
import com.health.client.user.im.custommessage.HealthArchivesMessage;
import com.health.client.user.im.custommessage.HealthArchivesMessageProvider;
import com.health.client.user.im.custommessage.HealthCareMessage;
import com.health.client.user.im.custommessage.HealthCareMessageProvider;
import com.health.client.user.im.custommessage.HealthDataMessage;
import com.health.client.user.im.custommessage.HealthDataMessageNews;
import com.health.client.user.im.custommessage.HealthDataMessageNewsProvider;
import com.health.client.user.im.custommessage.HealthDataMessageProvider;
import com.health.client.user.im.custommessage.HealthDataMessageQuestionnaire;
import com.health.client.user.im.custommessage.HealthDataMessageQuestionnaireProvider;
import com.health.client.user.utils.Constant;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.im.IMUserInfo;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.List;

public class RCAppContext implements RongIM.ConversationListBehaviorListener, RongIMClient.OnReceiveMessageListener, RongIM.UserInfoProvider, RongIM.ConversationBehaviorListener, RongIMClient.ConnectionStatusListener,
        RongIM.GroupInfoProvider {

    /**
     * Shared instance, set only by init; getInstance returns null until init has run.
     */
    private static RCAppContext mRongCloudInstance;

    /**
     * Context from the first init call, used later to show the logout tip when the connection
     * status changes.
     */
    private Context mContext;

    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    /**
     * Construction has side effects: it registers this object with RongIM, so a second instance
     * would take over the SDK's listener slots from the first.
     */
    public RCAppContext(Context context) {
        mContext = context;
        initListener();
    }

    /**
     * Only the first call creates the instance. Later calls, even with a different context, change
     * nothing.
     */
    public static void init(Context context) {
        if (mRongCloudInstance == null) {

            synchronized (RCAppContext.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RCAppContext(context);
                }
            }
        }
    }

    public static RCAppContext getInstance() {
        return mRongCloudInstance;
    }

    /**
     * Order matters only in that every setter receives this same object, so each callback
     * interface the class implements must be registered here to take effect.
     */
    private void initListener() {
        //设置会话列表界面操作的监听器。

        RongIM.setConversationBehaviorListener(this);
        RongIM.setConversationListBehaviorListener(this);
        // The two info providers get opposite boolean flags: false for user info, true for group
        // info.
        RongIM.setUserInfoProvider(this, false);
        RongIM.setGroupInfoProvider(this, true);
        registerMessageType();
        setInputProvider();
        // Read receipts are turned on for private, group and discussion conversations only.
        setReadReceiptConversationType();
        RongIM.setOnReceiveMessageListener(this);
        RongIM.getInstance().enableNewComingMessageIcon(true);
        RongIM.getInstance().enableUnreadMessageIcon(true);
        RongIM.setConnectionStatusListener(this);
    }

    private void setReadReceiptConversationType() {
        Conversation.ConversationType[] conversationTypes = new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
                Conversation.ConversationType.DISCUSSION};

        RongIM.getInstance().setReadReceiptConversationTypeList(conversationTypes);
    }

    /**
     * Each custom content class is registered along with a matching provider that renders it.
     * Adding a new message type means adding both lines, in the same pattern as the eleven pairs
     * below.
     */
    private void registerMessageType() {
        //注册自定义消息类型
        RongIM.registerMessageType(HealthDataMessage.class);
        RongIM.registerMessageType(HealthDataMessageNews.class);
        RongIM.registerMessageType(HealthDataMessageQuestionnaire.class);
        RongIM.registerMessageType(ExpiredMessage.class);
        RongIM.registerMessageType(HealthCareMessage.class);
        RongIM.registerMessageType(ConsultMessage.class);
        RongIM.registerMessageType(HealthArchivesMessage.class);
        RongIM.registerMessageType(DelayMessage.class);
        RongIM.registerMessageType(AntiagingMessage.class);
        RongIM.registerMessageType(AntiagingDidPayMessage.class);
        RongIM.registerMessageType(AntiagingProcessMessage.class);

        //注册自定义消息模板
        RongIM.registerMessageTemplate(new HealthDataMessageProvider());
        RongIM.registerMessageTemplate(new HealthDataMessageNewsProvider());
        RongIM.registerMessageTemplate(new HealthDataMessageQuestionnaireProvider());
        RongIM.registerMessageTemplate(new ExpiredMessageProvider());
        RongIM.registerMessageTemplate(new HealthCareMessageProvider());
        RongIM.registerMessageTemplate(new ConsultMessageProvider());
        RongIM.registerMessageTemplate(new HealthArchivesMessageProvider());
        RongIM.registerMessageTemplate(new DelayMessageProvider());
        RongIM.registerMessageTemplate(new AntiagingMessageProvider());
        RongIM.registerMessageTemplate(new AntiagingDidPayMessageProvider());
        RongIM.registerMessageTemplate(new AntiagingProcessMessageProvider());
    }

    /**
     * Replaces the SDK's DefaultExtensionModule with MyExtensionModule. Nothing is registered if
     * the module list is null or holds no default module, so the custom module only appears where
     * a default one was present to replace.
     */
    private void setInputProvider() {

        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();

        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    // Stops at the first default module found; only that one is unregistered.
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());
            }
        }
    }

    /**
     * Each no-op conversation-list handler returns false, which leaves the event to the SDK's
     * default handling.
     */
    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    /**
     * Always returns false, including after handling an anti-aging process message.
     */
    @Override
    public boolean onReceived(Message message, int i) {
        MessageContent messageContent = message.getContent();
        // Only anti-aging process messages need handling; the other types are left alone
        if (messageContent instanceof ContactNotificationMessage) {

        } else if (messageContent instanceof GroupNotificationMessage) {

        } else if (messageContent instanceof ImageMessage) {

        } else if (messageContent instanceof TextMessage) {

        } else if (messageContent instanceof HealthDataMessageQuestionnaire) {

        } else if (messageContent instanceof HealthDataMessageNews) {

        } else if (messageContent instanceof AntiagingProcessMessage) {


            AntiagingProcessMessage antiagingProcessMessage = (AntiagingProcessMessage) message.getContent();
            CustomMessageUtil customMessageUtil = new CustomMessageUtil();
            // The message's inner content is parsed into a BaseItem and then treated as an
            // AntiagingItem.
            BaseItem baseItem = customMessageUtil.getBaseItemFromContent(antiagingProcessMessage.getContent());
            AntiagingItem antiagingItem = (AntiagingItem) baseItem;
            if (antiagingItem != null){

                if (antiagingItem.mAntiAgingInfo != null){

                    // The red-dot request fires only when the item and its mAntiAgingInfo are both
                    // non-null and processState is exactly the string "5"; any other state is
                    // ignored.
                    if (antiagingItem.processState.equals("5")){
                        BaseEngine.singleton().getAntiAgeMgr().requestRedDotAntiAgingPlanShow();
                    }
                }
            }
        }
        return false;
    }


    /**
     * Resolves an IM user id in three stages, returning the first match. The current user comes
     * first, then the current doctor, then the doctor manager's per-id lookup. Returns null when
     * none match.
     */
    @Override
    public UserInfo getUserInfo(String s) {

        IMUserInfo doctorIMInfo;
        IMUserInfo userIMInfo = PTEngine.singleton().getUserMgr().getIMUserInfo();
        // The first two stages also require a non-null name and portrait. For example, if s equals
        // the user's own id but the portrait is null, this check fails and lookup falls through to
        // the doctor checks and then to getIMUserInfo(s).
        if (userIMInfo != null
                && userIMInfo.getImUserId() != null
                && s.equals(userIMInfo.getImUserId())
                && userIMInfo.getImPortrait() != null
                && userIMInfo.getImUserName() != null) {

            return new UserInfo(userIMInfo.getImUserId(), userIMInfo.getImUserName(), Uri.parse(userIMInfo.getImPortrait()));
        }

        doctorIMInfo = PTEngine.singleton().getDoctorMgr().getImDoctorInfo();
        if (doctorIMInfo != null
                && doctorIMInfo.getImUserId() != null
                && s.equals(doctorIMInfo.getImUserId())
                && doctorIMInfo.getImPortrait() != null
                && doctorIMInfo.getImUserName() != null) {

            return new UserInfo(doctorIMInfo.getImUserId(), doctorIMInfo.getImUserName(), Uri.parse(doctorIMInfo.getImPortrait()));
        }

        UserInfo mUserServerInfo;
        IMUserInfo imUserInfo;
        imUserInfo = PTEngine.singleton().getDoctorMgr().getIMUserInfo(s);
        if (imUserInfo != null) {

            // Unlike the earlier stages, a missing portrait is allowed here and becomes a null
            // Uri.
            mUserServerInfo = new UserInfo(imUserInfo.getImUserId(), imUserInfo.getImUserName(), imUserInfo.getImPortrait() != null ? Uri.parse(imUserInfo.getImPortrait()) : null);
            return mUserServerInfo;
        }


        return null;
    }

    /**
     * Customer-service and public-service portraits return false, leaving them to the SDK. Any
     * other type returns true, consuming the click even when the id matches neither the user nor
     * the doctor.
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

        if ((conversationType == Conversation.ConversationType.CUSTOMER_SERVICE) || (conversationType == Conversation.ConversationType.PUBLIC_SERVICE) || (conversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE)) {

            return false;
        }

        IMUserInfo userIMInfo = PTEngine.singleton().getUserMgr().getIMUserInfo();
        IMUserInfo doctorIMInfo = PTEngine.singleton().getDoctorMgr().getImDoctorInfo();

        if (userIMInfo != null) {

            // A click on the user's own portrait opens PersonalCenter.
            if (userInfo.getUserId().equals(userIMInfo.getImUserId())) {
                Intent intent = new Intent(context, PersonalCenter.class);
                context.startActivity(intent);
            }
        }

        if (doctorIMInfo != null) {

            // A click on the current doctor's portrait opens DoctorInfoActivity, with the
            // DoctorInfo passed under the "data" extra. Nothing opens if the doctor manager has no
            // DoctorInfo.
            if (userInfo.getUserId().equals(doctorIMInfo.getImUserId())) {
                DoctorMgr doctorMgr = PTEngine.singleton().getDoctorMgr();
                DoctorInfo doctorInfo = doctorMgr.getDoctorInfo();
                if (doctorInfo != null) {
                    Intent intent = new Intent(context, DoctorInfoActivity.class);
                    intent.putExtra("data", doctorInfo);
                    context.startActivity(intent);
                }
            }
        }

        return true;
    }

    /**
     * The remaining message and portrait handlers return false, so the SDK's default behaviour
     * applies.
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo targetUserInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    /**
     * Only being kicked offline by a login elsewhere is acted on: the user is logged out first,
     * then the logout tip is shown using the context stored at init. All other statuses are
     * ignored.
     */
    @Override
    public void onChanged(ConnectionStatus connectionStatus) {

        switch (connectionStatus) {

            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                PTEngine.singleton().getUserMgr().logout();
                Constant.showTipInfo(mContext, R.string.str_logout);
                break;
            default:
                break;
        }


    }

    /**
     * Group info comes from the same per-id doctor-manager lookup used for users, keyed by the
     * group id. The returned group reuses that entry's id, name and portrait, with a null Uri when
     * the portrait is missing and null when there is no entry.
     */
    @Override
    public io.rong.imlib.model.Group getGroupInfo(String groupId) {

        IMUserInfo imUserInfo;
        imUserInfo = PTEngine.singleton().getDoctorMgr().getIMUserInfo(groupId);
        if (imUserInfo != null) {
            return new io.rong.imlib.model.Group(imUserInfo.getImUserId(), imUserInfo.getImUserName(), imUserInfo.getImPortrait() != null ? Uri.parse(imUserInfo.getImPortrait()) : null);
        }
        return null;
    }
}
