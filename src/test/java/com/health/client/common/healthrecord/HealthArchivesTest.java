/*
 * Exercises the health-archive index screen and the section and detail screens it opens, against
 * the local test backend under Robolectric. Each test logs in its own phone, creates data through
 * the questionnaire or record uploads, builds the index and follows clicks by replaying the
 * started Intent. open builds a screen inside TestBackend.await, so the waiter is already in place
 * when the call made at start-up is answered. rows, row, titles and tag read the list as the
 * window has laid it out. The tall-screen qualifier keeps every index row a laid-out child, which
 * those lookups rely on.
 */
package com.health.client.common.healthrecord;

import static com.health.client.user.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.PatientHistoryLineChartSingleActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.healthrecord.activity.*;
import com.health.client.common.item.IMHealthArchives;
import com.health.client.common.utils.CommonAPI;
import com.health.client.user.R;
import com.health.client.user.TestBackend;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;
import com.health.server.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // room for every row of the index
public class HealthArchivesTest {
    /**
     * Record code used for every glucose record here. The chart Intent is expected to carry it as
     * its id.
     */
    private static final String BG = "11010601001";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Builds the screen with a listener for {@code key} already in place and waits for that answer. */
    private static <T extends Activity> T open(Class<T> c, Intent i, String key) {
        List<T> built = new ArrayList<>();
        // The activity is built inside the await call. The list carries it out of the lambda,
        // because a lambda cannot assign a local variable.
        TestBackend.await(key, () -> built.add(Robolectric.buildActivity(c, i).setup().get()));
        return built.get(0);
    }

    private static HealthArchivesTitleActivity index(boolean share) throws Exception {
        // The isshare flag picks the share mode. Sections opened from the index receive it, and
        // the chart Intent opened from the detail screen receives it too.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HealthArchivesTitleActivity.class).putExtra("isshare", share);
        return open(HealthArchivesTitleActivity.class, i, CommonAPI.API_HEALTH_ARCHIVES_SUMMA_SHOW);
    }

    /** The list's rows as the window lays them out (index rows count unread tags each time they are bound). */
    private static List<View> rows(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: the window lays the list out
        ListView l = a.findViewById(R.id.list);
        List<View> r = new ArrayList<>();
        // Only laid-out children are collected, so rows that are off screen would be missed.
        for (int i = 0; i < l.getChildCount(); i++) r.add(l.getChildAt(i));
        return r;
    }

    private static View row(Activity a, int id, String text) {
        // The first laid-out row whose view with the given id reads exactly the text. If none
        // matches, the test fails.
        for (View v : rows(a)) if (text.equals(text(v, id))) return v;
        throw new AssertionError("no row " + text);
    }

    private static List<String> titles(Activity a) {
        List<String> t = new ArrayList<>();
        for (View v : rows(a)) t.add(text(v, R.id.tv_title));
        return t;
    }

    private static TextView tag(View row, String name) {
        ViewGroup fl = row.findViewById(R.id.fl_title);
        for (int i = 0; i < fl.getChildCount(); i++) {
            // Each child of the tag flow is a group whose first child is the tag's TextView.
            TextView tv = (TextView) ((ViewGroup) fl.getChildAt(i)).getChildAt(0);
            if (name.equals(tv.getText().toString())) return tv;
        }
        throw new AssertionError("no tag " + name);
    }

    private static int unread(View row) {
        // Returns the raw visibility value, which callers compare with VISIBLE or GONE.
        return row.findViewById(R.id.iv_unread).getVisibility();
    }

    /** A VIP who filled the questionnaire, with the code dictionaries synced as at login. */
    private void login(String phone) throws Exception {
        TestBackend.loginVipWithQuestionnaire(server, phone);
        // Syncs the code dictionary as login would. Detail screens use it to name codes, and they
        // leave out codes it lacks.
        BaseEngine.singleton().getParamCodeMgr().requestExamCodeList(null);
        TestBackend.await(CommonAPI.API_PARAM_CODE_SHOW);
    }

    /** The questionnaire as its web page submits it. */
    private void submit(String json) throws Exception {
        TestBackend.submitQuestionnaire(server, json);
        // User info is fetched again after the web submission, so the engine holds the new
        // questionnaire values.
        PTEngine.singleton().getUserMgr().getUserInfo();
        TestBackend.await("/user/info/get");
    }

