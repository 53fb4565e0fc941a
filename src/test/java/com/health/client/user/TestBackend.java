package com.health.client.user;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.CommonAPI;
import com.health.client.user.engine.Config;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.server.BackendServer;
import com.health.user.domain.vip.VipOptionInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Starts the replacement backend in-process on a free port and points the app's host settings at it. */
public final class TestBackend {

    public static BackendServer start() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        String host = "http://127.0.0.1";
        String port = ":" + server.getPort();
        Constant.HOST_IP = host;
        Constant.HOST_IP_HTML = host;
        Constant.PORT = port;
        Constant.PORT2 = port;
        Constant.OSS_ENDPOINT = host + ":" + server.getOssPort(); // the server's upload port (see WebPages.ossPut)
        Constant.OSS_URL_HEAD = host + port + "/"; // uploaded objects (portraits, report photos) are read back from the server
        Constant.HEALTH_PAGE_URL = host + port + "/health/questionnaires/info-add.html";
        Config.HOST_NAME = host + port + "/patient/app";
        BaseEngine.releaseSingletion();
        PTEngine.singleton().init(RuntimeEnvironment.getApplication());
        PTEngine.singleton().getConfig().setHost(Config.HOST_NAME);
        return server;
    }

    /** Runs the main looper until the message for {@code key} arrives. */
    public static Message await(String key) {
        final Message[] got = new Message[1];  // set from the UI thread, or from a worker for cmd_invalid_token
        BaseMsgLooper.OnMsgListener l = new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                got[0] = Message.obtain(msg);
            }
        };
        BaseMsgLooper looper = BaseEngine.singleton().getMsgLooper();
        looper.registerMsgReceiver(key, l);
        long end = System.currentTimeMillis() + 15000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        looper.unregisterMsgReceiver(l);
        assertNotNull("no answer for " + key, got[0]);
        return got[0];
    }

    /** Device auth, then login of {@code phone} with the code the server sent by SMS. */
    public static void login(BackendServer server, String phone) {
        BaseEngine.singleton().doAuth();
        await(CommonAPI.API_OAUTH_TOKEN_GET);
        PTEngine.singleton().getUserMgr().check("86", phone);
        PTEngine.singleton().getUserMgr().login("86", phone, smsCode(server, phone));
        await("/account/login");
    }

    /** A logged-in user with the trial VIP who has submitted the questionnaire, as Main expects. */
    public static void loginVipWithQuestionnaire(BackendServer server, String phone) throws Exception {
        login(server, phone);
        PTEngine.singleton().getVipOrderMgr().commitVipActivateExperience(new VipOptionInfo());
        await("/vip/experience/activate");
        String token = PTEngine.singleton().getConfig().getToken();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + "/health/questionnaires/submit?eslupnek=" + token).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"user.name\":\"李梅\"}".getBytes("UTF-8"));
        c.getInputStream().close();
        PTEngine.singleton().getUserMgr().getUserInfo();
        await("/user/info/get");
        PTEngine.singleton().getConfig().setCanLogin(true);
    }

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
        while ((next = app.getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        assertNotNull("no Activity started", next);
        return next;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
