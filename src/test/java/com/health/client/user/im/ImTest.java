/*
 * Robolectric tests of the chat with the health manager. They cover receiving and sending text,
 * the eleven custom card types, sending health data and an archive page from the chat's extension
 * bar, sharing an anti-aging plan, being kicked offline, loading history, failing sends while
 * offline with token renewal, and the encode/decode round trip of each custom message class. setUp
 * starts the backend, grants storage and phone-state permissions, logs in, requests the IM token,
 * and waits until the client is connected before building MainActivity. It then waits until the
 * config holds the IM doctor's info. The private helpers open the chat from Main, find the message
 * list, act on a row's last child (its card), and idle the main looper so that posted work runs.
 */
package com.health.client.user.im;

import static com.health.client.user.TestBackend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.PatientHistoryLineChartNewActivity;
import com.health.client.common.antiage.AntiAgingHealthStatusEditActivity;
import com.health.client.common.antiagingnew.AntiAgingDetailActivityNew;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.healthCare.HealthCareDetailActivity;
import com.health.client.common.healthrecord.activity.HealthArchivesTitleActivity;
import com.health.client.common.healthrecord.item.AntiAgingShareInfo;
import com.health.client.common.utils.GsonUtil;
import com.health.client.user.R;
import com.health.client.user.TestBackend;
import com.health.client.user.WebActivity;
import com.health.client.user.activity.BecomeOfficialVipActivity;
import com.health.client.user.activity.ConsultInfoActivity;
import com.health.client.user.activity.HistoryMessageActivity;
import com.health.client.user.activity.Launcher;
import com.health.client.user.activity.MainActivity;
import com.health.client.user.activity.MyExpertActivity;
import com.health.client.user.activity.NewsHealthDataActivity;
import com.health.client.user.activity.ResentConversationListActivity;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.custommessage.*;
import com.health.client.user.utils.Constant;
import com.health.core.domain.im.IMUserInfo;
import com.health.core.domain.record.RecordSet;
import com.health.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.rong.imkit.RongIM;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