    private static void addSet(String type, String day, String... codeResult) {
        RecordSet set = new RecordSet();
        set.setType(type);
        set.setHappenTime(day + " 08:00:00");
        List<Record> l = new ArrayList<>();
        // Arguments come in code, result pairs. For example ("1090101011","130","1090101010","85")
        // makes two records, and an odd count would fail on the missing result.
        for (int i = 0; i < codeResult.length; i += 2) {
            Record r = new Record();
            r.setCode(codeResult[i]);
            r.setResult(codeResult[i + 1]);
            l.add(r);
        }
        set.setList(l);
        PTEngine.singleton().getRecordMgr().requestAddRecord(set);
        // Each upload is awaited, so a screen opened afterwards sees the record on the server.
        TestBackend.await("/record/set/add");
    }

    @Test
    public void indexOpensEachSectionWithTheUsersArchive() throws Exception {
        TestBackend.loginVipWithQuestionnaire(server, "13800000081");
        submit("{\"user.name\":\"李梅\",\"user.gender\":\"2\",\"archives.healthSummary\":\"血压偏高\",\"present.disease\":\"高血压\","
                + "\"personal.smoking\":\"不吸烟\",\"menstrual.menarcheAge\":\"13\",\"menstrual.bloodVolume\":\"50\","
                + "\"birth.deliveryNum\":\"1\",\"family.relation\":\"母亲\",\"family.symptom\":\"糖尿病\"}");
        HealthArchivesTitleActivity idx = index(false);
        // No record set is added in this test, and the index has no 健康数据 row. The record tests
        // below do find that row.
        assertEquals("[个人信息, 健康状况, 生活习惯, 月经史, 生育史, 家族史, 健康小结, 异常档案]", titles(idx).toString());

        // A null key builds the personal-information page without waiting for any backend call.
        Activity p = page(idx, "个人信息", HealthArchivesPersonalInformationActivity.class, null);
        assertEquals("李梅", text(p, R.id.tv_full_name_value));
        // The questionnaire's gender "2" is shown as "女".
        assertEquals("女", text(p, R.id.tv_sex_value));
        p = page(idx, "健康状况", HealthArchivesHealthConditionActivity.class, CommonAPI.API_HEALTH_ARCHIVES_PRESENT_HISTORY_GET);
        assertEquals("高血压", text(p, R.id.tv_basic_disease_value));
        p = page(idx, "生活习惯", HealthArchivesLifeHabitActivity.class, CommonAPI.API_HEALTH_ARCHIVES_PERSONAL_HISTORY_INFO_GET);
        assertEquals("不吸烟", text(p, R.id.tv_smoking_value));
        p = page(idx, "月经史", HealthArchivesMenstrualHistoryActivity.class, CommonAPI.API_HEALTH_ARCHIVES_MENSTRUAL_HISTORY_INFO_GET);
        // The raw answers get units on screen: "13" becomes "13岁", "50" becomes "50ml", and "1"
        // becomes "1次" below.
        assertEquals("13岁", text(p, R.id.tv_menarche_age_value));
        assertEquals("50ml", text(p, R.id.tv_menstruation_volume_value));
        p = page(idx, "生育史", HealthArchivesChildbearingHistoryActivity.class, CommonAPI.API_HEALTH_ARCHIVES_BIRTH_HISTORY_INFO_GET);
        assertEquals("1次", text(p, R.id.tv_delivery_times_value));
        p = page(idx, "家族史", HealthArchivesFamilyHistoryActivity.class, CommonAPI.API_HEALTH_ARCHIVES_FAMILY_HISTORY_INFO_GET);
        // The family-history row is found by its relation, and the disease is read from that same
        // row.
        assertEquals("糖尿病", text(row(p, R.id.tv_relationship, "母亲"), R.id.tv_basic_disease_value));
        p = page(idx, "健康小结", HealthArchivesSummaryActivity.class, CommonAPI.API_HEALTH_ARCHIVES_INFO_NEWEST_GET);
        assertEquals("血压偏高", text(p, R.id.tv_value));
        p = page(idx, "异常档案", HealthArchivesExceptionActivity.class, CommonAPI.API_HEALTH_ARCHIVES_ABNORMAL_HISTORY_SHOW);
        assertEquals(2, rows(p).size()); // both submissions
        View newest = rows(p).get(0);
        // The newest entry is listed first, and its text is the summary label, a newline, then the
        // disease.
        assertEquals("疾病概述：\n高血压", text(newest, R.id.tv_disease_summary));
        assertEquals(View.GONE, newest.findViewById(R.id.tv_revise).getVisibility()); // doctors only
    }

