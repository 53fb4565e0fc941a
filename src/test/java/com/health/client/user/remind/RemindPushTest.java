/*
 * Exercises the user app's reminder screens, reminder alarms and push setup against a test backend
 * that is started before each test and stopped after it. Each test logs in with its own phone
 * number and drives activities with Robolectric. It then waits on TestBackend.await for the named
 * endpoint's reply before checking views, the shadowed alarm and notification services, or the
 * server's record. Reminder status on the server is read back through statusOnServer, and the push
 * tests set the device brand by reflection before checking which receiver component is enabled.
 */
package com.health.client.user.remind;

import static com.health.client.user.TestBackend.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.utils.Utils;
import com.health.client.user.R;
import com.health.client.user.TestBackend;
import com.health.client.user.activity.Launcher;
import com.health.client.user.activity.MainActivity;
import com.health.client.user.activity.MsgActivity;
import com.health.client.user.activity.ToBeVipActivity;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.push.MyGTReceiver;
import com.health.client.user.push.MyXMReceiver;
import com.health.client.user.utils.Constant;
import com.health.client.user.utils.DeviceUtil;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.remind.ReminderDetails;
import com.health.server.BackendServer;
import com.igexin.sdk.PushManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** Reminders with their alarms, and push registration and routing. */
@RunWith(RobolectricTestRunner.class)
public class RemindPushTest {

