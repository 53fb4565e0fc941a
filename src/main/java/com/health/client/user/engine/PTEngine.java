/*
 * Process-wide engine that holds the client config, the database helper and thirteen business
 * managers. singleton() swaps in a PTEngine whenever the shared sEngine is not one. init must then
 * run before any getter returns a non-null manager. init builds the config, then the database
 * helper, then each manager in a fixed order, calling init on each with the same context.
 * delateAllDB clears the data of four managers.
 */
package com.health.client.user.engine;

import android.content.Context;

import com.health.client.common.engine.BaseEngine;
import com.health.client.user.engine.dao.DatabaseHelper;

/**
 * 用户端引擎, 全局唯一实例(同时也是 BaseEngine.singleton()).
 * 持有用户端配置、数据库和各业务管理类.
 */
public class PTEngine extends BaseEngine {

	private DatabaseHelper mDatabaseHelper;

	private UserMgr mUserMgr;
	private DoctorMgr mDoctorMgr;
	private RecordMgr mRecordMgr;
	private OrderMgr mOrderMgr;
	private MsgMgr mMsgMgr;
	private CommonMgr mCommonMgr;
	private VipOrderMgr mVipOrderMgr;
	private ConsultMgr mConsultMgr;
	private RemindMgr mRemindMgr;
	private SurveyMgr mSurveyMgr;
	private HealthNewsMgr mHealthNewsMgr;
	private FailUploadMgr mFailUploadMgr;
	private UploadMgr mUploadMgr;

	/**
	 * A null sEngine or a plain BaseEngine is replaced by a new PTEngine. init is not called here,
	 * so a fresh instance has every manager field null.
	 */
	public static PTEngine singleton() {
		if (!(sEngine instanceof PTEngine)) {
			sEngine = new PTEngine();
		}
		return (PTEngine) sEngine;
	}

	@Override
	public void init(Context context) throws IllegalArgumentException {
		// BaseEngine setup runs first, and its config is then overwritten below.
		super.init(context);
		// 用户端配置替换 BaseEngine 创建的 BaseConfig, 两者共用一个对象
		mConfig = new Config(context);

		// Created before any manager is constructed or initialised.
		mDatabaseHelper = new DatabaseHelper(context);

		mUserMgr = new UserMgr();
		mUserMgr.init(context);

		mDoctorMgr = new DoctorMgr();
		mDoctorMgr.init(context);

		mRecordMgr = new RecordMgr();
		mRecordMgr.init(context);

		mOrderMgr = new OrderMgr();
		mOrderMgr.init(context);

		mMsgMgr = new MsgMgr();
		mMsgMgr.init(context);

		mCommonMgr = new CommonMgr();
		mCommonMgr.init(context);

		mVipOrderMgr = new VipOrderMgr();
		mVipOrderMgr.init(context);

		mConsultMgr = new ConsultMgr();
		mConsultMgr.init(context);

		mRemindMgr = new RemindMgr();
		mRemindMgr.init(context);

		mSurveyMgr = new SurveyMgr();
		mSurveyMgr.init(context);

		mHealthNewsMgr = new HealthNewsMgr();
		mHealthNewsMgr.init(context);

		mFailUploadMgr = new FailUploadMgr();
		mFailUploadMgr.init(context);

		mUploadMgr = new UploadMgr();
		mUploadMgr.init(context);
	}

	/**
	 * Valid only after init has stored a Config. Any other non-null value in mConfig would make
	 * this cast throw ClassCastException.
	 */
	public Config getConfig() {
		return (Config) mConfig;
	}

	public DatabaseHelper getDatabaseHelper() {
		return mDatabaseHelper;
	}

	public UserMgr getUserMgr() {
		return mUserMgr;
	}

	public DoctorMgr getDoctorMgr() {
		return mDoctorMgr;
	}

	public RecordMgr getRecordMgr() {
		return mRecordMgr;
	}

	public OrderMgr getOrderMgr() {
		return mOrderMgr;
	}

	public MsgMgr getMsgMgr() {
		return mMsgMgr;
	}

	public CommonMgr getCommonMgr() {
		return mCommonMgr;
	}

	public VipOrderMgr getVipOrderMgr() {
		return mVipOrderMgr;
	}

	public ConsultMgr getConsultMgr() {
		return mConsultMgr;
	}

	public RemindMgr getRemindMgr() {
		return mRemindMgr;
	}

	public SurveyMgr getSurveyMgr() {
		return mSurveyMgr;
	}

	public HealthNewsMgr getHealthNewsMgr() {
		return mHealthNewsMgr;
	}

	public FailUploadMgr getFailUploadMgr() {
		return mFailUploadMgr;
	}

	public UploadMgr getUploadMgr() {
		return mUploadMgr;
	}

	/**
	 * 清除用户数据库中当前用户的数据(资讯、最新数据、消息).
	 * 上传失败记录按用户ID保存, 步数属于本机, 范围码为系统数据, 均保留.
	 */
	public void delateAllDB() {
		// Requires init to have run, since each manager field is dereferenced. Going through the
		// managers clears both their tables and caches; for example, MsgMgr also empties its
		// seen-ID set.
		mUserMgr.deleteAll();
		mHealthNewsMgr.deleteAll();
		mRecordMgr.deleteAll();
		mMsgMgr.deleteAll();
	}
}
