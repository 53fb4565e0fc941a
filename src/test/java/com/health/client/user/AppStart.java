package com.health.client.user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.health.client.user.activity.GuideActivity;
import com.health.client.user.activity.Launcher;
import com.health.client.user.activity.LoginActivity;
import com.health.client.user.engine.Config;
import com.health.server.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command: {@code mvn -B test -Dtest=AppStart [-Dphone=13800138000]}. Starts the replacement backend
 * in-process, points the app's host settings at it, starts the Activity the manifest names as launcher and prints
 * each screen the app reaches. It taps the guide's "enter"; with {@code -Dphone} it goes on past Login: enters the
 * phone, taps "get code", enters the code from the server's SMS log line and taps "log in".
 * Not a test (surefire runs *Test classes): run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // Port 0 lets the OS pick a free port, and the host constants are already pointed at it,
        // so Config.HOST_NAME printed below names the live server.
        BackendServer server = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("backend stand-in on 127.0.0.1:" + server.getPort() + ", app host " + Config.HOST_NAME);
        // Granted before any screen starts, as the tests' setUp does, so this run reaches the same
        // screens the tests do.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        String phone = System.getProperty("phone");
        try {
            // This is the Activity the manifest marks as launcher; a null here ends the walk
            // before any screen is built.
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (next != null) {
                // Each screen is built with the Intent that started it, so its extras reach it;
                // setup() takes it through create, start and resume.
                Activity screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("screen: " + screen.getClass().getSimpleName());
                if (screen instanceof GuideActivity) {
                    System.out.println("  tap enter");
                    screen.findViewById(R.id.rl_guide_three).performClick();
                } else if (screen instanceof LoginActivity && phone != null) {
                    logIn(server, screen, phone);
                    // Cleared so that a later return to Login falls through to the last branch and
                    // stops there instead of logging in again.
                    phone = null;
                } else if (!(screen instanceof Launcher)) {
                    // Real time, while each pass advances the looper clock 100 ms, so about 2 s of
                    // posted work runs before the screen is read.
                    long end = System.currentTimeMillis() + 2000; // the screen's answers from the server
                    while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    System.out.println("  shows:" + shown(screen.getWindow().getDecorView(), new StringBuilder()));
                    System.out.println("  (waits for the user)");
                    break;
                }
                next = next();
            }
        } finally {
            server.stop();
        }
    }

    private static void logIn(BackendServer server, Activity login, String phone) throws Exception {
        System.out.println("  phone " + phone + ", tap get code");
        ((TextView) login.findViewById(R.id.user_edittext)).setText(phone);
        // The in-process server prints its SMS line to System.out, so stdout is captured for the
        // click and the wait, and is restored in finally even when the wait fails.
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        String sms = "SMS to " + phone + ": ";
        try {
            login.findViewById(R.id.click_identifying_code_Tv).performClick();
            // until() runs the main looper meanwhile, so the click's request is sent and answered.
            TestBackend.until("the server sent no SMS code to " + phone, () -> log.toString(StandardCharsets.UTF_8).contains(sms));
        } finally {
            System.setOut(console);
        }
        String out = log.toString(StandardCharsets.UTF_8);
        // The first whitespace-separated word after the marker: "SMS to 13800138000: 4821 ..."
        // gives "4821".
        String code = out.substring(out.indexOf(sms) + sms.length()).trim().split("\\s")[0];
        System.out.println("  server log: " + sms + code);
        System.out.println("  code " + code + ", tap log in");
        ((TextView) login.findViewById(R.id.identifying_code_edittext)).setText(code);
        login.findViewById(R.id.loginTv).performClick();
    }

    /** The texts and hints of the screen's visible views and the pages it loads, each after " | ". */
    private static StringBuilder shown(View v, StringBuilder b) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (v.getVisibility() != View.VISIBLE) return b;
        if (v instanceof TextView) {
            // The hint stands in only when the text is empty.
            CharSequence t = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
            if (t != null && t.length() > 0) b.append(" | ").append(t);
        }
        if (v instanceof WebView) b.append(" | page ").append(((WebView) v).getUrl());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), b);
        return b;
    }

    /** Runs the app until it starts the next screen (null if it shows a dialog or waits). */
    private static Intent next() {
        // A dialog already on screen before this call does not count; only a newer one that is
        // showing stops the walk.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A 15 s wall-clock limit, while each pass advances the looper clock 100 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != dialog && d.isShowing()) {
                System.out.println("dialog: " + shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage());
                return null;
            }
        }
        // A null return ends the walk in run().
        System.out.println("  (no next screen)");
        return null;
    }
}