    /**
     * A fresh backend per test, assigned in setUp; tests pass it to the login helpers and reach
     * into its data by reflection.
     */
    private BackendServer server;
    /**
     * The alarm, notification and package manager services checked below all come from this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void upcomingRemindersAreGroupedByDateAndStopAndResumeSwitchTheAlarm() {
        TestBackend.login(server, "13700000001");
        MyRemindActivity activity = Robolectric.buildActivity(MyRemindActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Rows are counted only once the list has an adapter with at least one row.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // a date row before the first reminder of each date
        java.util.Set<String> dates = new java.util.HashSet<String>();
        List<ReminderDetails> future = PTEngine.singleton().getRemindMgr().getReminderFutureList();
        for (ReminderDetails r : future) {
            // The first ten characters of the remind time are the date key, so reminders sharing
            // that prefix form one group.
            dates.add(r.getRemindTime().substring(0, 10));
        }
        int count = list.getAdapter().getCount();
        // Each date adds one header row, so three reminders over two dates give five rows.
        assertEquals(future.size() + dates.size(), count);
        assertEquals(MyRemindActivity.TYPE_TIME, list.getAdapter().getItemViewType(0));
        assertEquals(MyRemindActivity.TYPE_NOTICE, list.getAdapter().getItemViewType(1));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int scheduled = alarms.getScheduledAlarms().size();
        // Alarms are expected one per entry of the future to-do list, not one per row.
        assertEquals(PTEngine.singleton().getRemindMgr().getFutureToDoList().size(), scheduled);

        // The last row is always a reminder, never a header, because a header comes before the
        // reminders of its date.
        RemindItemView item = (RemindItemView) list.getAdapter().getView(count - 1, null, list); // the latest one
        TextView stop = item.findViewById(R.id.tv_cancel);
        stop.performClick();
        // The awaited reply's arg1 must be 0 for the stop to count.
        assertEquals(0, TestBackend.await("/remind/status/update").arg1);
        assertEquals(activity.getString(R.string.str_remind_cancel_stop), stop.getText().toString());
        // Stopping cancels exactly one scheduled alarm.
        assertEquals(scheduled - 1, alarms.getScheduledAlarms().size());
        // The server is expected to record status 3 for the clicked reminder, id "4".
        assertEquals(3, statusOnServer("4"));

        // A second click on the same button resumes the reminder, so the alarm count and the
        // status of 0 both come back.
        stop.performClick();
        TestBackend.await("/remind/status/update");
        assertEquals(scheduled, alarms.getScheduledAlarms().size());
        assertEquals(0, statusOnServer("4"));

        // the schedule ends: a refresh that finds none empties the list
        ReflectionHelpers.<com.google.gson.JsonObject>getField(server, "data").remove("reminders");
        PTEngine.singleton().getRemindMgr().requestRemindFutureList(activity);
        TestBackend.await("/remind/future/show");
        // With no reminders there are no header rows either, and the empty view is shown.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void pastRemindersArePagedAndTickedDone() {
        TestBackend.login(server, "13700000002");
        HistoryRemindActivity activity = Robolectric.buildActivity(HistoryRemindActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        RemindItemView item = null;
        // Header rows are skipped, and the loop stops at the first notice row; if there is none,
        // item stays null and the click below throws.
        for (int i = 0; i < list.getAdapter().getCount() && item == null; i++) {
            if (list.getAdapter().getItemViewType(i) == MyRemindActivity.TYPE_NOTICE) {
                item = (RemindItemView) list.getAdapter().getView(i, null, list);
            }
        }
        item.findViewById(R.id.iv_finish).performClick();
        assertEquals(0, TestBackend.await("/remind/status/update").arg1);

        // newest first: the page after the newest one holds the older one
        PTEngine.singleton().getRemindMgr().requestRemindHistoryList(6);
        @SuppressWarnings("unchecked")
        ListRes<ReminderDetails> older = (ListRes<ReminderDetails>) TestBackend.await("/remind/history/show").obj;
        assertEquals(1, older.getList().size());
        assertEquals("5", older.getList().get(0).getId());
        // The statuses of 6 and 5 must add up to 1, so the tick is expected on whichever of the
        // two was the first notice row.
        assertEquals(1, statusOnServer("6") + statusOnServer("5"));
    }

    @Test
    public void anAlarmPostsTheReminderNotificationWhoseTapOpensMyReminders() throws Exception {
        TestBackend.loginVipWithQuestionnaire(server, "13700000003");
        // Loading the future list schedules the alarms, so a next scheduled alarm exists to read.
        PTEngine.singleton().getRemindMgr().requestRemindFutureList(app);
        TestBackend.await("/remind/future/show");
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The intent saved in the alarm's PendingIntent is what the receiver gets when the alarm
        // fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        new RemindReceiver().onReceive(app, fired);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's text is the fired intent's "data" extra.
        assertEquals(fired.getStringExtra("data"), n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), open.getComponent().getClassName());

        // the tap: the app starts (guide seen, storage granted), Home takes over the reminder's jump
        app.getSharedPreferences(Constant.APP_VERSION, Context.MODE_PRIVATE).edit()
                .putString(Constant.SAVED_APP_VERSION, Utils.getVersion(app)).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(Launcher.class, open).setup();
        // Launcher is expected to start MainActivity, and Main in turn starts MyRemindActivity.
        Intent home = TestBackend.nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, home).setup();
        assertEquals(MyRemindActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }

    @Test
    public void registrationPicksThePlatformByBrandAndReportsTheClientIdAtLogin() {
        // The brand is set by reflection because Build.BRAND is a static final field.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        // Xiaomi yields 3, enabling the XM receiver and disabling the GT one.
        assertEquals(3, new DeviceUtil(app).registerPush());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(MyGTReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(MyXMReceiver.class));

        ReflectionHelpers.setStaticField(Build.class, "BRAND", "samsung");
        // Any other brand, here samsung, yields 2 and enables the GT receiver.
        assertEquals(2, new DeviceUtil(app).registerPush());
        // Idling the main looper lets queued work finish before the client id is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(MyGTReceiver.class));
        assertEquals(PushManager.getInstance().getClientid(app), PTEngine.singleton().getConfig().getPushClientId());

        TestBackend.login(server, "13700000004");
        // After login the stored client id is sent to /push/client/update, whose reply must carry
        // arg1 0.
        PTEngine.singleton().getUserMgr().updatePushClient(app);
        assertEquals(0, TestBackend.await("/push/client/update").arg1);
    }

    @Test
    public void eachPushTypeOpensItsScreenFromHome() throws Exception {
        TestBackend.loginVipWithQuestionnaire(server, "13700000005");
        new DeviceUtil(app).registerPush();
        // Each pair is a push type and the screen it should open; type 99 is expected to fall back
        // to MyRemindActivity.
        Object[][] routes = {{2, MsgActivity.class}, {10, MyRemindActivity.class}, {99, MyRemindActivity.class},
                {11, ToBeVipActivity.class}, {12, ToBeVipActivity.class}};
        for (Object[] route : routes) {
            // The payload is a JSON object holding only the type.
            PushManager.deliverPayload(app, ("{\"type\":" + route[0] + "}").getBytes("UTF-8"));
            // A push first opens Launcher; a newly built MainActivity then starts the routed
            // screen.
            assertEquals(Launcher.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent opened = TestBackend.nextStarted();
            assertEquals(((Class<?>) route[1]).getName(), opened.getComponent().getClassName());
            if (route[1] == ToBeVipActivity.class) {
                // ToBeVipActivity gets the push type minus 10, so 11 gives 1 and 12 gives 2.
                assertEquals((Integer) route[0] - 10, opened.getIntExtra("type", 0));
            }
            // Draining the other started intents makes the next route's nextStarted read its own
            // launch.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // Main's other start-up screens are not this route's
            }
        }
    }

    /**
     * Reads the receiver's enabled setting, which registerPush is expected to set to enabled or
     * disabled.
     */
    private int state(Class<?> receiver) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
    }

    /**
     * Searches the first history page, then the future list, for the id and returns the first
     * match's status.
     */
    private static int statusOnServer(String id) {
        PTEngine.singleton().getRemindMgr().requestRemindHistoryList(0);
        @SuppressWarnings("unchecked")
        ListRes<ReminderDetails> past = (ListRes<ReminderDetails>) TestBackend.await("/remind/history/show").obj;
        PTEngine.singleton().getRemindMgr().requestRemindFutureList(RuntimeEnvironment.getApplication());
        @SuppressWarnings("unchecked")
        ListRes<ReminderDetails> future = (ListRes<ReminderDetails>) TestBackend.await("/remind/future/show").obj;
        for (ListRes<ReminderDetails> l : java.util.Arrays.asList(past, future)) {
            for (ReminderDetails r : l.getList()) {
                if (r.getId().equals(id)) {
                    return r.getStatus();
                }
            }
        }
        // A reminder missing from both lists fails the calling test.
        throw new AssertionError("no reminder " + id);
    }
}
