/*
 * Checks that BaseMsgLooper delivers each message only to listeners registered under its exact
 * key, passing the same Message instance, and stops once the listener is unregistered.
 */
package com.health.client.common.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseMsgLooperTest {

	@Test
	public void deliversOnlyToTheRegisteredKeyAndStopsAfterUnregister() {
		BaseMsgLooper looper = new BaseMsgLooper();
		final List<Message> got = new ArrayList<Message>();
		BaseMsgLooper.OnMsgListener l = new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				got.add(msg);
			}
		};
		looper.registerMsgReceiver("/user/info/get", l);
		// The listener is also registered under the empty key, yet the message sent to "" below is
		// not delivered: the count stays at one.
		looper.registerMsgReceiver("", l);

		Message msg = Message.obtain();
		looper.sendMessage("/user/info/get", msg);
		looper.sendMessage("/account/login", Message.obtain());
		looper.sendMessage("", Message.obtain());
		assertEquals(1, got.size());
		assertSame(msg, got.get(0));

		// Unregistering takes only the listener, with no key.
		looper.unregisterMsgReceiver(l);
		looper.sendMessage("/user/info/get", Message.obtain());
		assertEquals(1, got.size());
	}
}
