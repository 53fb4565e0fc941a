/*
 * Drives the user-side managers, reached through PTEngine and BaseEngine, against a BackendServer
 * started fresh for each test, and checks both the replies and the state the managers leave in
 * Config. Each flow sends a request through a manager and then blocks on TestBackend.await for the
 * message keyed by that request's path. It reads arg1 as the result code, with 0 for success, obj
 * as the parsed body, and the message data for error fields. Most flows call TestBackend.login
 * first, because the record, consult, order and VIP requests below run under that session.
 */
package com.health.client.user.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.health.client.common.engine.BaseEngine;
import com.health.client.user.TestBackend;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.consult.ConsultInfo;
import com.health.core.domain.order.OrderInfo;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;
import com.health.core.domain.user.UserInfo;
import com.health.user.domain.vip.VipOptionInfo;
import com.health.server.BackendServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's managers, as PTEngine joins them, against the replacement backend in-process. */
@RunWith(RobolectricTestRunner.class)
public class BackendFlowsTest {

    /**
     * Started before each test and stopped after it; each test also uses its own phone number, so
     * accounts, records and orders from one test never show up in another.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deviceAuthThenLoginWithTheSentCodeBindsANewUserWithoutVip() {
        // After TestBackend.login, the engine's Config must hold a non-empty UID and the user
        // manager must report a session.
        TestBackend.login(server, "13800000001");
        Config config = PTEngine.singleton().getConfig();
        assertFalse(config.getUID().isEmpty());
        assertTrue(PTEngine.singleton().getUserMgr().isLogin());

        // getUserInfo is asynchronous: Config's patient info is refreshed only once the
        // /user/info/get reply arrives with 0, so the checks on it must come after the await.
        PTEngine.singleton().getUserMgr().getUserInfo();
        assertEquals(0, TestBackend.await("/user/info/get").arg1);
        UserInfo user = config.getPatientInfo();
        assertNull(user.getVipInfo());
        assertEquals(0, user.getFillFlag());
    }

    @Test
    public void aWrongCodeIsRefused() {
        // The device token request must finish before check and login, hence the wait on the OAuth
        // token message; check comes before smsCode reads the code the server holds for this
        // number.
        BaseEngine.singleton().doAuth();
        TestBackend.await(com.health.client.common.utils.CommonAPI.API_OAUTH_TOKEN_GET);
        PTEngine.singleton().getUserMgr().check("86", "13800000002");
        String code = TestBackend.smsCode(server, "13800000002");
        // Sends a code that always differs from the real one: 1111 if the server's code happens to
        // be 0000, and 0000 otherwise.
        PTEngine.singleton().getUserMgr().login("86", "13800000002", "0000".equals(code) ? "1111" : "0000");
        Message msg = TestBackend.await("/account/login");
        // A refused login reports a non-zero arg1 and its error_code in the message data, and the
        // user manager stays logged out.
        assertNotEquals(0, msg.arg1);
        assertEquals("E34001", msg.getData().getString("error_code"));
        assertFalse(PTEngine.singleton().getUserMgr().isLogin());
    }

    @Test
    public void aCallWithATokenTheServerDidNotIssueReachesInvalidToken() {
        // No login is done here; a token the server never issued makes the call end in the
        // cmd_invalid_token message, and the test passes simply because that message arrives.
        PTEngine.singleton().getConfig().setToken("not-issued");
        PTEngine.singleton().getUserMgr().getUserInfo();
        TestBackend.await("cmd_invalid_token");
    }

    @Test
    public void aRecordAddedIsReadBackAsNewestAndPaged() {
        TestBackend.login(server, "13800000003");
        RecordSet set = new RecordSet();
        set.setType("BP");
        set.setHappenTime("2024-05-01 08:00:00");
        set.setList(Arrays.asList(record("1090101011", "128"), record("1090101010", "82")));
        // The set carries two readings of type BP, built by the record helper below, so the
        // newest-data view must show one entry holding both readings.
        PTEngine.singleton().getRecordMgr().requestAddRecord(set);
        assertEquals(0, TestBackend.await("/record/set/add").arg1);

        PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();
        assertEquals(0, TestBackend.await("/health/indicators/show").arg1);
        List<RecordSet> newest = PTEngine.singleton().getRecordMgr().getNewestDatas();
        assertEquals(1, newest.size());
        assertEquals("BP", newest.get(0).getType());
        assertEquals(2, newest.get(0).getList().size());

        // Paging starts from id 0 for the first page; passing the id of the last set on that page
        // asks for what follows it, which is empty because only one set exists.
        BaseEngine.singleton().getBloodChartNewMgr().getRecordSetPullList(0, "BP");
        @SuppressWarnings("unchecked")
        ListRes<RecordSet> page = (ListRes<RecordSet>) TestBackend.await("/record/set/show/by/paging").obj;
        assertEquals(1, page.getList().size());
        BaseEngine.singleton().getBloodChartNewMgr().getRecordSetPullList(Long.parseLong(page.getList().get(0).getId()), "BP");
        page = (ListRes<RecordSet>) TestBackend.await("/record/set/show/by/paging").obj;
        assertTrue(page.getList().isEmpty());
    }

    @Test
    public void vipComesOnlyFromTheTrialAndAnUnpaidOrderStaysPending() {
        TestBackend.login(server, "13800000004");
        // Adding a consult leaves exactly one order, listed with status 1 as long as nothing pays
        // for it.
        ConsultInfo consult = new ConsultInfo();
        consult.setTitle("头痛");
        consult.setSpecialistId("3001");
        PTEngine.singleton().getConsultMgr().requestConsultInfoAdd(consult);
        assertEquals(0, TestBackend.await("/consult/info/add").arg1);
        PTEngine.singleton().getOrderMgr().requestOrderShow("0");
        @SuppressWarnings("unchecked")
        List<OrderInfo> orders = ((ListRes<OrderInfo>) TestBackend.await("/order/show").obj).getList();
        assertEquals(1, orders.size());
        assertEquals(1, orders.get(0).getStatus());

        VipOptionInfo trial = new VipOptionInfo();
        // The trial option sent to activation is grade 4 for 30 days.
        trial.setGradeId(4);
        trial.setDuration(30);
        PTEngine.singleton().getVipOrderMgr().commitVipActivateExperience(trial);
        assertEquals(0, TestBackend.await("/vip/experience/activate").arg1);
        // The VIP grade is read from the refreshed user info, so the info reply must be awaited
        // before Config is checked.
        PTEngine.singleton().getUserMgr().getUserInfo();
        TestBackend.await("/user/info/get");
        assertTrue(PTEngine.singleton().getConfig().getPatientInfo().getVipInfo().getGradeId() > 0);

        // Activating the same trial a second time must be refused with a non-zero code.
        PTEngine.singleton().getVipOrderMgr().commitVipActivateExperience(trial);
        assertNotEquals(0, TestBackend.await("/vip/experience/activate").arg1);
    }

    /**
     * Builds one reading with the given code and result, stamped with the same happen time as the
     * set it goes into.
     */
    private static Record record(String code, String result) {
        Record r = new Record();
        r.setCode(code);
        r.setResult(result);
        r.setHappenTime("2024-05-01 08:00:00");
        return r;
    }
}
