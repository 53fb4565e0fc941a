/*
 * Wraps two server calls. checkVersion posts the platform value 2 and the installed version. On a
 * zero retCode, and only when isLauncher is false, it passes update tags 2 and 3 to UpdateManager.
 * systemAppUseingOpen sends a GET with no parameters, and both of its response handlers are empty.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.UpdateManager;
import com.health.client.common.utils.Utils;
import com.health.core.domain.common.BaseRes;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.system.AppVersionInfo;

import java.lang.reflect.Type;

public class SystemMgr extends BaseMgr {

	public SystemMgr() {
		super("SystemMgr");

	}

	@Override
	public void init(Context context) {
		super.init(context);

	}

	@Override
	public void uninit() {
		super.uninit();

	}

	public int checkVersion(final Context context, final boolean isLauncher) {

		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int cmdId, int retCode, Object retBody) {

			}

			@Override
			public void afterResponse(int cmdId, int retCode, Object retBody, Bundle cmdContextInfo) {
				if (retCode == 0) {
					// When isLauncher is true, the version response is ignored entirely.
					if (!isLauncher) {
						InfoRes<AppVersionInfo> verison = (InfoRes<AppVersionInfo>) retBody;
						AppVersionInfo info = verison.getInfo();
						Integer updataTag = info.getUpdateTag();
						// A missing tag is treated as 0, which falls into the no-action branch
						// below.
						updataTag = updataTag == null ? 0 : updataTag;
						String description = verison.getInfo().getDescription();
						String updateUrl = verison.getInfo().getUpdateUrl();
						// Tags 0 and 1 do nothing, and so does any tag other than 2 or 3. For
						// example, a tag of 4 triggers no dialog.
						if (updataTag == 0 || updataTag == 1) {

						} else if (updataTag == 2) {
							// 建议更新
							UpdateManager mUpdateManager = new UpdateManager(context);
							// A new UpdateManager is created for each response, built from the
							// context passed to checkVersion.
							mUpdateManager.checkUpdateInfo(updataTag, description, updateUrl);
						} else if (updataTag == 3) {
							// 强烈推荐更新
							UpdateManager mUpdateManager = new UpdateManager(context);
							mUpdateManager.checkUpdateInfo(updataTag, description, updateUrl);
						}
					}
				}
			}
		};
		AppVersionInfo param = new AppVersionInfo();
		// The platform is the fixed value 2, sent together with the version string from
		// Utils.getVersion.
		param.setPlatform(2);
		param.setVersion(Utils.getVersion(context));
		Type type = new TypeToken<InfoRes<AppVersionInfo>>() {
		}.getType();
		// POST with no query parameters; the AppVersionInfo object is the request body.
		return mRPCClient
				.runPost(CommonAPI.API_SYSTEM_APP_VERSION_NEWEST_GET, null, param, type, listener);
	}

	/**
	 * 系统使用次数加1
	 *
	 */
	public int systemAppUseingOpen() {

		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int cmdId, int retCode, Object retBody) {

			}

			@Override
			public void afterResponse(int cmdId, int retCode, Object retBody, Bundle cmdContextInfo) {

			}
		};
		// The response is parsed as a plain BaseRes, and its result is discarded.
		return mRPCClient
				.runGet(CommonAPI.API_SYSTEM_APP_USING_ADD, null, BaseRes.class, listener, null);
	}
}
