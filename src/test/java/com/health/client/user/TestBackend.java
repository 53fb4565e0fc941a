package com.health.client.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.BaseDialog;
import com.health.client.user.engine.Config;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.server.BackendServer;
import com.health.user.domain.vip.VipOptionInfo;

import io.rong.imlib.RongIMClient;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the replacement backend in-process on a free port and points the app's host settings at it; the helpers
 * the tests share (running the main looper until an answer or a condition, reading and typing into views).
 */
public final class TestBackend {

    public static BackendServer start() throws Exception {
        // Port 0 makes the OS pick a free port; getPort() gives the port actually bound.
        BackendServer server = new BackendServer(0);
        server.start();
        // the IM stand-in checks tokens with, and reports messages to, this backend, as RongCloud does with the app's server
        RongIMClient.setTokenVerifier(server::imUserIdOf);
        RongIMClient.setMessageRouter(server::imMessage);
        String host = "http://127.0.0.1";
        String port = ":" + server.getPort();
        // The static host and page constants must be set before the engine is rebuilt below, which
        // reads them.
        Constant.HOST_IP = host;
        Constant.HOST_IP_HTML = host;
        Constant.PORT = port;
        Constant.PORT2 = port;
        Constant.OSS_ENDPOINT = host + ":" + server.getOssPort(); // the server's upload port (see WebPages.ossPut)
        Constant.OSS_URL_HEAD = host + port + "/"; // uploaded objects (portraits, report photos) are read back from the server
        String pages = host + port + "/health/"; // the pages, as Setting's host switch recomputes them
        Constant.HEALTH_PAGE_URL = pages + "questionnaires/info-add.html";
        Constant.HEALTH_EDIT_URL = pages + "questionnaires/info-edit.html";
        Constant.HEALTH_FILE_URL = pages + "questionnaires/info-details.html";
        Constant.HEALTH_PAGE_CLIMACTERIC_URL = pages + "questionnaires/climacteric-details.html";
        Constant.HEALTH_PAGE_CLIMACTERIC_URL_ADD = pages + "questionnaires/climacteric-add.html";
        Constant.HEALTH_PAGE_CLIMACTERIC_URL_UPDATE = pages + "questionnaires/climacteric-edit.html";
        Constant.SERVICE_URL = pages + "user/license.html";
        Constant.NOTICE_URL = pages + "user/notice.html";
        Constant.PRIVILEGES_URL = pages + "vip/privileges.html";
        Constant.AGREEMENT_URL = pages + "service/agreement.html";
        Config.HOST_NAME = host + port + "/patient/app";
        // The engine is a static singleton shared by every test in the JVM; dropping it makes the
        // next one start from the new host with no old session.
        BaseEngine.releaseSingletion();
        PTEngine.singleton().init(RuntimeEnvironment.getApplication());
        // The host is also set on the engine's config directly, so the new server is used even if
        // init picked up another value.
        PTEngine.singleton().getConfig().setHost(Config.HOST_NAME);
        // Without this reset, a dialog left open by an earlier test would suppress dialogs in this
        // one.
        BaseDialog.setIsShowing(false); // a fresh app shows no dialog; the flag is static across tests
        return server;
    }

    /** Runs the main looper until the message for {@code key} arrives. */
    public static Message await(String key) {
        return await(key, null);
    }

