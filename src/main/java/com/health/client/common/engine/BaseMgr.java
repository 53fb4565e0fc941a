/*
 * Base class for the feature managers; init gives each one its own HttpCommand labelled with its
 * task name, so init must run before cancelRequest.
 */
package com.health.client.common.engine;

import android.content.Context;

public class BaseMgr {
	private static final String TAG = "BaseMgr";
	protected HttpCommand mRPCClient;
	private String mTaskName;

	protected BaseMgr(String taskName) {
		mTaskName = taskName;
	}

	public void init(Context context) {
		mRPCClient = new HttpCommand(mTaskName);
		mRPCClient.init(context);
	}

	public void uninit() {
		// Guards the case where uninit runs without a prior init.
		if (mRPCClient != null) {
			mRPCClient.uninit();
		}
	}

	public void cancelRequest(int iRequestID) {
		mRPCClient.cancel(iRequestID);
	}

}
