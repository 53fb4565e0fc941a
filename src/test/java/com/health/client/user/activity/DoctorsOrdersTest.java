/*
 * Robolectric tests that drive the patient app's doctor, consultation, order, payment and VIP
 * screens against a backend started fresh for each test. Each test clicks through real activities:
 * a click queues an Intent, and open() takes the next started Intent, checks which screen it
 * targets and builds that screen, so screens must be opened in the order the app starts them.
 * Waits go through until() on view text, adapters or toasts, or through await() on the message the
 * engine posts for a request path, whose arg1 is 0 on success. setUp logs a user in and waits for
 * the home data the pay screen uses; tearDown stops the server.
 */
package com.health.client.user.activity;

import static com.health.client.user.TestBackend.text;
import static com.health.client.user.TestBackend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.user.R;
import com.health.client.user.TestBackend;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.server.FailUploadBean;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.DateTimePickerDialog;
import com.health.client.user.wxapi.WXPayEntryActivity;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.consult.ConsultInfo;
import com.health.core.domain.consult.ConsultPipe;
import com.health.core.domain.order.OrderInfo;
import com.health.server.BackendServer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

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

/** My doctor, expert consultations, orders and their payment, my VIP. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsOrdersTest {
    /**
     * Started in setUp and stopped in tearDown; one payment scenario also stops it part way
     * through a test.
     */
    private BackendServer server;
    /**
     * Home screen, from which tests start their navigation by clicking its views.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Granted on the application shadow before any screen is built, so no permission prompt
        // interrupts the flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // The VIP and questionnaire state set up here is what the VIP screen test reads back.
        TestBackend.loginVipWithQuestionnaire(server, "13800000010");
        // Home, with what the pay screen takes from it: the IM connection, the IM doctor and the expert team
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until("home loaded", () -> PTEngine.singleton().getConfig().getIMDoctorInfo() != null
                && PTEngine.singleton().getDoctorMgr().getSpecialList() != null
                && PTEngine.singleton().getUserMgr().getIMUserInfo() != null);
        // Each call pops one started intent, so the empty loop drains the queue; without it open()
        // would first meet intents Home started by itself and fail its class check.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what Home started by itself
        }
    }

    @After
    public void tearDown() {
        // Runs after every test, including the payment test whose listener has already stopped the
        // server.
        server.stop();
    }

    @Test
    public void myDoctorOpensManagerExpertTeamAndConsultations() {
        MyExpertActivity expert = myDoctor();
        TextView manager = expert.findViewById(R.id.tv_expert_manager_name);
        // The manager name arrives after a request returns, so the test waits for text before
        // comparing it with the profile screen.
        until("manager shown", () -> manager.getText().length() > 0);
        expert.findViewById(R.id.view_expert_manager).performClick();
        DoctorInfoActivity info = open(DoctorInfoActivity.class);
        assertEquals(manager.getText().toString(), text(info, R.id.tv_name));
        // The manager's profile hides the booking button, while a specialist's profile shows it.
        assertEquals(View.GONE, info.findViewById(R.id.tv_btn).getVisibility());

        DoctorInfoActivity specialist = firstExpert(expert);
        assertEquals("张华", text(specialist, R.id.tv_name));
        assertEquals("主任医师，妇科主任", text(specialist, R.id.tv_job_value));
        assertEquals(View.VISIBLE, specialist.findViewById(R.id.tv_btn).getVisibility());

        expert.findViewById(R.id.view_expert_consult).performClick();
        open(HistoryConversationListActivity.class);
        // The list screen reports a finished load only by a toast, so the wait is on that toast's
        // text.
        until("consultations loaded", () -> "获取历史信息成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchHealthManagersByNameOrPhone() {
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.tv_health_manager_select).performClick();
        DoctorListActivity doctors = open(DoctorListActivity.class);
        // Lays out the list so its rows exist before the search entry is clicked.
        layout(doctors.findViewById(R.id.list));
        doctors.findViewById(R.id.view_search).performClick();
        SearchDoctorActivity search = open(SearchDoctorActivity.class);
        TextView key = search.findViewById(R.id.et_key);
        ListView list = search.findViewById(R.id.list);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // an empty key: the tip, no request
        assertToast(R.string.str_search_doctor_tip);
        assertNull(list.getAdapter());
        String[][] searches = {{"王芳", "王芳"}, {"13600002001", "李静"}}; // by name, by the manager's phone
        for (String[] s : searches) {
            key.setText(s[0]);
            key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Each search replaces the adapter; the wait needs exactly one row, and that row's
            // name must match the expected one.
            until(s[0], () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                    && s[1].equals(text(list.getAdapter().getView(0, null, list), R.id.tv_name)));
        }
    }

    @Test
    public void bookConsultationChecksTheFormUploadsPhotosAndOpensTheOrder() throws Exception {
        firstExpert(myDoctor()).findViewById(R.id.tv_btn).performClick();
        ConsultAddActivity add = open(ConsultAddActivity.class);
        // The form checks title, then purpose, then description; each save with one more field
        // filled brings up the next check. The short description set below still fails its check;
        // the longer one set later passes.
        save(add);
        assertToast(R.string.str_please_input_consult_title);
        ((TextView) add.findViewById(R.id.tv_consult_value)).setText("更年期失眠");
        save(add);
        assertToast(R.string.str_please_select_consult_purpose);
        ((CheckBox) add.findViewById(R.id.cb_consult_purpose_one)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.cb_consult_purpose_three)).setChecked(true);
        TextView descr = add.findViewById(R.id.tv_consult_description_value);
        descr.setText("入睡困难");
        save(add);
        assertToast(R.string.str_please_input_consult_description);

        // Month, day and hour are set to 12, 31 and 23, and confirming is rejected with the
        // choose-a-date-before toast.
        add.findViewById(R.id.tv_upload_file_time).performClick();
        DateTimePickerDialog dialog = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        pick(dialog, R.id.npMonth, 12);
        pick(dialog, R.id.npDay, 31);
        pick(dialog, R.id.npHour, 23);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertToast(R.string.please_choose_before_date);

        File photo = File.createTempFile("scan", ".jpg");
        // Three bytes give a real file, so the queued LocalMedia points at a path that exists.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // The queued selection is what the picker activity built below is expected to return.
        PictureSelector.queueResult(Collections.singletonList(new LocalMedia(photo.getPath(), "image/jpeg")));
        RecyclerView grid = add.findViewById(R.id.recycler);
        layout(grid);
        // In a grid with no photos, cell 0 is the add button.
        grid.getChildAt(0).findViewById(R.id.widgets_iv_image).performClick();
        Intent pickIntent = TestBackend.nextStarted();
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pickIntent).setup().get();
        // Hands the picker's result code and data back to the form, as Android would when the
        // picker closes.
        shadowOf(add).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // One photo plus the add button gives a count of 2.
        assertEquals(2, grid.getAdapter().getItemCount()); // the photo and the add button

        descr.setText("近三个月入睡困难，夜间易醒三四次，白天乏力，想请专家指导。");
        save(add);
        // A valid save opens the pay screen directly with the order the add request returned.
        Intent pay = TestBackend.nextStarted();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("type", 0));
        OrderInfo order = (OrderInfo) pay.getSerializableExtra("data");
        assertEquals(1, order.getStatus());
        // The consultation is fetched by the source id of the order's first goods entry, to check
        // what the server stored.
        PTEngine.singleton().getConsultMgr().requestConsultById(order.getOrderGoodsList().get(0).getSourceId());
        TestBackend.await("/consult/info/get");
        ConsultInfo consult = PTEngine.singleton().getConsultMgr().getConsultInfo();
        // Purposes one and three come back joined with '&'.
        assertEquals("明确诊断&用药指导", consult.getGoals());
        assertTrue(consult.getImageData(), consult.getImageData().startsWith(Constant.OSS_URL_HEAD + Constant.OSS_URL_CONSULT));

        OrderPayActivity payScreen = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
        assertEquals("张华", text(payScreen, R.id.tv_doctor_value));
        assertEquals("专家咨询-张华", text(payScreen, R.id.tv_order_value));
        // Doctor name, "专家咨询-" plus that name, and the price with ￥ and one decimal place.
        assertEquals("￥200.0", text(payScreen, R.id.tv_order_money_value));
    }

    @Test
    public void payOrderStaysPendingUntilTheServerRecordsItPaidAndAFailedPipeIsQueued() {
        // Two orders are booked through the engine without the form, then reopened from My orders.
        OrderInfo first = consultOrder("失眠");
        OrderInfo second = consultOrder("潮热");
        // Intents come back in the same order as the arguments, matched by order id rather than by
        // list position.
        Intent[] pay = payIntents(first, second);

        // unpaid: the Alipay cashier is left, then Alipay says paid but the server has no payment, then WeChat says paid
        ActivityController<OrderPayActivity> c = Robolectric.buildActivity(OrderPayActivity.class, pay[0]).setup();
        OrderPayActivity screen = c.get();
        screen.findViewById(R.id.btn_pay_button).performClick();
        // The sign request succeeds, but the cashier is left without paying, so the screen shows
        // the pay-fail toast.
        assertEquals(0, TestBackend.await("/order/info/sign").arg1);
        until("pay failed", () -> str(R.string.str_pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The stubbed Alipay is told to report success, but the server has no payment, so the
        // result check returns a non-zero arg1.
        PayTask.confirmNextPayment();
        // Reset so the next assertToast cannot pass on the toast already shown.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_pay_button).performClick();
        assertTrue(TestBackend.await("/order/pay/result/check").arg1 > 0);
        assertToast(R.string.str_pay_fail);
        ShadowToast.reset();
        screen.findViewById(R.id.rb_wxpay).performClick();
        screen.findViewById(R.id.btn_pay_button).performClick();
        TestBackend.await("/order/info/sign");
        // The WeChat callback is simulated by building the entry activity and handing it an ERR_OK
        // response.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        wx.onResp(resp);
        assertTrue(TestBackend.await("/order/pay/result/check").arg1 > 0);
        assertToast(R.string.str_pay_fail);

        // paid: the provider tells the server while the cashier is open
        screen.findViewById(R.id.rb_alipay).performClick();
        PayTask.confirmNextPayment();
        // Marks the order paid once its sign message arrives, before the cashier returns, so the
        // result check then succeeds.
        markPaidOnSign(first);
        screen.findViewById(R.id.btn_pay_button).performClick();
        // A confirmed payment goes on to add the consultation pipe, which succeeds with arg1 0.
        assertEquals(0, TestBackend.await("/consult/pipe/add").arg1);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.str_pay_success_to_wait_reply), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chat = TestBackend.nextStarted();
        String discussionId = chat.getStringExtra("order_pay_success_to_consult_discussion_id");
        // The first entry of the reloaded pipe list must carry this order's consultation id and
        // the discussion id the success dialog passed to the chat screen.
        PTEngine.singleton().getConsultMgr().requestConsultPideShow("0");
        TestBackend.await("/consult/pipe/show");
        ConsultPipe pipe = PTEngine.singleton().getConsultMgr().getConsultPipeList().get(0);
        assertEquals(first.getOrderGoodsList().get(0).getSourceId(), pipe.getConsultId());
        assertEquals(discussionId, pipe.getDiscussionId());
        // Takes the first pay screen through its end of life before the second one is built.
        c.pause().stop().destroy();

        // paid, but the backend is gone when the consultation discussion is stored: queued as a failed upload
        BaseEngine.singleton().getMsgLooper().registerMsgReceiver("/order/pay/result/check", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                server.stop();
            }
        });
        screen = Robolectric.buildActivity(OrderPayActivity.class, pay[1]).setup().get();
        PayTask.confirmNextPayment();
        markPaidOnSign(second);
        screen.findViewById(R.id.btn_pay_button).performClick();
        assertTrue(TestBackend.await("/consult/pipe/add").arg1 > 0);
        // After the failure the pay screen starts a screen whose intent has order_pay_back set to
        // true.
        assertTrue(TestBackend.nextStarted().getBooleanExtra("order_pay_back", false));
        // The failed pipe is queued with type "ConsultInfo" and the second order's consultation
        // id.
        FailUploadBean failed = PTEngine.singleton().getFailUploadMgr().getFailUploadList().get(0);
        assertEquals("ConsultInfo", failed.getType());
        assertEquals(second.getOrderGoodsList().get(0).getSourceId(), failed.getId());
    }

    @Test
    public void myOrdersListPageCancelOpenAndEdit() {
        // 21 orders: the first page shows 20 rows plus the "more" row, so the count is also 21.
        for (int i = 0; i < 21; i++) {
            consultOrder("咨询" + i);
        }
        main.findViewById(R.id.view_order).performClick();
        MyOrderActivity orders = open(MyOrderActivity.class);
        ListView list = orders.findViewById(R.id.list);
        until("first page", () -> list.getAdapter().getCount() == 21); // 20 orders and "more"
        // After the second page there are 21 order rows and no "more" row, so row 20 is a
        // consultation row.
        layout(list); // the "more" row comes into view: the next page is asked for
        until("second page", () -> list.getAdapter().getCount() == 21
                && list.getAdapter().getItemViewType(20) == MyOrderActivity.TYPE_CONSULT);

        layout(list);
        // Row 0 starts unpaid; once the cancel is confirmed it shows cancelled and hides its pay
        // button.
        View row = list.getChildAt(0);
        assertEquals(str(R.string.str_order_status_pay_no), text(row, R.id.tv_order_status));
        row.findViewById(R.id.tv_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, TestBackend.await("/order/info/cancel").arg1);
        layout(list);
        assertEquals(str(R.string.str_order_status_cancel), text(list.getChildAt(0), R.id.tv_order_status));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_pay).getVisibility());

        // The assertion expects row 1 to be "咨询19", one before the last booked, so the list runs
        // in reverse booking order.
        list.getChildAt(1).performClick();
        ConsultInfoActivity info = open(ConsultInfoActivity.class);
        until("consultation shown", () -> text(info, R.id.tv_consult_value).equals("咨询19"));
        // consultOrder sets a single goal, so the purpose count is 1 and the edit form has purpose
        // two checked.
        assertEquals(String.format(str(R.string.str_purpose_number), 1), text(info, R.id.tv_consult_purpose_number));
        ((ViewGroup) info.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        Intent editIntent = TestBackend.nextStarted();
        ConsultAddActivity edit = Robolectric.buildActivity(ConsultAddActivity.class, editIntent).setup().get();
        TextView title = edit.findViewById(R.id.tv_consult_value);
        until("form filled", () -> title.getText().toString().equals("咨询19"));
        assertTrue(((CheckBox) edit.findViewById(R.id.cb_consult_purpose_two)).isChecked());
        title.setText("咨询19（补充）");
        save(edit);
        assertEquals(0, TestBackend.await("/consult/info/update").arg1);
        assertTrue(edit.isFinishing());
        // Delivers RESULT_OK to the info screen, which then reloads the updated title.
        shadowOf(info).receiveResult(editIntent, Activity.RESULT_OK, null);
        until("consultation reloaded", () -> text(info, R.id.tv_consult_value).equals("咨询19（补充）"));
    }

    @Test
    public void myVipShowsLevelEndDateAndPrivileges() {
        main.findViewById(R.id.view_myvip).performClick();
        MyVipActivity vip = open(MyVipActivity.class);
        until("vip shown", () -> text(vip, R.id.tv_myvip_level_value).length() > 0);
        assertEquals("体验", text(vip, R.id.tv_myvip_level_value));
        // The end date shown is the first 10 characters of the configured VIP end time.
        assertEquals(PTEngine.singleton().getConfig().getVipInfo().getEndTime().substring(0, 10),
                text(vip, R.id.tv_deadtime_value));
        String vipId = BaseEngine.singleton().getBaseConfig().getPatientInfo().getVipInfo().getId();
        // The privileges page is loaded with the patient's VIP id as a query parameter.
        assertEquals(Constant.PRIVILEGES_URL + "?vipId=" + vipId,
                shadowOf((android.webkit.WebView) vip.findViewById(R.id.webview)).getLastLoadedUrl());
        vip.findViewById(R.id.tv_service).performClick();
        // The service link opens a web screen with the agreement URL.
        assertEquals(Constant.AGREEMENT_URL, TestBackend.nextStarted().getStringExtra("web_url"));
    }

    // ---- helpers ----

    private MyExpertActivity myDoctor() {
        // Opens My doctor from the doctor tab on home.
        main.findViewById(R.id.tv_doctor).performClick();
        return open(MyExpertActivity.class);
    }

    /** My doctor → expert team → the first expert's profile. */
    private DoctorInfoActivity firstExpert(MyExpertActivity expert) {
        expert.findViewById(R.id.view_expert_team).performClick();
        MyProficientTeamActivity team = open(MyProficientTeamActivity.class);
        RecyclerView grid = team.findViewById(R.id.recycler_view);
        // The team grid fills after a request returns; layout then creates cell 0 so it can be
        // clicked.
        until("team shown", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        layout(grid);
        grid.getChildAt(0).performClick();
        return open(DoctorInfoActivity.class);
    }

    /** A pending expert consultation order, booked through the engine. */
    private OrderInfo consultOrder(String title) {
        ConsultInfo c = new ConsultInfo();
        c.setTitle(title);
        c.setGoals("治疗方案");
        c.setDescr("近三个月入睡困难，夜间易醒三四次，白天乏力。");
        c.setSpecialistId("3001");
        PTEngine.singleton().getConsultMgr().requestConsultInfoAdd(c);
        // await returns the looper message; its obj holds the InfoRes carrying the created order.
        return ((InfoRes<OrderInfo>) TestBackend.await("/consult/info/add").obj).getInfo();
    }

    /** The pay screens My orders opens for these orders. */
    private Intent[] payIntents(OrderInfo... want) {
        main.findViewById(R.id.view_order).performClick();
        MyOrderActivity orders = open(MyOrderActivity.class);
        ListView list = orders.findViewById(R.id.list);
        // Waits until exactly as many rows as requested orders are shown, so it expects no other
        // orders to exist.
        until("orders shown", () -> list.getAdapter().getCount() == want.length);
        layout(list);
        Intent[] got = new Intent[want.length];
        for (int i = 0; i < want.length; i++) {
            list.getChildAt(i).findViewById(R.id.tv_pay).performClick();
            Intent intent = TestBackend.nextStarted();
            String id = ((OrderInfo) intent.getSerializableExtra("data")).getOrderId();
            // Matches each intent to an argument by order id; an id that matches nothing leaves
            // that slot null.
            for (int j = 0; j < want.length; j++) {
                if (want[j].getOrderId().equals(id)) {
                    got[j] = intent;
                }
            }
        }
        return got;
    }

    /** The provider's notification reaches the server once the order is signed (while the cashier is open). */
    private void markPaidOnSign(final OrderInfo order) {
        // Final so the anonymous listener can unregister itself from the same looper.
        final BaseMsgLooper looper = BaseEngine.singleton().getMsgLooper();
        looper.registerMsgReceiver("/order/info/sign", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                assertTrue(server.markOrderPaid(order.getOrderId()));
                // Removes itself after the first sign message, so later sign requests do not mark
                // the order again.
                looper.unregisterMsgReceiver("/order/info/sign", this);
            }
        });
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Pops the next started intent; if the app started a different screen first, the class
        // assertion fails.
        Intent intent = TestBackend.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The first child of the title bar's right side is the form's save action.
     */
    private static void save(Activity a) {
        ((ViewGroup) a.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
    }

    private static void pick(DateTimePickerDialog dialog, int id, int value) {
        NumberPicker picker = dialog.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        // setValue does not notify the value-change listener, so the change is replayed on it with
        // the old and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private static void layout(View v) {
        // A fixed 1080 by 20000 size lays out every row of the long lists as a child, which lets
        // getChildAt reach rows such as the "more" row.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    private static String str(int id) {
        // Resolves a string resource against the application, the same text the screens use in
        // their toasts and labels.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void assertToast(int id) {
        // Polls until the latest toast matches; an earlier identical toast would also satisfy it,
        // which is why the tests reset toasts between checks.
        until("toast " + str(id), () -> str(id).equals(ShadowToast.getTextOfLatestToast()));
    }
}
