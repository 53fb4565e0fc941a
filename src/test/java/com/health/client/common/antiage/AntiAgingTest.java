/*
 * Checks the anti-aging plan screens of the user app against a local BackendServer. setUp logs in
 * a VIP member with a questionnaire, records a disease in the archives and adds one plan. Tests
 * reach screens the way the app does: they click a view and build the next activity from the
 * intent it started. They wait on server replies with TestBackend.await and on view state with
 * until. staffStepsTo moves the plan through the staff workflow so that member-side views can be
 * checked at a given status. Messages the screens send are read back from the stored Rong
 * conversation with the family doctor.
 */
package com.health.client.common.antiage;

import static com.health.client.user.TestBackend.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.antiagingnew.AntiAgingDetailActivityNew;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.healthCare.HealthCareDetailActivity;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.GsonUtil;
import com.health.client.user.NoSdkSandbox;
import com.health.client.user.R;
import com.health.client.user.TestBackend;
import com.health.client.user.activity.MainActivity;
import com.health.client.user.activity.MyOrderActivity;
import com.health.client.user.activity.ResentConversationListActivity;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.custommessage.AntiagingMessage;
import com.health.client.user.im.custommessage.AntiagingProcessMessage;
import com.health.client.user.im.custommessage.HealthCareMessage;
import com.health.client.user.myHealth.AntiAgingProgramListActivity;
import com.health.client.user.myHealth.MyHealthActivity;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.view.ShareDialog;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingSummary;
import com.health.core.domain.antiAging.HealthCareItem;
import com.health.core.domain.archives.ArchivesInfo;
import com.health.core.domain.order.OrderInfo;
import com.health.core.domain.record.RecordSet;
import com.health.server.BackendServer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoSdkSandbox.class) // My Health's tabs are hosted Activities
public class AntiAgingTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private BackendServer server;
    /**
     * The engine's plan manager; after setUp its current plan data is the plan just added, whose
     * id the summary and edit tests send.
     */
    private AntiAgeMgr mgr;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Granted before any screen starts, so permission checks for these two pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        TestBackend.loginVipWithQuestionnaire(server, "13800000001");
        ArchivesInfo abnormal = new ArchivesInfo(); // the user's own diseases, which the plan's past history shows
        abnormal.setDiseaseSummary("高血压");
        // Saved and awaited before the plan is added, so the plan is created after the archives
        // hold this disease.
        BaseEngine.singleton().getHealthArchivesMgr().updateHealthArchivesExceptionEdit(abnormal);
        TestBackend.await(CommonAPI.API_HEALTH_ARCHIVES_ABNORMAL_UPDATE);
        mgr = BaseEngine.singleton().getAntiAgeMgr();
        // Adds a plan for the logged-in patient and waits for the reply, so every test starts with
        // this one plan.
        mgr.addAntiAgingProgram(BaseEngine.singleton().getBaseConfig().getPatientId());
        TestBackend.await("/anti/aging/plan/add");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listShowsPlansAndOpeningOneClearsTheRedDot() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView dot = main.findViewById(R.id.tv_assess_unread_count);
        // Polls until Main's assessment dot reads 1, since the unread count arrives
        // asynchronously.
        until(() -> "1".equals(dot.getText().toString()));
        main.findViewById(R.id.tv_assess).performClick();
        Intent next = TestBackend.nextStarted();
        // Clicking the assessment entry starts My Health, whose tab 3 carries the same unread
        // count in its custom view.
        MyHealthActivity health = Robolectric.buildActivity(MyHealthActivity.class, next).setup().get();
        TabLayout tabs = health.findViewById(R.id.tabs);
        TextView tabDot = tabs.getTabAt(3).getCustomView().findViewById(R.id.tv_count);
        assertEquals("1", tabDot.getText().toString());

        ((ViewPager) health.findViewById(R.id.vp_content)).setCurrentItem(3);
        // After the pager moves to tab 3, the hosted list activity is what AppManager reports as
        // current.
        Activity tab = AppManager.getInstance().currentActivity();
        assertTrue(tab instanceof AntiAgingProgramListActivity);
        ListView list = tab.findViewById(R.id.list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View card = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) card.findViewById(R.id.tv_health_program_title)).getText().toString().contains("("));
        int done = tab.getResources().getColor(R.color.antiaging_plan_finished); // progress: step 1 of 5
        assertEquals(done, ((TextView) card.findViewById(R.id.tv_process_one)).getCurrentTextColor());
        assertNotEquals(done, ((TextView) card.findViewById(R.id.tv_process_two)).getCurrentTextColor());
        assertEquals(View.GONE, card.findViewById(R.id.tv_next).getVisibility()); // status 1: nothing for the user to do
        // Opening the card starts the detail screen in query mode and clears the config's red-dot
        // list at once; the idle then lets both the main dot and the tab dot hide.
        card.findViewById(R.id.rl_health_program).performClick();
        next = TestBackend.nextStarted();
        assertEquals(AntiAgingDetailActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("query_anti_aging_plan", false));
        assertTrue(BaseEngine.singleton().getBaseConfig().getRedDotList().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.GONE, tabs.getTabAt(3).getCustomView().findViewById(R.id.tv_count).getVisibility());
    }

    @Test
    public void detailShowsEachSectionReadOnlyWithSeeDetails() throws Exception {
        AntiAgingSummary assessment = new AntiAgingSummary(); // the doctor's assessment of the past-history section
        assessment.setPlanId(mgr.getAntiAgingInfoData().getId());
        assessment.setMenuId("101");
        assessment.setSummary("按时复查");
        // Stores the summary for menu 101 of this plan before the detail loads, so the assess item
        // has text to show.
        mgr.updateAntiAgingProgram(assessment);
        TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_SUMMARY_UPDATE);
        ListView list = detail().findViewById(R.id.list);

        // Each section opens from a different view of its detail item and must land on its own
        // edit activity, read-only with the given row count.
        openSection(itemOfType(list, AntiAgingDetailActivityNew.TYPE_DISEASE_PROBLEM).findViewById(R.id.tv_disease_status_content),
                AntiAgingHealthStatusEditActivity.class, 2); // the archives: questionnaire, then the user's edit
        openSection(itemOfType(list, AntiAgingDetailActivityNew.TYPE_MENSES).findViewById(R.id.ll_content_layout),
                AntiAgingMensesEditActivity.class, 1);
        openSection(itemOfType(list, AntiAgingDetailActivityNew.TYPE_PERI).findViewById(R.id.tv_type_item_name),
                AntiAgingPerimenopauseEditActivity.class, 4); // two symptom groups, each title and records

        // The assess item opens the see-details screen, which must show the summary stored above.
        itemOfType(list, AntiAgingDetailActivityNew.TYPE_ASSESS).findViewById(R.id.rl_content).performClick();
        TextView shown = Robolectric.buildActivity(AntiAgingSeeDetailsActivity.class, TestBackend.nextStarted()).setup().get()
                .findViewById(R.id.tv_show_content);
        assertEquals("按时复查", shown.getText().toString());
        // The special-service item's click passes that item's summary in the Summary extra; the
        // test only reads the started intent.
        itemOfType(list, AntiAgingDetailActivityNew.TYPE_SERVICE_SPECIAL).findViewById(R.id.rl_content_layout).performClick();
        assertEquals("空腹抽血", TestBackend.nextStarted().getStringExtra("Summary"));
    }

    @Test
    public void aSummaryEditClosesOnlyOnceTheServerHasSavedIt() {
        // The same edit screen is opened twice, first for a plan id the server lacks and then for
        // the real plan, so whether it closes is shown to follow the server's answer.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AntiAgingMensesEditActivity.class)
                .putExtra("extra_plan_id", "0").putExtra("extra_menu_id", "202");
        Activity edit = Robolectric.buildActivity(AntiAgingMensesEditActivity.class, in).setup().get();
        ((ViewGroup) edit.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        assertNotEquals(0, TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_SUMMARY_UPDATE).arg1); // no such plan
        assertFalse(edit.isFinishing());

        in.putExtra("extra_plan_id", mgr.getAntiAgingInfoData().getId());
        edit = Robolectric.buildActivity(AntiAgingMensesEditActivity.class, in).setup().get();
        ((ViewGroup) edit.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        assertEquals(0, TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_SUMMARY_UPDATE).arg1);
        // With the real id the reply is 0, and only then does the screen finish with RESULT_OK.
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void theMensesSectionShowsTheMemberMenstrualData() throws Exception {
        // Logs in as a second member; the questionnaire gives a period length of 5 and a longest
        // cycle of 30.
        TestBackend.loginVipWithQuestionnaire(server, "13800000002"); // a member with her menstrual history and a period
        TestBackend.submitQuestionnaire(server, "{\"menstrual.throughDays\":\"5\",\"menstrual.menstrualMaxCycle\":\"30\"}");
        // Stores a Menses record with one code and result 6 before the plan is added, so the
        // plan's menses section can list it.
        PTEngine.singleton().getRecordMgr().requestAddRecord(GsonUtil.createGson().fromJson("{\"type\":\"Menses\","
                + "\"happenTime\":\"2024-03-01 08:00:00\",\"list\":[{\"code\":\"120010101\",\"result\":\"6\"}]}", RecordSet.class));
        TestBackend.await("/record/set/add");
        // A new plan for this member, who then has exactly one card, as detail() requires.
        mgr.addAntiAgingProgram(BaseEngine.singleton().getBaseConfig().getPatientId());
        TestBackend.await("/anti/aging/plan/add");
        ListView items = detail().findViewById(R.id.list);
        View history = itemOfType(items, AntiAgingDetailActivityNew.TYPE_MENSES); // 202: the history, then the records
        // The history item shows the questionnaire values with their unit text, while the record
        // item shows the stored result unchanged.
        assertEquals("5 天", ((TextView) history.findViewById(R.id.tv_menses_day)).getText().toString());
        assertEquals("最长 30 天", ((TextView) history.findViewById(R.id.tv_menses_item_value1)).getText().toString());
        View record = itemOfType(items, AntiAgingDetailActivityNew.TYPE_LIST_RECORD);
        assertEquals("6", ((TextView) record.findViewById(R.id.tv_value1)).getText().toString());
    }

    @Test
    public void confirmingAtTheUserStepLeadsToMyOrdersToPay() throws Exception {
        // Runs every staff step, leaving the plan at the status where the member confirms.
        staffStepsTo(6);
        // Main is built so the engine learns the family doctor, whose IM id the confirmation goes
        // to; the test waits until the doctor is known.
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> PTEngine.singleton().getDoctorMgr().getImDoctorInfo() != null);
        AntiAgingDetailActivityNew d = detail();
        TextView confirm = d.findViewById(R.id.tv_text);
        // At this status the detail's bottom text is the confirm label.
        assertEquals(d.getString(R.string.str_confirm), confirm.getText().toString());
        // Confirm asks first; accepting sends the execute submission, which is awaited before the
        // looper runs its replies.
        confirm.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_EXECUTE_SUBMIT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isFinishing()); // Main closes the detail and tells the family doctor
        String doctor = PTEngine.singleton().getDoctorMgr().getImDoctorInfo().getImUserId();
        // The last message stored in the private conversation with the doctor must be the
        // plan-process card.
        List<io.rong.imlib.model.Message> sent = RongIMClient.getInstance().getStoredMessages(Conversation.ConversationType.PRIVATE, doctor);
        assertTrue(sent.get(sent.size() - 1).getContent() instanceof AntiagingProcessMessage);

        // Cleared so that nextStarted returns the activity the second dialog starts, not one left
        // over from earlier.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Main's receiver starts My Orders from its onReceive context: on a device the registering Activity,
        // under Robolectric a ContextImpl, whose new-task check only an O-era target skips
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 27;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog shown after submission starts My Orders.
        Intent next = TestBackend.nextStarted();
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        ListView orders = Robolectric.buildActivity(MyOrderActivity.class, next).setup().get().findViewById(R.id.list);
        until(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        // The first order in the engine, loaded by My Orders, is checked; the amount uses a 0.001
        // tolerance because it is a floating-point value.
        OrderInfo order = PTEngine.singleton().getOrderMgr().getOrderList().get(0); // the plan's services, to pay
        assertEquals(1, order.getStatus());
        assertEquals(300, order.getGoodsAmount(), 0.001);
        // Reloading the plan list from the server shows the plan moved on to status 7 after
        // confirmation.
        mgr.requestAntiAgingProgramList("");
        TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_SHOW);
        assertEquals("7", mgr.getPlanListCacheData().get(0).getStatus());
    }

    @Test
    public void sharingASectionSendsItIntoTheChosenConversation() throws Exception {
        // Main is built and awaited so the family doctor is known before sharing.
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> PTEngine.singleton().getDoctorMgr().getImDoctorInfo() != null);
        ListView items = detail().findViewById(R.id.list);
        // The share link on the sub-title item starts the conversation picker.
        itemOfType(items, AntiAgingDetailActivityNew.TYPE_SUB_TITLE).findViewById(R.id.tv_share).performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(ResentConversationListActivity.class.getName(), next.getComponent().getClassName());
        ListView chats = Robolectric.buildActivity(ResentConversationListActivity.class, next).setup().get().findViewById(R.id.list);
        until(() -> chats.getAdapter() != null && chats.getAdapter().getCount() == 2); // heading, the family doctor
        // Position 1 is the doctor's row after the heading, and clicking it opens the share
        // dialog.
        chats.performItemClick(null, 1, 1);
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.et_message)).setText("请看看");
        // Sending posts the section card and then the typed note, so the note is last and the card
        // next to last.
        share.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String doctor = PTEngine.singleton().getDoctorMgr().getImDoctorInfo().getImUserId();
        List<io.rong.imlib.model.Message> sent = RongIMClient.getInstance().getStoredMessages(Conversation.ConversationType.PRIVATE, doctor);
        assertTrue(sent.get(sent.size() - 2).getContent() instanceof AntiagingMessage);
        assertEquals("请看看", ((TextMessage) sent.get(sent.size() - 1).getContent()).getContent());
    }

    @Test
    public void dailyCarePlanShowsItsMenuNodesAndItems() throws Exception {
        HealthCareItem advice = new HealthCareItem(); // the doctor's daily-care advice for one node
        advice.setCareId("1");
        advice.setMenuId("4011");
        advice.setContent("少盐少油");
        // Saved and awaited before the detail loads, so node 4011 carries this advice text.
        mgr.updateAntiAgingProgramHealthCare(advice);
        TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_HEALTH_CARE_UPDATE);
        ListView items = detail().findViewById(R.id.list);
        // The base-service item opens the daily-care screen, which loads its node list and menu
        // list separately.
        itemOfType(items, AntiAgingDetailActivityNew.TYPE_SERVICE_BASE).findViewById(R.id.tv_disease_status_content).performClick();
        HealthCareDetailActivity care = Robolectric.buildActivity(HealthCareDetailActivity.class, TestBackend.nextStarted()).setup().get();
        ListView nodes = care.findViewById(R.id.list);
        ListView menu = care.findViewById(R.id.lv_title);
        until(() -> nodes.getAdapter() != null && nodes.getAdapter().getCount() == 4); // heading; 4011 and its text; 4012
        // Position 2 is the advice row under node 4011, after the heading and the node itself.
        assertEquals("少盐少油", ((TextView) nodes.getAdapter().getView(2, null, nodes).findViewById(R.id.tv_text)).getText().toString());
        assertEquals(8, menu.getAdapter().getCount()); // each top-level entry once, then its sub-entries

        TextView title = care.findViewById(R.id.tv_title_one);
        menu.performItemClick(null, 3, 3); // 运动保健: its two nodes, no advice yet
        // Both the node list and the title change after the click, so the test waits for 3 rows
        // and for the title suffix of the chosen entry.
        until(() -> nodes.getAdapter().getCount() == 3 && title.getText().toString().endsWith("-运动保健"));
        menu.performItemClick(null, 1, 1); // 膳食建议, a second-level entry: the node and its advice
        until(() -> title.getText().toString().endsWith("-膳食建议"));
        // The second-level entry shows its node and advice after the heading: 3 rows, with the
        // advice again at position 2.
        assertEquals(3, nodes.getAdapter().getCount());
        assertEquals("少盐少油", ((TextView) nodes.getAdapter().getView(2, null, nodes).findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void theDailyCarePlanIsSentToTheHealthManager() throws Exception {
        // Main is built and awaited so the family doctor's IM id is known before sharing.
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> PTEngine.singleton().getDoctorMgr().getImDoctorInfo() != null);
        itemOfType(detail().findViewById(R.id.list), AntiAgingDetailActivityNew.TYPE_SERVICE_BASE)
                .findViewById(R.id.tv_disease_status_content).performClick();
        HealthCareDetailActivity care = Robolectric.buildActivity(HealthCareDetailActivity.class, TestBackend.nextStarted()).setup().get();
        ListView nodes = care.findViewById(R.id.list);
        until(() -> nodes.getAdapter() != null && nodes.getAdapter().getCount() > 1);
        // Share asks for confirmation, and accepting sends the daily-care card to the doctor's
        // conversation.
        care.findViewById(R.id.tv_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String doctor = PTEngine.singleton().getDoctorMgr().getImDoctorInfo().getImUserId();
        List<io.rong.imlib.model.Message> sent = RongIMClient.getInstance().getStoredMessages(Conversation.ConversationType.PRIVATE, doctor);
        HealthCareMessage card = (HealthCareMessage) sent.get(sent.size() - 1).getContent();
        // The card must have reached SENT status, and its content, parsed back into an item
        // through CustomMessageUtil, must carry the expected title.
        assertEquals(io.rong.imlib.model.Message.SentStatus.SENT, sent.get(sent.size() - 1).getSentStatus());
        assertEquals("饮食保健", ((com.health.client.common.item.HealthCareItem) new CustomMessageUtil()
                .getBaseItemFromContent(card.getContent())).title); // the card's title in the manager's chat
    }

    @Test
    public void staffStepsStayHiddenFromTheMember() throws Exception {
        staffStepsTo(4); // the expert's final review is pending
        Robolectric.buildActivity(MainActivity.class).setup(); // stores the family doctor, whose review flag J2 reads
        until(() -> PTEngine.singleton().getDoctorMgr().getDoctorInfo() != null);
        AntiAgingDetailActivityNew d = detail();
        assertEquals("", ((TextView) d.findViewById(R.id.tv_text)).getText().toString()); // no review
        ListView items = d.findViewById(R.id.list);
        // The sub-title's revise link stays hidden, as does the one on the daily-care screen
        // checked below.
        assertEquals(View.GONE, itemOfType(items, AntiAgingDetailActivityNew.TYPE_SUB_TITLE).findViewById(R.id.tv_revise).getVisibility());
        itemOfType(items, AntiAgingDetailActivityNew.TYPE_SERVICE_BASE).findViewById(R.id.tv_disease_status_content).performClick();
        HealthCareDetailActivity care = Robolectric.buildActivity(HealthCareDetailActivity.class, TestBackend.nextStarted()).setup().get();
        ListView nodes = care.findViewById(R.id.list);
        until(() -> nodes.getAdapter() != null && nodes.getAdapter().getCount() > 1);
        // Lets delayed work on the daily-care screen run before the revise link is checked, so a
        // late show would be caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, care.findViewById(R.id.tv_revise).getVisibility());
    }

    @Test
    public void listCardButtonsFollowStatusAndClientType() {
        // A bare Activity is enough to inflate list cards; these checks need no server data.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // status, then the card's action and state texts this app (client type 3) shows; 0 = hidden
        int[][] rules = {{1, 0, 0}, {2, 0, R.string.str_anti_process_two_describe}, {3, 0, 0}, {4, 0, 0}, {5, 0, 0},
                {6, R.string.str_anti_process_four, 0}, {7, 0, 0}};
        // Each status gets a freshly built card. Both views are checked against the row: 0 means
        // GONE, and any other value means visible with that string.
        for (int[] rule : rules) {
            View card = card(screen, rule[0]);
            shows(card.findViewById(R.id.tv_next), rule[1]);
            shows(card.findViewById(R.id.tv_status), rule[2]);
        }
        BaseConfig.APP_CLIENT_TYPE = 2; // the assistant app offers the staff step the member never sees
        // APP_CLIENT_TYPE is a static field shared across the run, so it is put back to 3 in
        // finally even when the assertion fails.
        try {
            shows(card(screen, 1).findViewById(R.id.tv_next), R.string.str_anti_process_one_button);
        } finally {
            BaseConfig.APP_CLIENT_TYPE = 3;
        }
        card(screen, 6).findViewById(R.id.tv_next).performClick(); // confirm asks first
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.str_sure_anti), shadowOf(ask).getMessage().toString());
        // Cancelling dismisses the question without acting; the card's change listener is a no-op
        // here anyway.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /**
     * Builds a list card for a plan with only a status and a creation time, as a data item at
     * position 0. The no-op change listener lets its buttons be clicked without side effects.
     */
    private static View card(Activity screen, int status) {
        AntiAgingInfo plan = new AntiAgingInfo();
        plan.setStatus(String.valueOf(status));
        plan.setCreatedTime("2024-03-01 09:00:00");
        AntiAgingInfoListItemView card = (AntiAgingInfoListItemView) LayoutInflater.from(screen).inflate(R.layout.anti_age_plan_list_item, null);
        card.setInfo(new AntiAgingInfoListItem(plan, AntiAgingProgramListActivity.TYPE_DATA, 0), "");
        card.setOnChangeListener(p -> { }, 0);
        return card;
    }

    /**
     * A text of 0 expects GONE; any other id expects VISIBLE and that string's exact text.
     */
    private static void shows(View v, int text) {
        assertEquals(text == 0 ? View.GONE : View.VISIBLE, v.getVisibility());
        if (text != 0) assertEquals(v.getContext().getString(text), ((TextView) v).getText().toString());
    }

    /** The staff's side of the workflow: advice, check, expert review, submission to the member (status 6). */
    private void staffStepsTo(int status) {
        // Each request is awaited before the next, so the steps reach the server in workflow
        // order. A status of 4 stops after the check step, while any other value runs all four
        // steps.
        AntiAgingInfo plan = mgr.getAntiAgingInfoData();
        mgr.requestAntiAgingPlanAdviceSubmit(plan);
        TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_ADVICE_SUBMIT);
        mgr.requestAntiAgingPlanCheckSubmit(plan);
        TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_CHECK_SUBMIT);
        if (status == 4) return;
        mgr.requestAntiAgingPlanReviewPass(plan);
        TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_REVIEW_PASS);
        mgr.requestAntiAgingPlanAgreeSubmit(plan);
        TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_AGREE_SUBMIT);
    }

    /** The detail screen as the programme card opens it, once its plan has arrived. */
    private AntiAgingDetailActivityNew detail() throws Exception {
        AntiAgingProgramListActivity tab = Robolectric.buildActivity(AntiAgingProgramListActivity.class).setup().get();
        tab.init(); // as My Health does when its tab is shown
        ListView list = tab.findViewById(R.id.list);
        // Waits for exactly one card, so the member must have one plan; clicking that card starts
        // the detail, which is built from the started intent.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_health_program).performClick();
        AntiAgingDetailActivityNew d = Robolectric.buildActivity(AntiAgingDetailActivityNew.class, TestBackend.nextStarted()).setup().get();
        ListView items = d.findViewById(R.id.list);
        // Returns only once the detail list has items, that is, after the plan's reply has been
        // applied.
        until(() -> items.getAdapter() != null && items.getAdapter().getCount() > 0);
        return d;
    }

    /** Opens a programme section from its link, read-only with its rows, then leaves it. */
    private static void openSection(View link, Class<? extends Activity> screen, int rows) throws Exception {
        // Checks that the click started exactly the expected section screen before building it.
        link.performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, next).setup();
        ListView list = c.get().findViewById(R.id.listView);
        // Waits for the exact row count, so a section with a different count makes until fail.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        assertEquals(0, list.getFooterViewsCount()); // no summary editor, no Save
        // Destroyed so the section does not stay alive behind the next one opened.
        c.destroy();
    }

    private static View itemOfType(ListView list, int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) { // laid out in the list, as the user sees it
                // Selecting brings the item into the laid-out window, and the short idle lets
                // layout run so its child view exists.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Children are indexed from the first visible position, so the adapter position is
                // shifted by it.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // Reached when no item of that view type is in the adapter.
        throw new AssertionError("no item of type " + type);
    }
}
