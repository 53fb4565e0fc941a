/*
 * Robolectric tests of the home screen (MainActivity) against a BackendServer that each test
 * starts through TestBackend. setUp signs a member in, syncs the exam codes and builds Main; the
 * tests then open record forms from the "+" menu, save them and wait for the server path with
 * TestBackend.await and for the list with until. Also covered: the server's assessment and
 * refresh, photo upload, the queue of failed uploads, history editing, the reminder badge and the
 * drawer and push jump. The static helpers (find, shown, openForm, save, text, pickPhotos,
 * destroyFinished, startMain) are shared with InputFormsTest through a static import. FORMS is
 * static and outlives a test, so startMain and destroyFinished each clear it.
 */
package com.health.client.user.activity;

import static com.health.client.user.TestBackend.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.ImagePagerActivity;
import com.health.client.common.PatientHistoryLineChartNewActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.CommonAPI;
import com.health.client.user.R;
import com.health.client.user.TestBackend;
import com.health.client.user.TextAreaActivity;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.remind.MyRemindActivity;
import com.health.client.user.utils.Constant;
import com.health.core.domain.record.RecordSet;
import com.health.server.BackendServer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The backend for this test, started in setUp and stopped in tearDown; the failed-upload test
     * also stops and restarts it partway through.
     */
    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Granting these up front through the shadow application makes the activities find the
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // Each test class signs in its own number, so one class's records never appear in
        // another's home list.
        main = startMain(server, "13800000001");
    }

    /** Main for a signed-in member, with the exam codes synced as LoginActivity does. */
    static MainActivity startMain(BackendServer server, String phone) throws Exception {
        // Sign-in must come first, because the exam code request below and Main's own loading both
        // run as that member.
        TestBackend.loginVipWithQuestionnaire(server, phone);
        // The request is asynchronous, so the await on its API path is what guarantees the codes
        // are stored before Main is built.
        BaseEngine.singleton().getParamCodeMgr().requestExamCodeList(null);
        TestBackend.await(CommonAPI.API_PARAM_CODE_SHOW);
        // Controllers left by an earlier test would otherwise be destroyed by that test's next
        // destroyFinished call.
        FORMS.clear();
        // setup() runs create, start and resume, so Main has already sent its first requests when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search that returns the first TextView whose text contains the substring, not
     * equals it. For example, "15" also matches a view showing "150"; null means no match anywhere
     * under v.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The list's row (laid out) that shows {@code text}, or null. */
    static View shown(ListView list, String text) {
        // A ListView in Robolectric has no child rows until this runs, so find could not reach
        // them without it.
        shadowOf(list).populateItems();
        // The match is usually a TextView deep inside a row; the loop below climbs parents until
        // it reaches the list's direct child. A header or footer is also a direct child, so a
        // match there returns the header itself.
        View v = find(list, text);
        while (v != null && v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** Opens the form that the "+" menu entry {@code titles} (a path through the menus) starts. */
    static Activity openForm(MainActivity main, Class<? extends Activity> form, int... titles) {
        // Each title is resolved with getString and the parent of the TextView showing it is
        // clicked, since that parent is what takes the click. A title that isn't on screen makes
        // find return null, and the test then fails with a NullPointerException.
        main.findViewById(R.id.iv_add).performClick();
        for (int t : titles) {
            ((View) find(main.getWindow().getDecorView(), main.getString(t)).getParent()).performClick();
        }
        // The Intent the last menu click started; the assertion stops a wrong menu path from
        // silently building an unexpected form.
        Intent next = TestBackend.nextStarted();
        assertEquals(form.getName(), next.getComponent().getClassName());
        // Built from that Intent so that any extras the menu put on it reach the form.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(form, next).setup();
        // Kept so that destroyFinished can later tear the form down.
        FORMS.add(c);
        return c.get();
    }

    /**
     * Controllers of the forms opened by openForm, shared by every test that uses these static
     * helpers.
     */
    private static final List<ActivityController<? extends Activity>> FORMS = new ArrayList<>();

    /** Destroys the forms that finished, as the system does (their listeners go with them). */
    static void destroyFinished() {
        // Only finishing forms are destroyed, but the list is cleared anyway, so forms still open
        // are dropped without being destroyed.
        for (ActivityController<? extends Activity> c : FORMS) if (c.get().isFinishing()) c.pause().stop().destroy();
        FORMS.clear();
    }

    /**
     * The save control is taken as the first child of the title bar's right-hand container.
     */
    static void save(Activity a) {
        ((ViewGroup) a.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
    }

    /**
     * Sets the field directly; unlike a key press, nothing is typed character by character.
     */
    static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Opens the blood pressure form through More, fills both values, saves and waits for the add
     * request. It returns the form after asserting it finished.
     */
    private Activity recordBp(String sbp, String dbp) {
        Activity bp = openForm(main, PatientInfoInputBPActivity.class, R.string.str_more, R.string.blood_pressure);
        text(bp, R.id.et_info_blood_sbp_value, sbp);
        text(bp, R.id.et_info_blood_dbp_value, dbp);
        save(bp);
        TestBackend.await("/record/set/add");
        // This also holds when the server is down, as in the failed-upload test: the form closes
        // whatever the request's outcome.
        assertTrue(bp.isFinishing());
        return bp;
    }

    @Test
    public void homeShowsNewestIndicatorsRefreshesAndOpensTheSummary() {
        recordBp("150", "95");
        ListView list = main.findViewById(R.id.list);
        // The home list reloads asynchronously after a save, so shown runs again on each poll and
        // repopulates the rows each time.
        until(() -> shown(list, "150") != null);
        // the health manager assesses it; pull to refresh brings the summary
        RecordSet set = PTEngine.singleton().getRecordMgr().getNewestDatas().get(0);
        // Index 0 is the only set recorded here. The server attaches the summary and advice
        // strings to it, and assess reports whether it found the set.
        assertTrue(server.assess(set.getId(), "血压偏高", "低盐饮食"));
        // Calling the refresh callback directly stands in for pulling the list down; the update
        // bar is passed as the view that started it.
        main.onDoRefresh(main.findViewById(R.id.update_bar));
        TestBackend.await("/health/indicators/show");
        View summary = shown(list, "血压偏高");
        assertNotNull(summary);
        // Clicking the summary row's content opens TextAreaActivity, whose Intent is picked up
        // below.
        summary.findViewById(R.id.content).performClick();
        Intent next = TestBackend.nextStarted();
        Activity area = Robolectric.buildActivity(TextAreaActivity.class, next).setup().get();
        // The advice string given to assess above must reach the advice view.
        assertTrue(((TextView) area.findViewById(R.id.tv_advice)).getText().toString().contains("低盐饮食"));
    }

    /** Picks {@code n} photo files in the report form's picker (the stand-in hands back what a test queues). */
    static void pickPhotos(Activity report, int n) throws Exception {
        // Each file holds the bytes "jpeg 0", "jpeg 1" and so on, so a test can later check that
        // an uploaded object starts with "jpeg".
        LocalMedia[] media = new LocalMedia[n];
        for (int i = 0; i < n; i++) {
            File f = new File(report.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(("jpeg " + i).getBytes());
            }
            media[i] = new LocalMedia(f.getPath(), "image/jpeg");
        }
        // Queued before the picker opens, so that the picker returns these entries as its result.
        PictureSelector.queueResult(Arrays.asList(media));
        RecyclerView grid = report.findViewById(R.id.recycler);
        // A RecyclerView creates no child views until measured and laid out, and Robolectric does
        // neither by itself, so getChildAt(0) would be null without these two calls.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(0).findViewById(R.id.widgets_iv_image).performClick();
        // The first cell's image started the picker for a result; building the picker from that
        // Intent lets it produce the queued result.
        ShadowActivity.IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        // Handing the picker's result code and Intent back to the report delivers the picked
        // files, as onActivityResult would on a device.
        shadowOf(report).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void reportPhotosGoToOssThenShowFullScreen() throws Exception {
        // The health report entry sits at the top of the "+" menu, so the path has a single title.
        Activity report = openForm(main, InfoInputReportActivity.class, R.string.str_health_report);
        pickPhotos(report, 2);
        text(report, R.id.et_report_purpose, "年度体检");
        save(report);
        TestBackend.await("/report/info/add");
        ListView list = main.findViewById(R.id.list);
        until(() -> shown(list, "年度体检") != null);
        // The newest set's first entry keeps all its image URLs in one string joined by the
        // literal separator "<![HM]>". The brackets are escaped in the regex, so two photos give
        // two parts.
        String[] urls = PTEngine.singleton().getRecordMgr().getNewestDatas().get(0).getList().get(0).getImageUrl().split("<!\\[HM\\]>");
        assertEquals(2, urls.length);
        // Removing OSS_URL_HEAD and adding a leading slash turns the stored URL into a path that
        // the local server answers.
        String key = "/" + urls[0].substring(Constant.OSS_URL_HEAD.length());
        assertTrue(TestBackend.page("http://127.0.0.1:" + server.getPort() + key).startsWith("jpeg")); // in the server's OSS store
        // the card opens the report's history, whose images open full screen
        shown(list, "年度体检").performClick();
        // The card's click started InfoDetailsActivity for that report.
        Intent next = TestBackend.nextStarted();
        InfoDetailsActivity details = Robolectric.buildActivity(InfoDetailsActivity.class, next).setup().get();
        ListView history = details.findViewById(R.id.list);
        until(() -> shown(history, "年度体检") != null);
        // findViewById returns the first match, which is the image grid of the history's first
        // row.
        RecyclerView images = history.findViewById(R.id.image_recycle_view);
        images.measure(0, 0);
        images.layout(0, 0, 1000, 200);
        // Child 1 is the second image, so the pager opened from it shows "2/2".
        images.getChildAt(1).performClick();
        next = TestBackend.nextStarted();
        Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get();
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
    }

    @Test
    public void failedUploadsAreQueuedAndRetriedFromTheFailList() throws Exception {
        // With the server stopped, both the record add and the report's upload fail and go to the
        // fail queue.
        server.stop(); // the network is down
        recordBp("120", "80");
        Activity report = openForm(main, InfoInputReportActivity.class, R.string.str_health_report);
        pickPhotos(report, 1);
        text(report, R.id.et_report_purpose, "血常规");
        save(report);
        // The report's upload begins by asking for an OSS token, and that request is what fails
        // here.
        TestBackend.await("/oss/token/get");
        TextView failNumber = main.findViewById(R.id.tv_fail_number);
        // 2 is the count formatted into the label: the blood pressure record plus the report.
        until(() -> failNumber.getText().toString().equals(main.getString(R.string.str_fail_number, 2)));
        // Runs before the server comes back, so the finished forms are gone before the retried
        // requests succeed.
        destroyFinished();
        server.start();
        // The fail count label on Main opens the fail list.
        failNumber.performClick();
        Intent next = TestBackend.nextStarted();
        FailListActivity fails = Robolectric.buildActivity(FailListActivity.class, next).setup().get();
        ListView list = fails.findViewById(R.id.list);
        // Each pass repopulates the list, retries its first row and waits for the queue to shrink
        // by one: from 2 to 1, then to 0.
        for (int left : new int[] {1, 0}) {
            shadowOf(list).populateItems();
            list.findViewById(R.id.tv_upload_again).performClick();
            until(() -> PTEngine.singleton().getFailUploadMgr().getFailUploadList().size() == left);
        }
        // An empty queue hides the count label.
        until(() -> failNumber.getVisibility() == View.GONE);
        ListView home = main.findViewById(R.id.list);
        // Both retried uploads must now be on home: the report by its purpose and the pressure by
        // its value.
        until(() -> shown(home, "血常规") != null && shown(home, "120") != null);
    }

    @Test
    public void historyEditsAndDeletesEntriesAndOpensTheTrend() {
        // Two blood pressure entries, so the history has one entry to edit and delete and another
        // that remains.
        recordBp("118", "76");
        recordBp("135", "85");
        ListView home = main.findViewById(R.id.list);
        until(() -> shown(home, "135") != null);
        // The row showing the newest value opens the blood pressure history.
        shown(home, "135").performClick();
        Intent next = TestBackend.nextStarted();
        // The type extra is "BP" for blood pressure.
        assertEquals("BP", next.getStringExtra("type"));
        InfoDetailsActivity details = Robolectric.buildActivity(InfoDetailsActivity.class, next).setup().get();
        ListView list = details.findViewById(R.id.list);
        until(() -> shown(list, "118") != null && shown(list, "135") != null);
        // edit the newest entry
        list.findViewById(R.id.tv_edit).performClick();
        // The edit button found first belongs to the first row, which is the newest entry, 135, as
        // the form's prefilled value confirms.
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(PatientInfoInputBPActivity.class, edit.intent).setup().get();
        assertEquals("135", ((TextView) form.findViewById(R.id.et_info_blood_sbp_value)).getText().toString());
        text(form, R.id.et_info_blood_sbp_value, "128");
        save(form);
        // An edit sends an update request, not an add.
        TestBackend.await("/record/set/update");
        assertTrue(form.isFinishing());
        // Delivering RESULT_OK back to the history is what makes it reload after the edit.
        shadowOf(details).receiveResult(edit.intent, Activity.RESULT_OK, null);
        until(() -> shown(home, "128") != null);
        // delete it
        list.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first row's delete is confirmed in the dialog's positive button before this request
        // goes out.
        TestBackend.await("/record/set/delete");
        // Once 128 is deleted, 118 becomes the newest and shows on home.
        until(() -> shown(list, "128") == null && shown(home, "118") != null);
        // a value opens the trend chart
        shown(list, "118").performClick();
        next = TestBackend.nextStarted();
        assertEquals(PatientHistoryLineChartNewActivity.class.getName(), next.getComponent().getClassName());
        // Building the chart from that Intent checks that it sets up without an exception.
        Robolectric.buildActivity(PatientHistoryLineChartNewActivity.class, next).setup();
    }

    @Test
    public void aReminderDueWithinAQuarterHourShowsOnTheBadge() {
        // the care schedule's first reminder is due ten minutes after enrolment
        ListView list = main.findViewById(R.id.list);
        // The adapter is set only once Main's data arrives, so rows can't be populated before
        // then.
        until(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        // Child 0 of the laid-out list is its header view.
        TextView badge = list.getChildAt(0).findViewById(R.id.tv_unread_count); // the list header's
        until(() -> badge.getText().length() > 0); // the header's badge is shown before its count is set
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Exactly one reminder falls within the window.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void headerDrawerAndThePushJump() {
        TextView name = main.findViewById(R.id.tv_name);
        // Waits for the profile to come from the server before the drawer is used.
        until(() -> name.getText().toString().equals("李梅"));
        main.findViewById(R.id.view_order).performClick(); // a drawer entry
        assertEquals(MyOrderActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        // a reminder notification tapped before the app started opens the reminders
        PTEngine.singleton().getConfig().setPushType((short) 10);
        // Push type 10 with the jump flag set makes the next Main built open the reminders at
        // once; the flag is then cleared, as the last assertion checks.
        PTEngine.singleton().getConfig().setPushJumpFlag(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(MyRemindActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        assertFalse(PTEngine.singleton().getConfig().isPushJumpFlag());
    }
}