/** IM: the chat with the health manager through the RongCloud stand-in and the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
    private BackendServer server;
    /**
     * The controller is kept so that a test can pause and resume Main to trigger its reconnect.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The health manager's IM user. Messages are received from and sent to its IM user id.
     */
    private IMUserInfo doctor;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        TestBackend.loginVipWithQuestionnaire(server, "13900000006");
        PTEngine.singleton().getUserMgr().requestIMToken(); // as login does, before Main
        // Main is built only after the client reports CONNECTED.
        until(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // The doctor's info arrives asynchronously after Main starts, and every test needs its IM
        // user id.
        until(() -> PTEngine.singleton().getConfig().getIMDoctorInfo() != null);
        doctor = PTEngine.singleton().getConfig().getIMDoctorInfo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chatWithMyHealthManager() {
        // The doctor's user id serves as both target and sender, so the message arrives in the
        // private conversation with the doctor.
        RongIMClient.receiveMessage(PRIVATE, doctor.getImUserId(), doctor.getImUserId(),
                TextMessage.obtain("您好"));
        TextView badge = (TextView) ((View) main.findViewById(R.id.tv_doctor).getParent())
                .findViewById(R.id.tv_unread_count); // the list head's, not the title bar's
        // The badge text changes asynchronously, so the test waits until it reads exactly 1 for
        // the single received message.
        until(() -> "1".equals(badge.getText().toString()));
        ConversationActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("血压有点高");
        chat.findViewById(R.id.rc_send_toggle).performClick();
        // Idling lets the send callback run, so the list and the message's sent status are
        // current.
        idle();
        ListView list = list(chat);
        // Row 0 holds the received greeting and row 1 holds the text just sent.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("血压有点高", text(list, 1));
        assertEquals(Message.SentStatus.SENT, ((UIMessage) list.getAdapter().getItem(1)).getMessage().getSentStatus());
    }

    @Test
    public void eachCardShowsAndOpensItsTarget() {
        // Column 1 is the customizeMessageType number written into the content. An empty expected
        // text only checks that the card is an IM view, since every string contains "". A null
        // target means the tap must start nothing.
        Object[][] cards = {  // message, its custom data, a text the card shows, the screen its tap opens
            {new ConsultMessage(), 7, "{\"id\":\"c1\",\"title\":\"胸闷咨询\"}", "", ConsultInfoActivity.class},
            {new HealthDataMessage(), 4, "{\"id\":\"11\",\"type\":\"BP\",\"title\":\"血压\",\"list\":[]}", "血压",
                PatientHistoryLineChartNewActivity.class},
            {new HealthDataMessageNews(), 2, "{\"id\":5,\"title\":\"春季养生\",\"articleUrl\":\"http://127.0.0.1/a.html\"}",
                "春季养生", WebActivity.class},
            {new HealthDataMessageQuestionnaire(), 3, "{\"id\":\"s1\",\"title\":\"健康问卷\",\"url\":\"http://127.0.0.1/q.html\"}",
                "健康问卷", WebActivity.class},
            {new HealthArchivesMessage(), 8, "{\"userId\":\"1\",\"archivesTitle\":\"健康档案\",\"type\":1}", "健康档案",
                HealthArchivesTitleActivity.class},
            {new HealthCareMessage(), 6, "{\"careName\":\"饮食计划\",\"careId\":\"3\"}", "饮食计划", HealthCareDetailActivity.class},
            {new AntiagingMessage(), 10, "{\"id\":\"p1\",\"name\":\"抗衰方案\",\"antiAgingTree\":{\"id\":\"101\",\"name\":\"健康状态\"}}",
                "健康状态", AntiAgingHealthStatusEditActivity.class},
            {new AntiagingDidPayMessage(), 11, "{\"orderId\":\"o1\",\"orderGoodsList\":[{\"name\":\"抗衰服务\",\"sourceId\":\"p1\"}]}",
                "", AntiAgingDetailActivityNew.class},
            {new AntiagingProcessMessage(), 12, "{\"id\":\"p1\",\"descr\":\"方案已制定\"}", "已确认", AntiAgingDetailActivityNew.class},
            {new DelayMessage(), 9, "会员已延期30天", "会员已延期30天", null},
            {new ExpiredMessage(), 5, "会员即将到期", "会员即将到期", BecomeOfficialVipActivity.class},
        };
        for (Object[] c : cards) {
            BaseCustomMessage m = (BaseCustomMessage) c[0];
            // JSONObject.quote turns the card data into a JSON string, so custom_data is text
            // inside the content and not a nested object. For example, {"id":"c1"} becomes
            // "{\"id\":\"c1\"}".
            m.setContent("{\"customizeMessageType\":\"" + c[1] + "\",\"custom_process_state\":\"6\",\"custom_data\":"
                    + JSONObject.quote((String) c[2]) + "}");
            // All cards are received before the chat opens, and row i is expected to hold card i.
            RongIMClient.receiveMessage(PRIVATE, doctor.getImUserId(), doctor.getImUserId(), m);
        }
        ConversationActivity chat = openChat();
        ListView list = list(chat);
        for (int i = 0; i < cards.length; i++) {
            // Each row view is built directly from the adapter. The card is the row's last child,
            // and its class name must start with IM.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            View card = row.getChildAt(row.getChildCount() - 1);
            assertTrue(cards[i][3] + " not shown", card.getClass().getSimpleName().startsWith("IM")
                    && texts(card).contains((String) cards[i][3]));
            card.performClick();
            if (i == 0) { // a received card may only be deleted
                card.performLongClick();
                // The long-press menu on a received card must offer exactly one item.
                assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
            }
            idle();
            // getNextStartedActivity removes the intent it returns, so each card is checked only
            // against what its own tap started.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The failure message is the card's expected text. When no target is expected, no
            // activity may have been started.
            assertEquals((String) cards[i][3], cards[i][4] == null ? null : ((Class<?>) cards[i][4]).getName(),
                    next == null ? null : next.getComponent().getClassName());
            if (cards[i][0] instanceof HealthDataMessageQuestionnaire) { // an address not the app's own gets no session
                // The expected address is the card's URL followed by an empty eslupnek value,
                // appType=2 and surveyId=s1 from the card data.
                assertEquals("http://127.0.0.1/q.html?eslupnek=&appType=2&surveyId=s1", next.getStringExtra("web_url"));
            }
        }
    }

    @Test
    public void sendHealthDataAndAnArchivePageIntoTheChat() {
        // One blood pressure record is added, and the test waits for the add request so that the
        // picker below has exactly one item.
        PTEngine.singleton().getRecordMgr().requestAddRecord(GsonUtil.createGson().fromJson("{\"type\":\"BP\",\"title\":\"血压\","
                + "\"happenTime\":\"2024-03-01 08:00:00\",\"list\":[{\"code\":\"SBP\",\"result\":\"150\"},"
                + "{\"code\":\"DBP\",\"result\":\"95\"}]}", RecordSet.class));
        TestBackend.await("/record/set/add");
        ConversationActivity chat = openChat();
        ViewGroup bar = (ViewGroup) chat.findViewById(R.id.rc_extension);
        click(bar, chat.getString(R.string.str_im_replybar_health));
        // The chat starts the picker for a result. The picker is built from that intent, and the
        // same intent is passed to receiveResult later.
        Intent pick = TestBackend.nextStarted();
        NewsHealthDataActivity picker = Robolectric.buildActivity(NewsHealthDataActivity.class, pick).setup().get();
        ListView items = (ListView) picker.findViewById(R.id.list);
        until(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
        // Clicks the only item, then confirms with the first child of the title bar's right area.
        items.getAdapter().getView(0, null, items).performClick();
        ((ViewGroup) picker.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        // Passes the picker's result code and data back to the chat as if the picker had returned.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        click(bar, chat.getString(R.string.health_file));
        Intent share = TestBackend.nextStarted();
        HealthArchivesTitleActivity archives = Robolectric.buildActivity(HealthArchivesTitleActivity.class, share).setup().get();
        ((ViewGroup) archives.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        shadowOf(chat).receiveResult(share, shadowOf(archives).getResultCode(), shadowOf(archives).getResultIntent());
        idle();

        ListView list = list(chat);
        // The two sent cards are the health data at row 0 and the archive page at row 1, and
        // tapping each opens its own screen.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(PatientHistoryLineChartNewActivity.class.getName(), tapCard(list, 0).getComponent().getClassName());
        assertEquals(HealthArchivesTitleActivity.class.getName(), tapCard(list, 1).getComponent().getClassName());
        // long press on a sent card: delete or recall
        longPress(list, 1, 1);
        longPress(list, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((UIMessage) list.getAdapter().getItem(0)).getMessage().getContent() instanceof InformationNotificationMessage);
    }

    @Test
    public void shareAnAntiAgingPlanIntoAConversation() {
        // The plan is parsed from JSON and then serialized again into the broadcast's data extra.
        AntiAgingShareInfo plan = GsonUtil.createGson().fromJson("{\"id\":\"p1\",\"name\":\"我的抗衰方案\","
                + "\"antiAgingTree\":{\"id\":\"101\",\"name\":\"健康状态\"}}", AntiAgingShareInfo.class);
        main.sendBroadcast(new Intent("action.anti_aging_share_user").putExtra("data", GsonUtil.createGson().toJson(plan)));
        // The broadcast starts the conversation picker, which is built from the captured intent.
        ResentConversationListActivity pick = Robolectric.buildActivity(ResentConversationListActivity.class,
                TestBackend.nextStarted()).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // head + the IM doctor
        // Clicking row 1, the doctor, opens the share dialog with a message field.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Dialog share = ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.et_message)).setText("请看看这个方案");
        share.findViewById(R.id.tv_send).performClick();
        idle();
        assertEquals(pick.getString(R.string.str_share_success), ShadowToast.getTextOfLatestToast());
        List<Message> sent = RongIMClient.getInstance().getStoredMessages(PRIVATE, doctor.getImUserId());
        // The share stores two messages in the doctor's conversation: the plan card first, then
        // the typed note as a text message.
        assertEquals(2, sent.size());
        assertTrue(((AntiagingMessage) sent.get(0).getContent()).getContent().contains("我的抗衰方案"));
        assertEquals("请看看这个方案", ((TextMessage) sent.get(1).getContent()).getContent());
    }

    @Test
    public void kickedOfflineByAnotherClientLogsOut() {
        // Being kicked offline must start Launcher with LOGOUT set, show the logout toast and
        // clear the stored token.
        RongIMClient.kickOffline();
        Intent next = TestBackend.nextStarted();
        assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(Constant.LOGOUT, false));
        assertEquals(main.getString(R.string.str_logout), ShadowToast.getTextOfLatestToast());
        assertNull(BaseEngine.singleton().getBaseConfig().getToken());
    }

    @Test
    public void imMessageHistory() {
        // One received text and one sent text make up the whole conversation that the history
        // screen shows.
        RongIMClient.receiveMessage(PRIVATE, doctor.getImUserId(), doctor.getImUserId(),
                TextMessage.obtain("今天血压如何"));
        RongIM.getInstance().sendMessage(Message.obtain(doctor.getImUserId(), PRIVATE,
                TextMessage.obtain("还好")), null, null, null);
        main.findViewById(R.id.tv_doctor).performClick(); // My doctor: the health manager's history
        MyExpertActivity expert = Robolectric.buildActivity(MyExpertActivity.class, TestBackend.nextStarted()).setup().get();
        expert.findViewById(R.id.view_expert_history).performClick();
        HistoryMessageActivity history = Robolectric.buildActivity(HistoryMessageActivity.class, TestBackend.nextStarted())
                .setup().get();
        // The history list is the first child of the fragment's view.
        ConversationFragmentEx fragment = (ConversationFragmentEx) history.getSupportFragmentManager()
                .findFragmentById(R.id.rong_content);
        ListView list = (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
        // The history loads asynchronously, so the test waits for both messages.
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("今天血压如何", text(list, 0));
        assertEquals("还好", text(list, 1));
        // scrolled to the top: nothing older in the DB nor on the server
        fragment.onScroll(list, 0, 2, 2);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestBackend.await("/im/history/show");
        // The server has nothing older, so a toast reports that there is no more history and the
        // row count stays at 2.
        assertEquals(history.getString(R.string.str_history_message_nomore), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void sendFailsOfflineAndARefusedTokenIsRenewed() {
        // After logout the client is disconnected, so the health-care card cannot be sent and is
        // stored with FAILED status.
        RongIMClient.getInstance().logout();
        new SendMessageUtil(main).sendP2PHealthCareData("{\"title\":\"饮食计划\",\"categoryId\":\"3\"}");
        idle();
        assertEquals(main.getString(R.string.str_send_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Message.SentStatus.FAILED, RongIMClient.getInstance().getStoredMessages(
                PRIVATE, doctor.getImUserId()).get(0).getSentStatus());
        // A token the backend never issued makes the next connect attempt fail.
        PTEngine.singleton().getConfig().setIMToken("im-not-issued");
        mainController.pause().resume(); // Main reconnects: the token is refused, so it asks the server for a new one
        // Renewal happens asynchronously, so the test waits until the config holds a different
        // token. The client stays disconnected until the next resume.
        until(() -> !"im-not-issued".equals(PTEngine.singleton().getConfig().getIMToken()));
        assertEquals(ConnectionStatus.DISCONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
        mainController.pause().resume(); // and connects with it when it comes back to the front
        idle();
        assertEquals(ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void customMessagesRoundTrip() throws Exception {
        // Every custom message class is checked with the same content.
        Class<?>[] types = {ConsultMessage.class, HealthDataMessage.class, HealthDataMessageNews.class,
            HealthDataMessageQuestionnaire.class, HealthArchivesMessage.class, HealthCareMessage.class, AntiagingMessage.class,
            AntiagingDidPayMessage.class, AntiagingProcessMessage.class, DelayMessage.class, ExpiredMessage.class};
        // The content nests an escaped JSON string with a trailing space and an escaped newline,
        // so the content must survive encoding and decoding unchanged, character for character.
        String content = "{\"customizeMessageType\":\"4\",\"custom_data\":\"{\\\"title\\\":\\\"血压 \\\\n\\\"}\"}";
        Set<String> tags = new HashSet<>();
        for (Class<?> t : types) {
            BaseCustomMessage m = (BaseCustomMessage) t.newInstance();
            m.setContent(content);
            // Decodes the encoded bytes through the class's byte[] constructor, and the content
            // must come back equal to what was set.
            BaseCustomMessage back = (BaseCustomMessage) t.getConstructor(byte[].class).newInstance((Object) m.encode());
            assertEquals(t.getSimpleName(), content, back.getContent());
            // Set.add returns false for a repeat, so each class's MessageTag value must differ
            // from all the others.
            assertTrue(tags.add(t.getAnnotation(MessageTag.class).value()));
        }
        // Bytes that are not JSON leave the content null instead of throwing.
        assertNull(new HealthDataMessage("not json".getBytes("UTF-8")).getContent());
    }

    /**
     * Tapping the assistant icon starts the conversation activity. It is built from the captured
     * intent.
     */
    private ConversationActivity openChat() {
        main.findViewById(R.id.iv_my_assistant).performClick();
        return Robolectric.buildActivity(ConversationActivity.class, TestBackend.nextStarted()).setup().get();
    }

    /**
     * Long-clicks the card (the row's last child), picks the option at the given index in the menu
     * that opens, and then idles so the delete or recall takes effect.
     */
    private static void longPress(ListView list, int row, int option) {
        ViewGroup r = (ViewGroup) list.getAdapter().getView(row, null, list);
        r.getChildAt(r.getChildCount() - 1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    /** Taps the card of row i; returns the Activity it starts, or null. */
    private static Intent tapCard(ListView list, int i) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
        row.getChildAt(row.getChildCount() - 1).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Searches only the direct children for a TextView with exactly this text. If none matches, it
     * throws, so a missing button fails the test by its label.
     */
    private static void click(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof TextView && text.equals(((TextView) g.getChildAt(i)).getText().toString())) {
                g.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * The row must hold a TextMessage. Any other content makes the cast throw.
     */
    private static String text(ListView list, int i) {
        return ((TextMessage) ((UIMessage) list.getAdapter().getItem(i)).getMessage().getContent()).getContent();
    }

    /**
     * Collects the text of every TextView under v, depth first, each followed by "|". A TextView
     * returns only its own text, so a group with TextViews "a" and "b" gives "a|b|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The conversation screen's message list (the stand-in builds its views in code). */
    private static ListView list(Activity a) {
        // Follows first children down from the content view until it reaches a ListView. A view
        // that is neither a ListView nor a ViewGroup on the way makes the cast throw.
        View v = a.findViewById(android.R.id.content);
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        return (ListView) v;
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as send callbacks, toasts and
        // activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