    @Test
    public void healthDataTagsOpenSpecialityAllRecordsAndLatestRecords() throws Exception {
        login("13800000082");
        addSet("BG", "2017-06-01", BG, "5.6");
        addSet("BP", "2017-06-01", "1090101011", "130", "1090101010", "85");
        addSet("Ovary", "2017-06-01", "11010801001", "40");
        HealthArchivesTitleActivity idx = index(false);
        // The 健康数据 row exists only because records were uploaded above. Its tags lead to different
        // screens.
        View data = row(idx, R.id.tv_title, "健康数据");

        tag(data, "血压心率").performClick(); // type 2: the newest records
        Intent i = TestBackend.nextStarted();
        assertEquals(HealthArchivesDetailActivity.class.getName(), i.getComponent().getClassName());
        // The newest-records screen is built only after the last-record call for its menu has been
        // answered.
        HealthArchivesDetailActivity detail = open(HealthArchivesDetailActivity.class, i, CommonAPI.API_HEALTH_ARCHIVES_IMAGE_RECORD_LAST_SHOW_BY_MENU);
        ExpandableListView el = detail.findViewById(R.id.expandable_list);
        assertEquals(2, el.getExpandableListAdapter().getGroupCount()); // systolic and diastolic

        tag(data, "妇科专项").performClick(); // no type: the speciality sub-index
        i = TestBackend.nextStarted();
        assertEquals(HealthArchivesSpecialityTitleActivity.class.getName(), i.getComponent().getClassName());
        Activity sp = open(HealthArchivesSpecialityTitleActivity.class, i, CommonAPI.API_HEALTH_ARCHIVES_SPECIAL_SUMMA_SHOW);
        row(sp, R.id.tv_title, "卵巢功能").performClick();
        i = TestBackend.nextStarted();
        assertEquals(HealthArchivesDetailAllActivity.class.getName(), i.getComponent().getClassName());
        // The speciality row passes its id as an extra, and the all-records screen queries by it.
        assertEquals("9052", i.getStringExtra("id"));
        Activity all = open(HealthArchivesDetailAllActivity.class, i, CommonAPI.API_HEALTH_ARCHIVES_RECORD_SHOW_BY_MENU);
        // The first date column reads "06/01" for the set dated 2017-06-01.
        assertEquals("06/01", text(all, R.id.tv_date_first));
        assertEquals("卵泡刺激素(FSH)", text(rows(all).get(0), R.id.tv_name));
        assertEquals("40", text(rows(all).get(0), R.id.tv_value_first));
    }

    @Test
    public void emptyArchive() throws Exception {
        // A plain login with no questionnaire and no records.
        TestBackend.login(server, "13800000083");
        PTEngine.singleton().getUserMgr().getUserInfo();
        TestBackend.await("/user/info/get");
        HealthArchivesTitleActivity idx = index(false);
        assertEquals("[个人信息]", titles(idx).toString()); // nothing else holds data yet
        // Section pages are opened straight from an Intent, because the index offers no row for
        // them. They show empty values or no rows, and nothing fails.
        Activity p = open(HealthArchivesHealthConditionActivity.class, new Intent(idx, HealthArchivesHealthConditionActivity.class),
                CommonAPI.API_HEALTH_ARCHIVES_PRESENT_HISTORY_GET);
        assertEquals("", text(p, R.id.tv_basic_disease_value));
        p = open(HealthArchivesFamilyHistoryActivity.class, new Intent(idx, HealthArchivesFamilyHistoryActivity.class),
                CommonAPI.API_HEALTH_ARCHIVES_FAMILY_HISTORY_INFO_GET);
        assertEquals(0, rows(p).size());
    }

    @Test
    public void indexMarksUnreadSections() throws Exception {
        TestBackend.loginVipWithQuestionnaire(server, "13800000084");
        addSet("BG", "2017-06-01", BG, "5.6");
        // Sleeps until just past the next whole second. At 300 ms into a second it sleeps 750 ms
        // and wakes 50 ms after the boundary, so the index loads in a later second than the
        // record.
        Thread.sleep(1050 - System.currentTimeMillis() % 1000); // the server's change times are whole seconds
        HealthArchivesTitleActivity idx = index(false);
        View info = row(idx, R.id.tv_title, "个人信息");
        View data = row(idx, R.id.tv_title, "健康数据");
        assertEquals(View.VISIBLE, unread(info));
        assertEquals(View.VISIBLE, unread(data));
        TextView bg = tag(data, "血糖");
        assertNotNull(bg.getBackground()); // the unread mark
        info.performClick();
        // Each click records a started Intent, and it is consumed here, so later nextStarted calls
        // do not return these.
        TestBackend.nextStarted();
        bg.performClick();
        TestBackend.nextStarted();
        assertEquals(View.GONE, unread(info));
        assertEquals(View.GONE, unread(data)); // its only unread tag was read
        assertEquals(null, bg.getBackground());

        idx = index(false); // nothing new: the read marks stay
        assertEquals(View.GONE, unread(row(idx, R.id.tv_title, "个人信息")));
        // 健康小结 was never opened, so it stays unread while the opened sections stay read.
        assertEquals(View.VISIBLE, unread(row(idx, R.id.tv_title, "健康小结")));
        assertEquals(View.GONE, unread(row(idx, R.id.tv_title, "健康数据")));

        // A BP set on a new day is uploaded after the earlier reads, so only its group and tag
        // become unread again.
        addSet("BP", "2017-06-02", "1090101011", "130");
        idx = index(false); // a new record: its group and tag are unread again
        data = row(idx, R.id.tv_title, "健康数据");
        assertEquals(View.VISIBLE, unread(data));
        assertNotNull(tag(data, "血压心率").getBackground());
        assertEquals(null, tag(data, "血糖").getBackground());
    }

