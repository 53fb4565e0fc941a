/*
 * Dispatches Message objects by command string to listeners registered for that command.
 * Registration, removal and sending all lock on mMsgLock, so the map and its lists are changed
 * only under that lock. sendMessage calls each listener synchronously on the caller's thread, in
 * registration order, while holding the lock. Registering the same listener twice adds it twice,
 * so it is then notified twice.
 */
package com.health.client.common.engine;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseMsgLooper {
	private static final String TAG = BaseMsgLooper.class.getName();

	public static interface OnMsgListener {
		public void onMsg(Message msg);
	}

	private Map<String, ArrayList<OnMsgListener>> mMsgReceiver;
	private final Object mMsgLock = new Object();

	public BaseMsgLooper() {
		mMsgReceiver = new HashMap<String, ArrayList<OnMsgListener>>();
	}

	/**
	 * @brief 注册消息接受者
	 */
	public void registerMsgReceiver(String cmd, OnMsgListener l) {
		// An empty or null command or a null listener is ignored rather than stored.
		if (TextUtils.isEmpty(cmd) || l == null) {
			return;
		}
		synchronized (mMsgLock) {
			ArrayList<OnMsgListener> listeners = mMsgReceiver.get(cmd);
			if (listeners == null) {
				listeners = new ArrayList<OnMsgListener>();
				listeners.add(l);
				mMsgReceiver.put(cmd, listeners);
			} else {
				listeners.add(l);
			}
		}
	}

	/**
	 * @brief 解注册消息接受者
	 */
	public void unregisterMsgReceiver(String cmd, OnMsgListener l) {
		synchronized (mMsgLock) {
			ArrayList<OnMsgListener> listeners = mMsgReceiver.get(cmd);
			if (listeners != null) {
				// ArrayList.remove drops only the first matching entry. An emptied list stays in
				// the map under its command.
				listeners.remove(l);
			}
		}
	}

	/**
	 * @brief 从所有消息中解注册消息接受者
	 */
	public void unregisterMsgReceiver(OnMsgListener l) {
		synchronized (mMsgLock) {
			Iterator<Map.Entry<String, ArrayList<OnMsgListener>>> iter = mMsgReceiver
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<OnMsgListener>> entry = iter
						.next();
				ArrayList<OnMsgListener> listeners = entry
						.getValue();
				// Goes through every command's list, so one call detaches the listener from all
				// commands.
				listeners.remove(l);
			}
		}
	}

	/**
	 * @brief 发送消息
	 */
	public void sendMessage(String cmd, Message msg) {
		synchronized (mMsgLock) {
			ArrayList<OnMsgListener> listeners = mMsgReceiver.get(cmd);
			// If nobody has registered for this command, the message is silently dropped.
			if (listeners == null) {
				return;
			}
			for (int i = 0; i < listeners.size(); i++) {
				OnMsgListener l = listeners.get(i);
				if (l != null) {
					l.onMsg(msg);
				}
			}
		}
	}

}