    /** Listens for {@code key}, runs {@code cause} (may be null), then the main looper until the message arrives. */
    public static Message await(String key, Runnable cause) {
        // A one-element array, so the listener can hand the message out of the anonymous class.
        final Message[] got = new Message[1];  // set from the UI thread, or from a worker for cmd_invalid_token
        BaseMsgLooper.OnMsgListener l = new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Kept as a copy rather than the delivered instance, which stays with the looper
                // after onMsg returns.
                got[0] = Message.obtain(msg);
            }
        };
        BaseMsgLooper looper = BaseEngine.singleton().getMsgLooper();
        // Registered before cause runs, so an answer that arrives while cause is still running is
        // not missed.
        looper.registerMsgReceiver(key, l);
        try {
            if (cause != null) cause.run();
            until("no answer for " + key, () -> got[0] != null);
        } finally {
            // Removed in finally, so a timed-out wait leaves no listener behind to catch a later
            // test's message.
            looper.unregisterMsgReceiver(l);
        }
        return got[0];
    }

    /** Runs the main looper until {@code done} holds (15 s at most). */
    public static void until(BooleanSupplier done) {
        until(null, done);
    }

    /** Runs the main looper until {@code done} holds (15 s at most); fails with {@code what} if it does not. */
    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before the first pass, so one that already holds returns
        // without running the looper.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() runs only what is due now and does not advance the clock; the sleep gives the
            // HTTP worker threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // The condition is checked once more after the loop, so one that comes true on the last
        // pass still passes.
        assertTrue(what, done.getAsBoolean());
    }

    /** Device auth, then login of {@code phone} with the code the server sent by SMS. */
    public static void login(BackendServer server, String phone) {
        // Device auth comes first: the token it yields is needed by the account requests that
        // follow.
        BaseEngine.singleton().doAuth();
        await(CommonAPI.API_OAUTH_TOKEN_GET);
        PTEngine.singleton().getUserMgr().check("86", phone);
        // smsCode() waits for the code the server records for this phone after check().
        PTEngine.singleton().getUserMgr().login("86", phone, smsCode(server, phone));
        await("/account/login");
    }

    /** A logged-in user with the trial VIP who has submitted the questionnaire, as Main expects. */
    public static void loginVipWithQuestionnaire(BackendServer server, String phone) throws Exception {
        login(server, phone);
        PTEngine.singleton().getVipOrderMgr().commitVipActivateExperience(new VipOptionInfo());
        await("/vip/experience/activate");
        // Goes over HTTP with the token from the login above, so it must follow it.
        submitQuestionnaire(server, "{\"user.name\":\"李梅\"}");
        PTEngine.singleton().getUserMgr().getUserInfo();
        await("/user/info/get");
        PTEngine.singleton().getConfig().setCanLogin(true);
    }

    /** POSTs the answers {@code json} as the questionnaire page does; returns the server's answer. */
    public static String submitQuestionnaire(BackendServer server, String json) throws Exception {
        return submitQuestionnaire(server, 1, json);
    }

    /** POSTs the answers {@code json} as the page of survey {@code type} does; returns the server's answer. */
    public static String submitQuestionnaire(BackendServer server, int type, String json) throws Exception {
        // The token travels as the eslupnek query parameter, so this works only after a login.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/health/questionnaires/submit?type="
                + type + "&eslupnek=" + PTEngine.singleton().getConfig().getToken()).openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // getInputStream() throws on an error status, so a rejected submit fails the caller.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the questionnaire page hands the app through its JS bridge on submit. */
    public static void submitres(WebActivity web, String res) throws Exception {
        Object js = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("callback");
        // Looked up on the bridge object's runtime class; setAccessible allows the call when that
        // class is not public.
        Method submitres = js.getClass().getMethod("submitres", String.class);
        submitres.setAccessible(true);
        submitres.invoke(js, res);
    }

    /** The page at {@code url}, as the WebView gets it. */
    public static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Polls the server only and does not run the looper; returns null if no code comes within 15
     * s.
     */
    public static String smsCode(BackendServer server, String phone) {
        long end = System.currentTimeMillis() + 15000;
        while (server.smsCode(phone) == null && System.currentTimeMillis() < end) {
            sleep();
        }
        return server.smsCode(phone);
    }

    /** Runs the main looper (and its clock) until the app starts the next Activity. */
    public static Intent nextStarted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 15000;
        Intent next;
        // idleFor advances the looper clock, so delayed posts such as screen timers fire, not only
        // work that is due now.
        while ((next = app.getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        assertNotNull("no Activity started", next);
        return next;
    }

    /** The text of the TextView {@code id} in {@code a}. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the TextView {@code id} in {@code v}. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Sets the text of the TextView {@code id} in {@code a}, as typing does. */
    public static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Runs what is due on the main looper; returns the text of the latest toast. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void sleep() {
        try {
            // A 10 ms real pause between passes; an interrupt is kept on the thread rather than
            // swallowed.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