    @Test
    public void allRecordsWithACodeThatHasNoDictionaryEntry() throws Exception {
        login("13800000085");
        // The second code has no dictionary entry, and the detail screen drops it.
        addSet("BG", "2017-06-01", BG, "5.6", "11010601999", "9.9");
        addSet("BG", "2017-07-01", BG, "6.1");
        HealthArchivesTitleActivity idx = index(true);
        tag(row(idx, R.id.tv_title, "健康数据"), "血糖").performClick();
        Intent i = TestBackend.nextStarted();
        Activity all = open(HealthArchivesDetailAllActivity.class, i, CommonAPI.API_HEALTH_ARCHIVES_RECORD_SHOW_BY_MENU);
        assertEquals(1, rows(all).size()); // the code without an entry is left out
        View fbg = rows(all).get(0);
        // The newest value comes first: 6.1 from 07/01, then 5.6 from 06/01.
        assertEquals("6.1", text(fbg, R.id.tv_value_first));
        assertEquals("5.6", text(fbg, R.id.tv_value_second));
        assertEquals("07/01", text(all, R.id.tv_date_first));
        all.findViewById(R.id.tv_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both arrows stand at the end of the data, so each shows the no-more-data toast.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // The toast record is reset between arrows, so the second assertion checks a new toast.
        ShadowToast.reset();
        all.findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        fbg.performClick();
        Intent chart = TestBackend.nextStarted();
        assertEquals(PatientHistoryLineChartSingleActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals(BG, chart.getStringExtra("id"));
        // The share flag given to the index is passed through the detail screen to the chart.
        assertTrue(chart.getBooleanExtra("isshare", false));
    }

    @Test
    public void shareAnArchivePageIntoTheChat() throws Exception {
        TestBackend.loginVipWithQuestionnaire(server, "13800000086");
        HealthArchivesTitleActivity idx = index(true); // as the chat's archives plugin opens it
        row(idx, R.id.tv_title, "个人信息").performClick();
        Intent i = TestBackend.nextStarted();
        assertTrue(i.getBooleanExtra("isshare", false));
        Activity p = Robolectric.buildActivity(HealthArchivesPersonalInformationActivity.class, i).setup().get();
        // In share mode the title bar's right side holds a text button, and clicking it ends the
        // page.
        TextView share = (TextView) ((ViewGroup) p.findViewById(R.id.title_bar_right)).getChildAt(0);
        assertEquals("分享", share.getText().toString());
        share.performClick();
        assertTrue(p.isFinishing());
        // The page finishes with RESULT_OK and returns its archive card under "data".
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent result = shadowOf(p).getResultIntent();
        IMHealthArchives a = (IMHealthArchives) result.getSerializableExtra("data");
        assertEquals(3, a.getType());
        assertEquals("个人信息", a.getArchivesTitle());
        assertEquals("李梅", a.getUserName());

        shadowOf(idx).receiveResult(i, Activity.RESULT_OK, result); // the index hands it on to the plugin
        // The index finishes too and returns a card with the same title to whatever opened it.
        assertTrue(idx.isFinishing());
        assertEquals(a.getArchivesTitle(), ((IMHealthArchives) shadowOf(idx).getResultIntent().getSerializableExtra("data")).getArchivesTitle());
    }

    /**
     * Opens a section from its index row. The row's title must travel as the "data" extra, and the
     * screen is built directly when there is no key to wait for.
     */
    private static Activity page(HealthArchivesTitleActivity idx, String title, Class<? extends Activity> c, String key) throws Exception {
        row(idx, R.id.tv_title, title).performClick();
        Intent i = TestBackend.nextStarted();
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra("data"));
        return key == null ? Robolectric.buildActivity(c, i).setup().get() : open(c, i, key);
    }
}
