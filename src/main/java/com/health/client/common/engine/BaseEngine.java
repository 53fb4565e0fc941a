/*
 * Hosts one shared engine that builds and holds the app-wide config, message looper, database
 * helper, HTTP command, image loader and the feature managers. init(context) must run before any
 * getter is used, because every field stays null until then. doAuth posts the device's identifiers
 * and receives a token, which it stores in BaseConfig. isAuth reports whether a non-empty token is
 * stored. Managers such as BloodChartMgr reach the shared config back through singleton(), so they
 * depend on this instance having been initialized.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.antiage.AntiAgeMgr;
import com.health.client.common.engine.dao.BaseDatabaseHelper;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.Utils;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.device.DeviceInfo;

public class BaseEngine {
	private static final String TAG = BaseEngine.class.getName();
	// EgnineSystem,全局唯一实例
	protected static BaseEngine sEngine = null;
	// 用于Activity <-> Engine,Manager之间交互的消息调度机制
	protected BaseMsgLooper mMsgLooper;
	// 应用系统的上下文
	protected Context mContext;
	// 应用程序配置信息，用户信息，版本信息，登陆信息等
	protected BaseConfig mConfig;
	protected BaseDatabaseHelper mBaseDatabaseHelper;
	// http请求命令类型
	protected HttpCommand mHttpCommand;
	// 图片异步加载类
	protected ImageLoader mImageLoader;
	// 系统类
	protected SystemMgr mSystemMgr;
	// 健康档案类
	protected HealthArchivesMgr mHealthArchivesMgr;
	// 血压图表类
	private BloodChartMgr mBloodChartNewMgr;
	// 档案数据类
	private HealthCareMgr mHealthCareMgr;
	// 参数代码管理类
	private ParamCodeMgr mParamCodeMgr;
	// 抗衰管理类
	private AntiAgeMgr mAntiAgeMgr;
	// 疾病医生类
	private BaseDoctorMgr mBaseDoctorMgr;

	// 请求认证的请求ID
	private int mAuthRequestId = 0;
	private boolean mAuthDone = false;

	/**
	 * Lazily creates the instance on first call but does not initialize it, so callers must still
	 * call init(context) once before using the getters.
	 */
	public static BaseEngine singleton() {
		if (sEngine == null) {
			sEngine = new BaseEngine();
		}
		return sEngine;
	}

	/**
	 * After this, the next singleton() call builds a fresh, uninitialized engine, which needs
	 * init(context) again.
	 */
	public static void releaseSingletion() {
		sEngine = null;
	}

	/**
	 * BaseConfig is created first because doAuth and the managers' requests read the token and
	 * patient id from it. Each manager's init creates its own HttpCommand, which is separate from
	 * mHttpCommand here.
	 */
	public void init(Context context) throws IllegalArgumentException {

		mContext = context;
		mConfig = new BaseConfig(context);
		mMsgLooper = new BaseMsgLooper();

		mBaseDatabaseHelper = new BaseDatabaseHelper(context);

		mHttpCommand = new HttpCommand(null);

		mHttpCommand.init(context);

		mImageLoader = new ImageLoader();

		mSystemMgr = new SystemMgr();
		mSystemMgr.init(context);

		mHealthArchivesMgr = new HealthArchivesMgr();
		mHealthArchivesMgr.init(context);

		mBloodChartNewMgr = new BloodChartMgr();
		mBloodChartNewMgr.init(context);

		mHealthCareMgr = new HealthCareMgr();
		mHealthCareMgr.init(context);

		mParamCodeMgr = new ParamCodeMgr();
		mParamCodeMgr.init(context);

		mAntiAgeMgr = new AntiAgeMgr();
		mAntiAgeMgr.init(context);

		mBaseDoctorMgr = new BaseDoctorMgr();
		mBaseDoctorMgr.init(context);

	}

	public BaseMsgLooper getMsgLooper() {
		return mMsgLooper;
	}

	public HttpCommand getHttpCommand() {
		return mHttpCommand;
	}

	public BaseConfig getBaseConfig() {
		return mConfig;
	}

	public BaseDatabaseHelper getBaseDatabaseHelper() {
		return mBaseDatabaseHelper;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public SystemMgr getSystemMgr() {
		return mSystemMgr;
	}

	public HealthArchivesMgr getHealthArchivesMgr() {
		return mHealthArchivesMgr;
	}

	public BloodChartMgr getBloodChartNewMgr() {
		return mBloodChartNewMgr;
	}

	public HealthCareMgr getHealthCareMgr() {
		return mHealthCareMgr;
	}

	public ParamCodeMgr getParamCodeMgr() {
		return mParamCodeMgr;
	}

	public AntiAgeMgr getAntiAgeMgr() {
		return mAntiAgeMgr;
	}

	public BaseDoctorMgr getBaseDoctorMgr() {
		return mBaseDoctorMgr;
	}

	public void setAntiAgeMgr(AntiAgeMgr antiAgeMgr) {
		this.mAntiAgeMgr = antiAgeMgr;
	}

	/**
	 * Looks only at the stored token, not at mAuthDone, so it can be true even before doAuth has
	 * succeeded in this session.
	 */
	public boolean isAuth() {
		String token = getBaseConfig().getToken();
		if (TextUtils.isEmpty(token)) {
			return false;
		} else {
			return true;
		}

	}

	public void setAuthDone(boolean authdone) {
		this.mAuthDone = authdone;

	}

	public boolean isAuthDone() {
		return this.mAuthDone;
	}

	public void resetAuthDone() {
		mAuthDone = false;
	}

	/**
	 * 设备认证
	 * 
	 * @return 请求ID
	 */
	public int doAuth() {
		// A nonzero id means an auth request is still in flight, so repeated calls share it rather
		// than posting again. afterResponse puts the id back to 0 whether the request succeeded or
		// failed.
		if (mAuthRequestId != 0) {
			return mAuthRequestId;
		}
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int iRequestID, int iErrorNo, Object oBody) {

			}

			@Override
			public void afterResponse(int iRequestID, int iErrorNo,
					Object oBody, Bundle cmdContextInfo) {
				// The flag is set and the token stored only when the error number is 0 and the
				// body is not null; a failed response leaves both untouched.
				if (iErrorNo == 0) {
					@SuppressWarnings("unchecked")
					InfoRes<String> res = (InfoRes<String>) oBody;
					if (res != null) {
						setAuthDone(true);
						String token = res.getInfo();
						getBaseConfig().setToken(token);
					}

				}
				// 请求结束，下一次可以继续执行认证
				mAuthRequestId = 0;
			}

		};
		DeviceInfo param = new DeviceInfo();
		param.setImei(Utils.getIMEI(mContext));
		param.setMac(Utils.getMacAddress(mContext));
		param.setImsi(Utils.getIMSI(mContext));
		param.setUuid(Utils.getDeviceUuid());
		param.setModel(Build.MODEL);
		param.setOs(Integer.decode("0"));
		param.setOsversion(Build.VERSION.RELEASE);
		// Index 0 is taken as the width and index 1 as the height.
		int[] resolution = Utils.getDeviceResolution(mContext);
		param.setResolutionw(resolution[0]);
		param.setResolutionh(resolution[1]);
		// Must run after the fields above are filled, since it reads them back to build the stored
		// string.
		setHideParams(param);
		// Posts with a null second argument and decodes the reply as InfoRes<String>; the returned
		// id is kept so that concurrent doAuth calls can reuse it.
		mAuthRequestId = mHttpCommand.runPost(CommonAPI.API_OAUTH_TOKEN_GET,
				null, param, new TypeToken<InfoRes<String>>() {
				}.getType(), l);

		return mAuthRequestId;
	}

	/**
	 * 计算并保存HideParams
	 */
	private void setHideParams(DeviceInfo param) {
		// Joins the height, IMEI, IMSI, MAC, UUID and model in that fixed order with no separator,
		// skipping any that are null or empty. For example, height 1920, IMEI "A", model "B" and
		// the rest empty give "1920AB". The result is saved to config, not sent in this request.
		String hideParams = "";
		if (param.getResolutionh() != null) {
			hideParams += param.getResolutionh();
		}
		if (!TextUtils.isEmpty(param.getImei())) {
			hideParams += param.getImei();
		}
		if (!TextUtils.isEmpty(param.getImsi())) {
			hideParams += param.getImsi();
		}
		if (!TextUtils.isEmpty(param.getMac())) {
			hideParams += param.getMac();
		}
		if (!TextUtils.isEmpty(param.getUuid())) {
			hideParams += param.getUuid();
		}
		if (!TextUtils.isEmpty(param.getModel())) {
			hideParams += param.getModel();
		}

		BaseEngine.singleton().getBaseConfig().setHideParams(hideParams);
	}

	/**
	 * Requires init to have run; only the health-archives manager's data is cleared.
	 */
	public void deleteDB() {
		mHealthArchivesMgr.deleteAll();
	}

}
