/*
 * Robolectric tests that drive the account and settings screens against the in-process backend.
 * Before each test, setUp starts the server, grants the app's permissions and signs in a VIP user
 * with a submitted questionnaire, so Main and the screens behind it open as they would for a real
 * user. Each test builds Activities from the Intents the app starts, taps views, runs the main
 * looper until the backend's answer arrives through TestBackend.await, and then checks toasts,
 * view texts and the patient info the engine keeps. The server field is shared with tearDown, and
 * one test replaces it, so the server that stops is always the one still running.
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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.health.client.common.TextActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.user.EditTextActivity;
import com.health.client.user.R;
import com.health.client.user.TestBackend;
import com.health.client.user.WebActivity;
import com.health.client.user.engine.Config;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.mediapicker.CropImage;
import com.health.client.user.utils.Constant;
import com.health.core.domain.user.UserInfo;
import com.health.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Account and settings screens (profile, phone, feedback, update, logout, hidden functions, news, inbox) against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The signed-in user's number; changePhone and changePhoneErrors compare the stored phone
     * against it, and their other numbers (…12, …13, …14) differ from it so the server treats them
     * as new.
     */
    private static final String PHONE = "13900000011";
    /**
     * Reassigned inside forcedLogoutOnAnInvalidToken, which is why tearDown reads the field rather
     * than a value captured in setUp.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Must come before the login, because start points the hosts at this server and re-creates
        // the engine singleton that the login uses.
        server = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        TestBackend.loginVipWithQuestionnaire(server, PHONE);
    }

    @After
    public void tearDown() {
        // Each start binds a fresh free port, so stopping here keeps servers from piling up across
        // tests.
        server.stop();
    }

    @Test
    public void changeAvatar() throws Exception {
        new File(Config.getCaptureTempPath()).mkdirs(); // as Launcher makes it at start
        // Opens Main, taps its person entry, waits for the Intent Main starts and builds
        // PersonalCenter from it.
        PersonalCenter pc = open(PersonalCenter.class, clickAndNext(open(MainActivity.class, null), R.id.view_person));
        pc.findViewById(R.id.view_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the gallery
        // The gallery picker is never run; only its Intent is taken, so that a result can be
        // handed back for it.
        Intent pick = TestBackend.nextStarted();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 800×600 PNG as the picked image; the crop step must scale it, giving the width of
            // 640 checked below.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked file's Uri to PersonalCenter's onActivityResult, which starts the
        // crop screen.
        shadowOf(pc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = TestBackend.nextStarted();
        // setup runs the whole crop while the screen is created, so its result code can be read at
        // once.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Uri avatar = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(640, BitmapFactory.decodeFile(avatar.getPath()).getWidth());
        // Passing the crop result back starts the OSS token request, the upload to the server's
        // upload port and the portrait update.
        shadowOf(pc).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        TestBackend.await("/user/head/portrait/update"); // after the OSS token and the upload to the server
        assertEquals(str(R.string.change_success), toast());
        // The portrait URL starts with OSS_URL_HEAD, which start set to this server, so a 200
        // shows the object was stored.
        HttpURLConnection c = (HttpURLConnection) new URL(patient().getPortrait()).openConnection();
        assertEquals(200, c.getResponseCode()); // the new portrait is the uploaded image
    }

    @Test
    public void editProfile() {
        PersonalCenter pc = open(PersonalCenter.class, clickAndNext(open(MainActivity.class, null), R.id.view_person));
        // gender and birthday
        pc.findViewById(R.id.view_gender).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestBackend.await("/user/info/update");
        assertEquals(str(R.string.str_gender_female), text(pc, R.id.tv_gender));
        pc.findViewById(R.id.view_birth).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: (1968, 2, 9) is shown as "1968-03-09".
        d.updateDate(1968, 2, 9);
        press(d, DialogInterface.BUTTON_POSITIVE);
        TestBackend.await("/user/info/update");
        assertEquals("1968-03-09", text(pc, R.id.tv_birth));

        // name through EditTextActivity
        EditTextActivity edit = open(EditTextActivity.class, clickAndNext(pc, R.id.view_name));
        ((EditText) edit.findViewById(R.id.et_input)).setText("王小梅");
        // The right title-bar action saves the edited name.
        titleRight(edit);
        TestBackend.await("/user/info/update");
        assertEquals(str(R.string.change_success), toast());
        assertTrue(edit.isFinishing());
        assertEquals("王小梅", text(pc, R.id.tv_screen_name));
        assertEquals("王小梅", patient().getName());
    }

    @Test
    public void editTextChecks() {
        // No Intent is given, so open builds a plain one for the class.
        PersonalCenter pc = open(PersonalCenter.class, null);
        EditTextActivity edit = open(EditTextActivity.class, clickAndNext(pc, R.id.view_sign));
        EditText et = (EditText) edit.findViewById(R.id.et_input);
        titleRight(edit);
        assertEquals(str(R.string.str_input_empty), toast());
        // new char[61] holds 61 NUL chars, and replace turns them into 61 '好', one past the 60 the
        // message is formatted with.
        et.setText(new String(new char[61]).replace('\0', '好'));
        titleRight(edit);
        assertEquals(str(R.string.str_person_info_too_long, 60), toast());
        // Leaving with unsaved text asks first; the screen stays open until the positive button's
        // listener runs on the looper.
        titleLeft(edit);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.str_abandon_modify), shadowOf(d).getMessage().toString());
        assertFalse(edit.isFinishing());
        press(d, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void changePhone() {
        UpdatePhoneActivity up = openPhoneScreen();
        assertEquals(str(R.string.you_curnumber) + PHONE, text(up, R.id.curphone));
        String next = "13900000012";
        // Types the number, taps "get code" and polls the server for up to 15 s for the code it
        // sent to that number.
        String code = requestCode(up, next);
        submit(up, code);
        // Toast, finish and stored phone are checked only once the user-info answer is in, since
        // patient() reads the engine's copy.
        TestBackend.await("/user/info/get");
        assertEquals(str(R.string.change_success), toast());
        assertTrue(up.isFinishing());
        assertEquals(next, patient().getPhone());
    }

    @Test
    public void changePhoneErrors() {
        // Signing in with …13 registers it as a user; signing in again with PHONE makes PHONE's
        // session the current one.
        TestBackend.login(server, "13900000013"); // another user holds this number
        TestBackend.login(server, PHONE);
        UpdatePhoneActivity up = openPhoneScreen();
        // An 11-digit number that the screen rejects with a toast; no backend message is awaited
        // here.
        type(up, R.id.et_number, "12345678901");
        type(up, R.id.et_code, "1234");
        up.findViewById(R.id.btn_changephone).performClick();
        assertEquals(str(R.string.str_invalid_phone), toast());

        String code = requestCode(up, "13900000013");
        submit(up, code);
        // The server's error code travels in the Message's data bundle under "error_code".
        assertEquals("E34003", TestBackend.await("/user/phone/update").getData().getString("error_code"));
        assertEquals(str(R.string.phone_used), toast());

        code = requestCode(up, "13900000014");
        // Chooses a code sure to differ from the one sent: "1111" if the sent code is "0000",
        // otherwise "0000".
        submit(up, "0000".equals(code) ? "1111" : "0000");
        TestBackend.await("/user/phone/update");
        assertEquals(str(R.string.checkcode_fail), toast());

        // The same, correct code is now out of date, so the server answers with the overdue case
        // instead of the mismatch.
        server.expireSmsCode("13900000014");
        submit(up, code);
        TestBackend.await("/user/phone/update");
        assertEquals(str(R.string.checkcode_overdue), toast());
        // None of the three failures changed the stored number.
        assertEquals(PHONE, patient().getPhone());
    }

    @Test
    public void sendFeedback() {
        FeedbackActivity fb = open(FeedbackActivity.class, clickAndNext(open(Setting.class, null), R.id.tv_feedback));
        // Sending with an empty field only toasts; the text is then typed and sent.
        titleRight(fb);
        assertEquals(str(R.string.str_feedback_content_empty_tip), toast());
        type(fb, R.id.et_feedback, "希望增加用药提醒");
        titleRight(fb);
        TestBackend.await("/system/feedback/add");
        assertEquals(str(R.string.str_feedback_succeed), toast());
        assertTrue(fb.isFinishing());
    }

    @Test
    public void updateCheckNewestOptionalForced() {
        Setting setting = open(Setting.class, null);
        setting.findViewById(R.id.tv_update).performClick();
        // With the build's own version name the server reports it as the newest.
        TestBackend.await("/system/app/version/newest/get");
        assertEquals(str(R.string.str_update_newest), toast());

        // Changes the version name in the package info that Robolectric's package manager hands
        // the app.
        versionName("0.8"); // behind 1.0, above the minimum 0.5: optional
        setting.findViewById(R.id.tv_update).performClick();
        TestBackend.await("/system/app/version/newest/get");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Optional update: the dialog keeps its "later" button.
        assertEquals(View.VISIBLE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Accepting starts a view Intent with the APK MIME type, the system installer's request.
        Intent install = TestBackend.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        versionName("0.4"); // below the minimum: forced, from About
        About about = open(About.class, null);
        about.findViewById(R.id.tv_version).performClick();
        TestBackend.await("/system/app/version/newest/get");
        d = ShadowAlertDialog.getLatestAlertDialog();
        // Forced update: the negative button is hidden so the dialog cannot be dismissed.
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void logoutFromSetting() {
        MainActivity main = open(MainActivity.class, null);
        Setting setting = open(Setting.class, clickAndNext(main, R.id.view_setting));
        setting.findViewById(R.id.tv_logout).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.str_setting_logout_sure), shadowOf(d).getMessage().toString());
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The dialog's listener sends the logout; backToLogin then follows the app to Login.
        TestBackend.await("/account/logout");
        backToLogin();
    }

    @Test
    public void forcedLogoutOnAnInvalidToken() throws Exception {
        Setting setting = open(Setting.class, clickAndNext(open(MainActivity.class, null), R.id.view_setting));
        // Kept so the replacement server listens where the app's configured hosts still point.
        int port = server.getPort();
        // Main's own requests may still be on their way: whichever first meets the restarted server logs out
        TestBackend.await("/account/logout", () -> {
            server.stop(); // a restarted server knows no sessions
            server = new BackendServer(port);
            try {
                server.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Sends a request carrying the old token, which the new server does not know.
            setting.findViewById(R.id.tv_update).performClick();
        });
        backToLogin();
    }

    @Test
    public void hiddenHostSwitchAndDeviceInfo() throws Exception {
        Setting setting = open(Setting.class, null);
        // The hidden gesture on the build-version label opens the device-info screen, which shows
        // the current host.
        tapInRhythm(setting, R.id.tv_version_build);
        DeviceInfoActivity info = open(DeviceInfoActivity.class, TestBackend.nextStarted());
        assertTrue(text(info, R.id.tv_device_info).contains(Config.HOST_NAME));

        setting = open(Setting.class, null); // TestBackend.start points the hosts and pages back at the server
        tapInRhythm(setting, R.id.iv_app_icon);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Index 1 in the host list is the test host; the assertions only read settings, so no
        // request reaches ports 9080 or 9082.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the test host; no call is made to it
        assertEquals(Constant.HOST_IP + ":9080/patient/app", Config.HOST_NAME);
        assertEquals(Config.HOST_NAME, PTEngine.singleton().getConfig().getHost());
        assertTrue(Constant.NOTICE_URL.startsWith(Constant.HOST_IP_HTML + ":9082/"));
    }

    @Test
    public void readHealthNewsPagedAndOpenAnArticle() {
        HealthNewsActivity news = open(HealthNewsActivity.class, clickAndNext(open(MainActivity.class, null), R.id.tv_my_service));
        ListView list = (ListView) news.findViewById(R.id.list);
        // Each news item takes two rows (date and item), so 20 items make 40 rows and the "more"
        // row makes 41.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 41); // 20 news with their dates, and "more"
        list.performItemClick(null, 40, 40); // "more" opens no article
        assertNull(shadowOf(news).getNextStartedActivity());
        // Scrolling to the last row makes the list load the next page, which holds one item and no
        // "more" row.
        list.setSelection(40);
        until(() -> list.getAdapter().getCount() == 42); // the 21st news, no "more"
        View row = list.getAdapter().getView(41, null, list); // a news row shows its title and summary
        assertEquals("更年期的饮食建议", text(row, R.id.tv_title));
        assertEquals("多吃豆制品、绿叶蔬菜，少盐少油。", text(row, R.id.tv_des));
        list.performItemClick(null, 41, 41);
        Intent article = TestBackend.nextStarted();
        // web_type 5 is the value the news list puts in for an article; WebActivity then loads it
        // from this server.
        assertEquals(5, article.getIntExtra("web_type", 0));
        WebActivity web = open(WebActivity.class, article);
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url.startsWith("http://127.0.0.1:" + server.getPort() + "/health/news/article.html?id="));
    }

    @Test
    public void inboxSearchAndText() {
        MainActivity main = open(MainActivity.class, null);
        // Main's right title-bar action opens the inbox.
        titleRight(main);
        Intent inbox = TestBackend.nextStarted();
        assertEquals(MsgActivity.class.getName(), inbox.getComponent().getClassName());
        open(MsgActivity.class, inbox);

        SearchActivity search = open(SearchActivity.class, null);
        EditText key = (EditText) search.findViewById(R.id.et_key);
        // Searching with an empty key only toasts.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(str(R.string.str_search), toast());
        key.setText("李");
        // With a key typed the button searches and the screen stays; once the key is cleared the
        // same button closes the screen.
        assertEquals(str(R.string.search), text(search, R.id.btn_search));
        search.findViewById(R.id.btn_search).performClick();
        assertFalse(search.isFinishing());
        key.setText("");
        search.findViewById(R.id.btn_search).performClick();
        assertTrue(search.isFinishing());

        // TextActivity shows the "value" extra; "data" is the other extra it is given.
        TextActivity t = open(TextActivity.class, new Intent().putExtra("data", "说明").putExtra("value", "内容"));
        assertEquals("内容", text(t, R.id.tv_value));
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup takes the Activity through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i).setup().get();
    }

    /**
     * Fails the test if no Activity is started within 15 s of the click.
     */
    private static Intent clickAndNext(Activity a, int id) {
        a.findViewById(id).performClick();
        return TestBackend.nextStarted();
    }

    /**
     * The title bars hold their action view as the first child of these containers.
     */
    private static void titleRight(Activity a) {
        ((ViewGroup) a.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
    }

    private static void titleLeft(Activity a) {
        ((ViewGroup) a.findViewById(R.id.title_bar_left)).getChildAt(0).performClick();
    }

    /** Clicks a dialog button; its listener runs on the next pass of the main looper. */
    private static void press(android.app.Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
    }

    /**
     * args fill the string's format placeholders, e.g. 60 in the too-long message.
     */
    private static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * The engine's copy of the patient, updated from the app's own answers rather than read from
     * the server.
     */
    private static UserInfo patient() {
        return BaseEngine.singleton().getBaseConfig().getPatientInfo();
    }

    private static void versionName(String v) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the version name of the package info the app reads for itself.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = v;
    }

    private UpdatePhoneActivity openPhoneScreen() {
        return open(UpdatePhoneActivity.class, clickAndNext(open(Setting.class, null), R.id.tv_phone));
    }

    private String requestCode(UpdatePhoneActivity up, String phone) {
        type(up, R.id.et_number, phone);
        up.findViewById(R.id.btn_getcode).performClick();
        return TestBackend.smsCode(server, phone);
    }

    private static void submit(UpdatePhoneActivity up, String code) {
        type(up, R.id.et_code, code);
        // The change button must be clickable once a number and a code are typed; otherwise the
        // click would do nothing.
        assertTrue(up.findViewById(R.id.btn_changephone).isClickable());
        up.findViewById(R.id.btn_changephone).performClick();
    }

    private static void backToLogin() {
        Intent launcher = TestBackend.nextStarted();
        // The logout Intent goes to Launcher with the LOGOUT flag set, and the token is already
        // cleared.
        assertTrue(launcher.getBooleanExtra(Constant.LOGOUT, false));
        assertNull(BaseEngine.singleton().getBaseConfig().getToken());
        // Launcher, started with that Intent, must route on to Login.
        open(Launcher.class, launcher);
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }

    /** The hidden gesture: two quick taps, a pause of 1-2 s, three quick taps (each tap's thread notes its time). */
    private static void tapInRhythm(Setting s, int id) throws InterruptedException {
        // Sleep before each tap: the 50 ms gaps make the quick taps, and 1500 ms is the pause,
        // inside the 1–2 s window.
        long[] gaps = {0, 50, 50, 1500, 50, 50};
        for (int i = 0; i < gaps.length; i++) {
            Thread.sleep(gaps[i]);
            s.findViewById(id).performClick();
            final int n = i;
            // Waits until Setting's sIsAlive counter passes n, so each tap's time is recorded
            // before the next gap starts.
            until(() -> s.sIsAlive > n);
        }
    }
}
