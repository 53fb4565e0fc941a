/*
 * Tests of the start-up path, each against a fresh BackendServer. It runs from the manifest's
 * launcher Intent through the guide or update dialog to login, and on to the VIP purchase, the
 * trial, the questionnaire and card activation. The Launcher chooses the guide by comparing the
 * package's version name with the one saved in shared preferences, which setVersion and guideSeen
 * control. Login, payment and activation results pass between screens through the BaseEngine and
 * PTEngine singletons, so tests read their config and managers directly. Each screen is built from
 * the Intent the previous one started, taken with TestBackend.nextStarted.
 */
package com.health.client.user.activity;

import static com.health.client.user.TestBackend.text;
import static com.health.client.user.TestBackend.toast;
import static com.health.client.user.TestBackend.type;
import static com.health.client.user.TestBackend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.health.client.common.CountryListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.ShaUtil;
import com.health.client.common.utils.Utils;
import com.health.client.user.R;
import com.health.client.user.TestBackend;
import com.health.client.user.WebActivity;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.QuestionBackDialog;
import com.health.core.domain.order.OrderInfo;
import com.health.server.BackendServer;
import com.health.user.domain.order.OrderSignRes;
import com.health.user.domain.vip.VipOptionInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.time.Duration;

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

/** Start, guide, login, VIP onboarding and the questionnaire, from the launcher against the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Started in setUp and stopped in tearDown for each test.
     */
    private BackendServer server;
    /**
     * Used for resources, the package manager, shared preferences and the Activity started next.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartOfAVersionShowsTheGuideThenLogin() {
        // The manifest's launcher Intent must resolve to Launcher, so start() exercises the real
        // entry point.
        assertEquals(Launcher.class.getName(), launcherIntent().getComponent().getClassName());
        Intent next = start();
        // The device token is obtained during launch, before the first screen is chosen.
        assertTrue("device token", BaseEngine.singleton().isAuth());
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // Clicking the view on the guide's third page leads to login.
        Robolectric.buildActivity(GuideActivity.class, next).setup().get().findViewById(R.id.rl_guide_three).performClick();
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());

        // The guide saved the current version, so a second start goes straight to login; changing
        // the version name brings the guide back.
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName()); // same version: no guide
        setVersion("1.1");
        assertEquals(GuideActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void anUpdateAnswerShowsTheDialogForcedBelowTheMinimum() {
        // 0.9 gets the optional dialog and 0.4 the forced one, so the server's minimum lies
        // between them.
        setVersion("0.9");
        // Must follow setVersion, because it saves whatever version is current, which keeps the
        // guide away.
        guideSeen();
        ActivityController<Launcher> launcher = launchToUpdateDialog();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_title), shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // later
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        // The first Launcher is torn down before the second run.
        launcher.pause().stop().destroy();

        setVersion("0.4");
        guideSeen();
        launchToUpdateDialog();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The forced dialog has no "later" button.
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Five seconds pass with nothing started, so the forced dialog holds the app on the
        // Launcher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginChecksAndAWrongCode() {
        LoginActivity login = toLogin();
        // Logging in with an empty phone asks for a number.
        click(login, R.id.loginTv);
        assertEquals(app.getString(R.string.str_input_phone_tip), toast());
        type(login, R.id.user_edittext, "12345678901"); // outside China's format, let through under the +1 zone
        click(login, R.id.loginTv);
        // With a number given, the next missing input is the code.
        assertEquals(app.getString(R.string.str_input_check_code_tip), toast());
        type(login, R.id.user_edittext, "13800138000");
        click(login, R.id.loginTv);
        assertEquals(app.getString(R.string.str_input_check_code_tip), toast());

        // China picked in the country list: its numbers are checked before a code is sent
        click(login, R.id.rl_chose_country);
        // The country row opens the country list for a result.
        Intent pick = TestBackend.nextStarted();
        CountryListActivity countries = Robolectric.buildActivity(CountryListActivity.class, pick).setup().get();
        type(countries, R.id.et_country_search, "CN");
        ListView list = countries.findViewById(R.id.country_list);
        // Position 0 is the first country left after filtering by "CN".
        list.performItemClick(null, 0, 0);
        // Handing the list's result back to login sets the zone, shown as "+86".
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("+86", text(login, R.id.tv_chose_country_num));
        type(login, R.id.user_edittext, "12345678901");
        // With the China zone, an invalid number is refused both when asking for a code and when
        // logging in.
        click(login, R.id.click_identifying_code_Tv);
        assertEquals(app.getString(R.string.str_invalid_phone), toast());
        click(login, R.id.loginTv);
        assertEquals(app.getString(R.string.str_invalid_phone), toast());

        type(login, R.id.user_edittext, "13800138000");
        click(login, R.id.click_identifying_code_Tv);
        // The code is read from the server's record of what it sent to that number.
        String code = TestBackend.smsCode(server, "13800138000");
        // Adding one modulo 10000 and padding to four digits always gives a different code, for
        // example "1234" becomes "1235" and "9999" becomes "0000".
        type(login, R.id.identifying_code_edittext, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(login, R.id.loginTv);
        TestBackend.await("/account/login");
        assertEquals(app.getString(R.string.checkcode_fail), toast());
    }

    @Test
    public void aNewUserIsLedToBecomeOfficialVipWhoseChecksHold() {
        Intent next = logIn(toLogin(), "13800138001");
        // A new user with no grade lands on the VIP purchase screen.
        assertEquals(BecomeOfficialVipActivity.class.getName(), next.getComponent().getClassName());
        BecomeOfficialVipActivity vip = Robolectric.buildActivity(BecomeOfficialVipActivity.class, next).setup().get();
        click(vip, R.id.btn_pay_button);
        // Paying before ticking the agreement shows the service dialog; dialogMessage closes it.
        assertEquals(app.getString(R.string.str_sure_service), dialogMessage());
        click(vip, R.id.iv_checked);
        click(vip, R.id.btn_pay_button);
        // With the agreement ticked but no payment method, the method dialog appears and nothing
        // is started.
        assertEquals(app.getString(R.string.str_pay_method), dialogMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
        // a user with no grade is offered the first one; leaving the cashier unpaid keeps the paywall
        until(() -> text(vip, R.id.tv_pay_money).equals("￥980"));
        // The privileges page is loaded for the offered grade's id, 1.
        assertEquals(Constant.PRIVILEGES_URL + "?vipId=1", shadowOf((WebView) vip.findViewById(R.id.webview)).getLastLoadedUrl());
        click(vip, R.id.rb_alipay);
        click(vip, R.id.btn_pay_button);
        TestBackend.await("/vip/order/info/commit");
        // No payment was confirmed to PayTask, so the commit reaches the server but the payment
        // fails.
        until(() -> app.getString(R.string.str_pay_fail).equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Listing orders shows that the unpaid commit left one order for the offered grade, still
        // pending.
        PTEngine.singleton().getOrderMgr().requestOrderShow("0");
        TestBackend.await("/order/show");
        OrderInfo order = PTEngine.singleton().getOrderMgr().getOrderList().get(0);
        assertEquals("银卡会员", order.getOrderGoodsList().get(0).getName());
        assertEquals(1, order.getStatus()); // pending
    }

    @Test
    public void aNewUserPaysForTheOfferedGradeFillsTheQuestionnaireAndIsLetIn() throws Exception {
        Intent next = logIn(toLogin(), "13800138005");
        // the payment provider notifies the server of the paid order before the app reports it
        BaseEngine.singleton().getMsgLooper().registerMsgReceiver("/vip/order/info/commit",
                msg -> assertTrue(server.markOrderPaid(((OrderSignRes) msg.obj).getOrderId())));
        // The receiver above marks the order paid on the server as soon as the commit answer
        // arrives; this call makes the next payment succeed.
        PayTask.confirmNextPayment();
        BecomeOfficialVipActivity vip = Robolectric.buildActivity(BecomeOfficialVipActivity.class, next).setup().get();
        until(() -> text(vip, R.id.tv_pay_money).equals("￥980"));
        click(vip, R.id.iv_checked);
        click(vip, R.id.rb_alipay);
        click(vip, R.id.btn_pay_button);
        next = TestBackend.nextStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The become_vip extra tells Welcome that the user has just bought a grade.
        assertTrue(next.getBooleanExtra("become_vip", false));
        // the member's info, asked for on payment, comes back before Welcome opens
        until(() -> BaseEngine.singleton().getBaseConfig().getPatientInfo().getVipInfo() != null);
        // Welcome is built only after the member info has arrived, because it needs it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // the grade bought is shown, the trial's offer (loaded all the same) is not
        until(() -> ("30" + app.getString(R.string.str_day)).equals(text(welcome, R.id.tv_use_time_value)));
        // The bought grade's name is shown.
        assertEquals("银卡会员", text(welcome, R.id.tv_vip_name));
        assertTrue(welcome.findViewById(R.id.tv_vip_name).isShown());
        assertTrue(welcome.findViewById(R.id.btn_use).isShown());
        // The trial's views stay hidden even though its offer has loaded.
        for (int id : new int[] {R.id.tv_level_value, R.id.tv_use_time_value, R.id.tv_health_manager_select, R.id.tv_desc}) {
            assertFalse(welcome.findViewById(id).isShown());
        }
        click(welcome, R.id.btn_use);
        next = TestBackend.nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The page is handed the server's answer to the questionnaire submission, as the real page
        // would pass it on.
        TestBackend.submitres(Robolectric.buildActivity(WebActivity.class, next).setup().get(),
                TestBackend.submitQuestionnaire(server, "{\"user.name\":\"王芳\"}"));
        next = TestBackend.nextStarted();
        // Filling in the questionnaire lets the user into Main.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The drawer's VIP entry opens MyVipActivity.
        main.findViewById(R.id.view_myvip).performClick();
        MyVipActivity my = Robolectric.buildActivity(MyVipActivity.class, TestBackend.nextStarted()).setup().get();
        until(() -> text(my, R.id.tv_myvip_level_value).equals("银卡会员"));
        // The expiry date is 365 days from now, formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365 * 86400000L)),
                text(my, R.id.tv_deadtime_value));
        String page = shadowOf((WebView) my.findViewById(R.id.webview)).getLastLoadedUrl();
        // The privileges page is served by the local server and must contain the expected text.
        assertTrue(page, page.startsWith("http://127.0.0.1:" + server.getPort() + "/health/vip/privileges.html"));
        assertTrue(TestBackend.page(page).contains("健康档案管理"));
    }

    @Test
    public void theTrialWithAChosenHealthManager() {
        // Signs in through the backend directly, so FirstLoginActivity can be built without going
        // through login.
        TestBackend.login(server, "13800138002");
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class,
                new Intent(app, FirstLoginActivity.class)).setup().get();
        // The trial button opens Welcome for the trial.
        click(first, R.id.btn_first_login_trial);
        Intent next = TestBackend.nextStarted();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        until(() -> ("30" + app.getString(R.string.str_day)).equals(text(welcome, R.id.tv_use_time_value)));
        assertTrue(welcome.findViewById(R.id.tv_use_time_value).isShown() && welcome.findViewById(R.id.tv_desc).isShown());
        // The trial shows its duration and description but no grade name.
        assertFalse(welcome.findViewById(R.id.tv_vip_name).isShown());
        click(welcome, R.id.btn_use);
        // Using the trial before choosing a health manager asks for a choice.
        assertEquals(app.getString(R.string.str_please_choice), dialogMessage());

        click(welcome, R.id.tv_health_manager_select);
        Intent pick = TestBackend.nextStarted();
        DoctorListActivity doctors = Robolectric.buildActivity(DoctorListActivity.class, pick).setup().get();
        ListView list = doctors.findViewById(R.id.list);
        // The list must hold at least one row beyond its headers before an item can be clicked.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Headers take the first positions, so this clicks the first doctor.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(doctors.isFinishing());
        // Picking a doctor finishes the list with a result, and handing that result to Welcome
        // fills in the manager's name.
        shadowOf(welcome).receiveResult(pick, Activity.RESULT_OK, shadowOf(doctors).getResultIntent());
        assertEquals("李静", text(welcome, R.id.tv_health_manager_value));

        click(welcome, R.id.btn_use);
        assertEquals(app.getString(R.string.sure_to_page), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The confirmation dialog's positive button sends the activation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await("/vip/experience/activate");
        next = TestBackend.nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The questionnaire page is opened with web_type 2 and type 1.
        assertEquals(2, next.getIntExtra("web_type", 0));
        assertEquals(1, next.getIntExtra("type", 0));
        // the server granted the trial with that manager, once
        PTEngine.singleton().getUserMgr().getUserInfo();
        // Refreshing the user info confirms that the server stored the chosen manager.
        TestBackend.await("/user/info/get");
        assertEquals("李静", BaseEngine.singleton().getBaseConfig().getPatientInfo().getDoctorName());
        PTEngine.singleton().getVipOrderMgr().commitVipActivateExperience(new VipOptionInfo());
        // A second activation for the same user is refused with error code E00010.
        assertEquals("E00010", TestBackend.await("/vip/experience/activate").getData().getString("error_code"));
    }

    @Test
    public void aVipWithoutTheQuestionnaireFillsItAndIsLetIn() throws Exception {
        TestBackend.login(server, "13800138003");
        // Activating the trial through the engine makes this user a VIP who hasn't filled in the
        // questionnaire yet.
        PTEngine.singleton().getVipOrderMgr().commitVipActivateExperience(new VipOptionInfo());
        TestBackend.await("/vip/experience/activate");

        Intent next = logIn(toLogin(), "13800138003");
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // Login goes straight to the questionnaire page, with its query parameter appended to
        // HEALTH_PAGE_URL.
        assertTrue(next.getStringExtra("web_url").startsWith(Constant.HEALTH_PAGE_URL + "?eslupnek="));
        // canLogin stays false until the questionnaire has been submitted.
        assertFalse(PTEngine.singleton().getConfig().canLogin());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();

        web.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // no skipping
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuestionBackDialog);
        // Choosing to continue in the back dialog keeps the questionnaire open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_question_continue).performClick();
        assertFalse(web.isFinishing());
        // A submission answer with a failure status shows the failure toast and lets no one in.
        TestBackend.submitres(web, "{\"status\":\"E00002\",\"descr\":\"invalid\"}");
        assertEquals(app.getString(R.string.str_survery_sbumit_fail), toast());
        TestBackend.submitres(web, TestBackend.submitQuestionnaire(server, "{\"user.name\":\"李梅\"}")); // what the page hands on from the server
        next = TestBackend.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Main is told that the page is done through the PAGE_DONE extra.
        assertTrue(next.getBooleanExtra(Constant.PAGE_DONE, false));
        assertTrue(PTEngine.singleton().getConfig().canLogin());
        // With canLogin now set, the next launch goes straight to Main.
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName()); // the next start
    }

    @Test
    public void anExpiringVipActivatesACard() throws Exception {
        // The card is stored with the SHA-1 of its password and grade 2, which the activation
        // below must grant.
        server.addVipCard("100000001", ShaUtil.eccryptSHA1("123456"), 2, 365);
        TestBackend.loginVipWithQuestionnaire(server, "13800138004");
        ToBeVipActivity toBe = Robolectric.buildActivity(ToBeVipActivity.class,
                new Intent(app, ToBeVipActivity.class).putExtra("type", 1)).setup().get(); // push 11, as Main opens it
        assertEquals(app.getString(R.string.str_vip_end_to_be_vip_soon), text(toBe, R.id.tv_notice));
        click(toBe, R.id.btn_become_vip);
        // Either button leads on: the purchase screen, or the card screen checked next.
        assertEquals(BecomeOfficialVipActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        click(toBe, R.id.btn_vip_card);
        Intent next = TestBackend.nextStarted();

        VipCardLoginActivity card = Robolectric.buildActivity(VipCardLoginActivity.class, next).setup().get();
        click(card, R.id.btn_active);
        // An empty card number is refused before anything is sent; then an empty password.
        assertEquals(app.getString(R.string.str_vip_card_number_input), toast());
        type(card, R.id.et_card_number_value, "100000001");
        click(card, R.id.btn_active);
        assertEquals(app.getString(R.string.str_vip_card_pwd_input), toast());
        type(card, R.id.et_card_pwd_value, "654321");
        click(card, R.id.btn_active);
        TestBackend.await("/vip/card/activate");
        // A wrong password reaches the server and fails.
        assertEquals(app.getString(R.string.str_active_fail), toast());
        type(card, R.id.et_card_pwd_value, "123456");
        click(card, R.id.btn_active);
        TestBackend.await("/vip/card/activate");
        assertEquals(app.getString(R.string.str_active_success), toast());
        until(card::isFinishing);
        // Success finishes the card screen with RESULT_OK and updates the member's grade.
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals(2, BaseEngine.singleton().getBaseConfig().getPatientInfo().getVipInfo().getGradeId());

        // A fresh card screen from the same Intent tries the now used card again.
        card = Robolectric.buildActivity(VipCardLoginActivity.class, next).setup().get();
        type(card, R.id.et_card_number_value, "100000001");
        type(card, R.id.et_card_pwd_value, "123456");
        click(card, R.id.btn_active);
        TestBackend.await("/vip/card/activate");
        assertEquals(app.getString(R.string.str_have_used_fail), toast());
    }

    // ---- helpers ----

    private void setVersion(String versionName) {
        // Changes the versionName in Robolectric's package manager, which the Launcher compares
        // with the saved one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    /** What the Launcher saves after showing the guide for this version. */
    private void guideSeen() {
        // commit() writes synchronously, so the Launcher built next sees the saved version.
        app.getSharedPreferences(Constant.APP_VERSION, Context.MODE_PRIVATE).edit()
                .putString(Constant.SAVED_APP_VERSION, Utils.getVersion(app)).commit();
    }

    /** The manifest's launcher Intent, as the home screen starts the app. */
    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the app; returns the screen the Launcher leads to (the finished Launcher is destroyed). */
    private Intent start() {
        // setup() runs the Launcher far enough to start its next screen, whose Intent is taken
        // before the Launcher is destroyed.
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class, launcherIntent()).setup();
        Intent next = TestBackend.nextStarted();
        launcher.pause().stop().destroy();
        return next;
    }

    /** The Launcher up to the update dialog its version check's answer shows (after the device token and the splash). */
    private ActivityController<Launcher> launchToUpdateDialog() {
        // The latest dialog may be one left from an earlier launch, so the wait below looks for a
        // different one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class, launcherIntent()).setup();
        until(() -> BaseEngine.singleton().isAuth());
        // Advancing the main looper's clock by the Launcher's minimum display time lets the splash
        // delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launcher.LAUNCHER_MIN_TIME));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return launcher;
    }

    private LoginActivity toLogin() {
        // Saving the current version first makes the Launcher skip the guide.
        guideSeen();
        Intent next = start();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Phone, "get code", the code the server sent, log in; returns the screen Login leads to. */
    private Intent logIn(LoginActivity login, String phone) {
        type(login, R.id.user_edittext, phone);
        click(login, R.id.click_identifying_code_Tv);
        // The code typed is the one the server recorded for the phone.
        type(login, R.id.identifying_code_edittext, TestBackend.smsCode(server, phone));
        click(login, R.id.loginTv);
        return TestBackend.nextStarted();
    }

    /** Runs what is due (e.g. a debounced button coming back), then taps the view. */
    private static void click(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
    }

    /** The message of the dialog shown last, closed with its button. */
    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String m = shadowOf(d).getMessage().toString();
        // Closing the dialog and running what it posted leaves no dialog pending for the next
        // step.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }
}
