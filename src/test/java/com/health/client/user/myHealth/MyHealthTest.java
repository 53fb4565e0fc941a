/*
 * Drives the tabbed health screen under Robolectric against a backend server started fresh for
 * each test, with a logged-in VIP account whose questionnaire is filled. Each test opens the
 * screen, either from Home or directly, and selects a tab with page(). It then waits with
 * TestBackend.await or until for the request that tab sends, taps a row, and checks the Intent
 * that TestBackend.nextStarted hands back. The server is started before login in setUp because
 * login talks to it, and it is stopped after each test.
 */
package com.health.client.user.myHealth;

import static com.health.client.user.TestBackend.text;
import static com.health.client.user.TestBackend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.healthrecord.activity.HealthArchivesTitleActivity;
import com.health.client.common.utils.CommonAPI;
import com.health.client.user.NoSdkSandbox;
import com.health.client.user.R;
import com.health.client.user.TestBackend;
import com.health.client.user.WebActivity;
import com.health.client.user.activity.InfoDetailsActivity;
import com.health.client.user.activity.MainActivity;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;
import com.health.server.BackendServer;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoSdkSandbox.class) // the tabs are hosted Activities
public class MyHealthTest {
    /**
     * Per-test backend; login, every await and the questionnaire submit all go to this instance.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Granted on the application shadow before any activity is built, so every screen created
        // later already holds these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        TestBackend.loginVipWithQuestionnaire(server, "13800000008");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs the whole create/start/resume lifecycle, so the returned activity already has
     * its tabs and pager adapter.
     */
    private MyHealthActivity openMyHealth() {
        return Robolectric.buildActivity(MyHealthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyHealthActivity.class)).setup().get();
    }

    /** Selects a tab and returns its page (each page is a hosted Activity's window, its own id namespace). */
    private static View page(MyHealthActivity a, int i) {
        ViewPager vp = a.findViewById(R.id.vp_content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // once laid out, the pager attaches pages at once
        vp.setCurrentItem(i);
        // The adapter keeps one page view per tab position, so i must be a valid tab index; the
        // view is returned whether or not its content has loaded yet.
        return ((MyHealthActivity.MyPagerAdapter) vp.getAdapter()).listview.get(i);
    }

    @Test
    public void openFromHomeAndSwitchTabs() throws Exception {
        // Adds one plan for the logged-in patient before Home is built, so the plan tab's badge
        // has something to count.
        BaseEngine.singleton().getAntiAgeMgr().addAntiAgingProgram(BaseEngine.singleton().getBaseConfig().getPatientId());
        TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_ADD); // a new plan: Home fetches its red dot
        // Home is built only to tap its entry; the screen it starts is read back from nextStarted
        // below.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tv_assess).performClick();
        // Waits for Home's red-dot fetch, which the badge count on the plan tab depends on.
        until(() -> BaseEngine.singleton().getBaseConfig().getRedDotList() != null);
        Intent next = TestBackend.nextStarted();
        assertEquals(MyHealthActivity.class.getName(), next.getComponent().getClassName());
        // Built from Home's own Intent, so any extras Home put on it reach the screen.
        MyHealthActivity a = Robolectric.buildActivity(MyHealthActivity.class, next).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("最新数据", text(tabs.getTabAt(1).getCustomView(), R.id.tv_title));
        // The badge reads 1 because exactly one plan was added above.
        assertEquals("1", text(tabs.getTabAt(3).getCustomView(), R.id.tv_count));

        // Selecting tab 2 sends the newest-archives request; awaiting it before the assertion lets
        // the selection settle.
        page(a, 2);
        TestBackend.await(CommonAPI.API_HEALTH_ARCHIVES_INFO_NEWEST_GET);
        assertEquals(2, tabs.getSelectedTabPosition());
        View plans = page(a, 3);
        TestBackend.await(CommonAPI.API_ANTI_AGING_PLAN_SHOW);
        ListView list = plans.findViewById(R.id.list);
        // A Robolectric ListView creates no child views until populateItems, so getChildAt(0)
        // would otherwise be null.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.rl_health_program).performClick(); // opening the plan clears its dot
        // Takes the plan screen's Intent off the queue; only the badge change matters here.
        TestBackend.nextStarted();
        shadowOf(Looper.getMainLooper()).idle(); // the broadcast that updates the tabs
        assertEquals(View.GONE, tabs.getTabAt(3).getCustomView().findViewById(R.id.tv_count).getVisibility());
    }

    @Test
    public void questionnairesOpenFilledAndStartUnfilled() throws Exception {
        // Built for its side effect only: the health manager it loads is needed later when the
        // questionnaire is submitted.
        Robolectric.buildActivity(MainActivity.class).setup(); // Home fetches the health manager a submit is sent to
        until(() -> PTEngine.singleton().getDoctorMgr().getImDoctorInfo() != null);
        MyHealthActivity a = openMyHealth();
        View p = page(a, 0);
        // The survey list arrives only after page 0 is shown; the rows' titles and filled state
        // come from it.
        until(() -> PTEngine.singleton().getSurveyMgr().getSurveyInfoList() != null);
        View base = p.findViewById(R.id.rl_health_page_base), climacteric = p.findViewById(R.id.rl_health_page_climacteric);
        assertEquals(a.getString(R.string.str_health_item_health_page_base_title), text(base, R.id.tv_health_page_base_title));
        assertEquals(a.getString(R.string.str_health_item_health_page_climacteric_title),
                text(climacteric, R.id.tv_health_page_climacteric_title));
        assertTrue(base.getHeight() > 0 && climacteric.getHeight() > 0); // the rows can be seen and tapped
        p.findViewById(R.id.rl_health_page_base).performClick();
        Intent web = TestBackend.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The base questionnaire was filled at login, so its row opens type 7, the view of a
        // filled questionnaire.
        assertEquals(7, web.getIntExtra("web_type", 0));
        // The survey id travels twice, as the "id" extra and inside the URL, and the two must
        // agree.
        assertTrue(web.getStringExtra("web_url").contains("&surveyId=" + web.getStringExtra("id")));

        // Runs work left on the main looper by the first tap before the second row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        p.findViewById(R.id.rl_health_page_climacteric).performClick();
        // The climacteric questionnaire is still unfilled, so its row asks first in a dialog; only
        // the positive button starts the form.
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.str_to_add_page), shadowOf(dlg).getMessage().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        web = TestBackend.nextStarted();
        assertEquals(2, web.getIntExtra("web_type", 0));
        assertTrue(web.getBooleanExtra("tag", false));
        // Type 2 here is the same questionnaire type that submitQuestionnaire posts for below.
        assertEquals(2, web.getIntExtra("type", 0));
        // the climacteric questionnaire: filled, then viewed and edited from its row
        assertTrue(TestBackend.page(web.getStringExtra("web_url")).contains("潮热出汗"));
        WebActivity form = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // submitQuestionnaire posts answer 2 for one question to the server, and submitres feeds
        // that reply to the form, which then finishes.
        TestBackend.submitres(form, TestBackend.submitQuestionnaire(server, 2, "{\"climacteric.hotFlush\":\"2\"}"));
        assertTrue(form.isFinishing());
        // Waits for the refreshed newest-survey data, so the row now knows this questionnaire is
        // filled and opens its view (type 7) instead of the dialog.
        TestBackend.await("/survey/newest/show");
        p.findViewById(R.id.rl_health_page_climacteric).performClick();
        web = TestBackend.nextStarted();
        assertEquals(7, web.getIntExtra("web_type", 0));
        // The details page shows the level rendered for the answer 2 that was submitted.
        assertTrue(TestBackend.page(web.getStringExtra("web_url")).contains("<td>中</td>"));
        WebActivity details = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        details.findViewById(R.id.iv_edit).performClick();
        // The edit icon starts its form for a result; the URL of that form shows whether the saved
        // answer is preselected.
        String edit = shadowOf(details).getNextStartedActivityForResult().intent.getStringExtra("web_url");
        assertTrue(TestBackend.page(edit).contains("<option value=\"2\" selected>"));
    }

    @Test
    public void newestDataTabOpensHistory() throws Exception {
        // One record of type "BG" is posted through the record manager and awaited, so the
        // newest-data tab has a row to show.
        RecordSet set = new RecordSet();
        set.setType("BG");
        Record r = new Record();
        r.setCode("11010601001");
        r.setResult("5.6");
        set.setList(Collections.singletonList(r));
        PTEngine.singleton().getRecordMgr().requestAddRecord(set);
        TestBackend.await("/record/set/add");

        MyHealthActivity a = openMyHealth();
        View p = page(a, 1);
        TestBackend.await("/health/indicators/show");
        ListView list = p.findViewById(R.id.list);
        // The indicators reply can reach the adapter after the awaited request, so this polls
        // until a row exists.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(InfoDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The details screen receives the record set's type, so the tapped row is the "BG" record
        // posted above.
        assertEquals("BG", next.getStringExtra("type"));
    }

    @Test
    public void archiveCompletenessOpensIndex() throws Exception {
        MyHealthActivity a = openMyHealth();
        View p = page(a, 2);
        TestBackend.await(CommonAPI.API_HEALTH_ARCHIVES_INFO_NEWEST_GET);
        TextView value = p.findViewById(R.id.tv_health_data_value);
        // The row text shows the no-result string even though the account's completeness is above
        // zero, and both are checked.
        assertEquals(a.getString(R.string.str_no_health_result), value.getText().toString());
        assertTrue(PTEngine.singleton().getHealthArchivesMgr().getArchivesInfo().getCompleteDegree() > 0);
        p.findViewById(R.id.rl_health_data).performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(HealthArchivesTitleActivity.class.getName(), next.getComponent().getClassName());
        // The archive screen receives exactly the text shown in the row as its "value" extra.
        assertEquals(value.getText().toString(), next.getStringExtra("value"));
    }
}
