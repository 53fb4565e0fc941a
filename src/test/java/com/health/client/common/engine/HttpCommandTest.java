/*
 * Covers two parts of the request engine and one of its local stores: HttpCommand.getRequestParam,
 * which builds and signs the query string, and ExamCodeDao, which stores the code dictionary in
 * SQLite. Before each test the engine singleton is released and set up again, so the token and
 * hidden signing parameters start unset.
 */
package com.health.client.common.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.health.client.common.engine.dao.ExamCodeDao;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.GsonUtil;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.device.DeviceInfo;
import com.health.core.domain.login.LoginParam;
import com.health.core.domain.param.ParamCode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine rules every request rests on: the token guard, sorted and signed params, the local code dictionary. */
@RunWith(RobolectricTestRunner.class)
public class HttpCommandTest {

	private BaseConfig config;

	@Before
	public void setUp() {
		// Dropping the singleton and calling init again keeps one test's token or hidden
		// parameters out of the next test.
		BaseEngine.releaseSingletion();
		PTEngine.singleton().init(RuntimeEnvironment.getApplication());
		config = BaseEngine.singleton().getBaseConfig();
	}

	@Test
	public void withoutTokenOnlyDeviceAuthMayBeSent() throws Exception {
		try {
			// With no token set, a normal API path is refused with TokenException before any query
			// is built.
			HttpCommand.getRequestParam("/user/info/get", null, null);
			fail("a request without token must not be built");
		} catch (TokenException expected) {
		}
		// Only the token-get path is built without a token. With no params its query is just the
		// signature, so it starts with "sign=".
		String query = HttpCommand.getRequestParam(CommonAPI.API_OAUTH_TOKEN_GET, null, new DeviceInfo());
		assertTrue(query, query.startsWith("sign="));
	}

	@Test
	public void paramsAreSortedSpacesEscapedAndSignedWithBodyDigestAndFingerprint() throws Exception {
		config.setToken("token-1");
		// The hidden parameter is added to the signed text but never appears in the query itself.
		config.setHideParams("fingerprint");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "BP");
		params.put("startIndex", 0);
		params.put("happenTime", "2024-01-01 10:00");
		LoginParam body = new LoginParam();
		body.setPhone("13800000000");

		String query = HttpCommand.getRequestParam("/record/set/add", params, body);

		String bodyDigest = hex("SHA-1", GsonUtil.createGson().toJson(body));
		// The signed text lists keys in sorted order and puts the SHA-1 of the body's JSON under
		// "body", which sorts first. The query leaves that body entry out, writes the space as %20
		// and keeps the colon, then appends the SHA-384 of the signed text followed by
		// "fingerprint".
		String unsigned = "body=" + bodyDigest + "&happenTime=2024-01-01 10:00&startIndex=0&type=BP";
		assertEquals("happenTime=2024-01-01%2010:00&startIndex=0&type=BP&sign=" + hex("SHA-384", unsigned + "fingerprint"),
				query);
	}

	@Test
	public void examCodeDictionaryRoundTripsThroughSqlite() {
		ParamCode code = new ParamCode();
		code.setCode("BP_SBP");
		code.setChineseName("收缩压");
		ExamCodeDao.getInstance().insert(Arrays.asList(code));

		assertEquals("收缩压", ExamCodeDao.getInstance().query(new String[]{"BP_SBP"}).getChineseName());
		// A list size of exactly one relies on the dictionary being empty before this test's
		// insert.
		assertEquals(1, ExamCodeDao.getInstance().queryList().size());
	}

	private static String hex(String algorithm, String text) throws Exception {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		// Pads to twice the digest length, so a digest with leading zero bytes keeps its width.
		// SHA-1's 20 bytes always give 40 hex digits.
		return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
	}
}
