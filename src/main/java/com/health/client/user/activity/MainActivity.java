package com.health.client.user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.antiagingnew.AntiAgingDetailActivityNew;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.ConsultItem;
import com.health.client.common.item.FileItem;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.item.SurveyInfo;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.view.MainListImageItemView;
import com.health.client.common.view.MainListInfoItemView;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.Manifest;
import com.health.client.user.R;
import com.health.client.user.WebActivity;
import com.health.client.user.engine.DoctorMgr;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.engine.RecordMgr;
import com.health.client.user.engine.UserMgr;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.im.custommessage.ConsultMessage;
import com.health.client.user.im.custommessage.HealthDataMessage;
import com.health.client.user.im.custommessage.HealthDataMessageNews;
import com.health.client.user.im.custommessage.HealthDataMessageQuestionnaire;
import com.health.client.user.myHealth.MyHealthActivity;
import com.health.client.user.remind.MyRemindActivity;
import com.health.client.user.server.FailUploadBean;
import com.health.client.user.utils.Constant;
import com.health.client.user.utils.CustomMessageUtil;
import com.health.client.user.utils.UploadUtil;
import com.health.client.user.view.MainListDivView;
import com.health.client.user.view.MainListInfoStrItemView;
import com.health.client.user.view.MainListSummaryView;
import com.health.client.user.view.MainListTitleView;
import com.health.client.user.view.ShareDialog;
import com.health.client.user.view.popMenu.PopMenu;
import com.health.client.user.view.popMenu.PopMenuItem;
import com.health.client.user.view.popMenu.PopMenuItemListener;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.consult.ConsultInfo;
import com.health.core.domain.consult.ConsultPipe;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.im.IMUserInfo;
import com.health.core.domain.order.OrderGoodsInfo;
import com.health.core.domain.order.OrderInfo;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;
import com.health.core.domain.remind.ReminderDetails;
import com.health.core.domain.report.ReportInfo;
import com.health.core.domain.user.UserInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseListActivity implements View.OnClickListener, RefreshableView.RefreshListener, IUnReadMessageObserver,
    RongIMClient.OnReceiveMessageListener, UploadUtil.OnUploadListener{
    public static final String TAG = MainActivity.class.getSimpleName();
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_SUMMARY = 1;
    public static final int TYPE_INFO = 2;
    public static final int TYPE_INFO_STR = 3;
    public static final int TYPE_INFO_REPORT = 4;
    public static final int TYPE_DIV = 5;
    public static final int TYPE_MORE = 6;
    public static final int TYPE_MORE_DATA = 7;
    public static final int TYPE_DIVIDER_LINE = 8;

    private DrawerLayout mDrawer;
    private PopMenu mPopMenu;
    private PopMenu mPopMenu2;
    private ImageView mAdd;

    private ImageView mImDoctor;

    private ImageView mHeadIconIv;

    private TextView mNameTv;
    private TextView mSignTv;

    private RadarChart mRadarChart;
    private TextView mRatioTv;

    private TextView mUnreadCount;
    private TextView mTvAssessUnreadCount;

    // 问卷是否已完成
    private boolean mPageDone = false;
    // 是否编辑
    private boolean mPageIsEdit = false;
    // 测评Id
    private String surveyId = "";
    private int remindCount = 0;
    private int IMunreadNum = 0;
    private int unreadNum = 0;

    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

    private long mExitTime;
    private TextView mImMsgUnreadCount;
    private TextView tvDataAdd;
    private TextView mTvHaveData;
    private TextView mTvFailNumber;
    private LinearLayout mEmptyLayout;

    private Adapter mAdapter;
    private int failIndex;
    private boolean mUploadingFail = false; // 是否正在重新上传失败数据
    List<FailUploadBean> failList = new ArrayList();
    private ConsultPipe mConsultPipe; // 咨询管道实体类
    String targetId = "";
    private OrderInfo orderInfo;
    private String disName; // 讨论组名称

    private DoctorInfo mDoctorInfo; // 专家信息
    private ReportInfo mReportInfo; // 报告信息
    private IMUserInfo mIMDoctorInfo; // im专家信息

    UploadUtil uploadUtil;
    private String imageData = "";
    private int uploadSuccessCount = 0; // 已上传成功的图片数
    private int needUploadCount = 0; // 需要上传的图片数
    private String userId = "";
    Gson gson = GsonUtil.createGson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        initViews();
        setupHead();

        PTEngine.singleton().getUserMgr().getUserInfo();
        PTEngine.singleton().getUserMgr().requestIMToken();

        RecordMgr mgr = PTEngine.singleton().getRecordMgr();
        List<RecordSet> datas = mgr.getNewestDatas();
        if (datas != null && !datas.isEmpty()) {
            updateList();
            setState(0, false, false);
        } else {
            setState(1, false, true);
        }
        mgr.requestHealthIndicatorstList();

        // 获取专家信息
        DoctorMgr mgr2 = PTEngine.singleton().getDoctorMgr();
        mgr2.requestDoctorInfo();
        // 获取im专家信息
        PTEngine.singleton().getDoctorMgr().requestIMDoctorInfo(false);

        // 获取风险信息
        UserMgr umgr = PTEngine.singleton().getUserMgr();
        umgr.getRiskInfo();

        // 推送
        if (PTEngine.singleton().getConfig().isPushJumpFlag()) {
            pushJump();
        }

        // 查找提醒列表
        PTEngine.singleton().getRemindMgr().requestRemindToDoList(this);
        PTEngine.singleton().getRemindMgr().requestRemindFutureList(this);

        // 记录应用打开
        BaseEngine.singleton().getSystemMgr().systemAppUseingOpen();

        // 显示指定的专委会
        PTEngine.singleton().getDoctorMgr().requestSpecialistShow();

        checkIMConnect();

        Intent intent = getIntent();
        boolean isOrderPayBack = intent.getBooleanExtra("order_pay_back", false);
        boolean orderPaySuccessToConsult =
            intent.getBooleanExtra("order_pay_success_to_consult", false);

        // 是否从问卷测评页跳转
        mPageDone = intent.getBooleanExtra(Constant.PAGE_DONE, false);
        surveyId = intent.getStringExtra("survey_id");

        if (isOrderPayBack) {
            intent.setClass(MainActivity.this, MyOrderActivity.class);
            startActivity(intent);
        }

        if (orderPaySuccessToConsult && RongIM.getInstance() != null) {
            String disTitle =
                intent.getStringExtra("order_pay_success_to_consult_discussion_title");
            String disId =
                intent.getStringExtra("order_pay_success_to_consult_discussion_id");
            RongIM.getInstance().startDiscussionChat(MainActivity.this, disId, disTitle);
        }

        // 图片上传用
        UserInfo userInfo = BaseEngine.singleton().getBaseConfig().getPatientInfo();
        if (null != userInfo) {
            userId = userInfo.getUserId();

        }
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadListener(this);
        // 获取红点
        BaseEngine.singleton().getAntiAgeMgr().requestRedDotAntiAgingPlanShow();
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/health/indicators/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                setState(0, false, false);

                if (isMsgOK(msg)) {
                    updateList();
                } else if (isMsgError(msg)) {
                    Constant.showError(MainActivity.this, msg);
                }
            }
        });

        registerMsgReceiver("/record/set/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();
                    // 删除 成功上传的数据
                    if (mUploadingFail) {
                        deleteFailData("RecordSet");
                    }
                }
                if (mUploadingFail) {
                    failIndex++;
                    uploadFailData();
                }
            }
        });

        registerMsgReceiver("/record/set/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();
                }
            }
        });

        registerMsgReceiver("/record/set/delete", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();
                }
            }
        });

        registerMsgReceiver("/report/info/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();
                    // 删除 成功上传的数据
                    if (mUploadingFail) {
                        deleteFailData("RecordSet");
                    }
                }
                if (mUploadingFail) {
                    failIndex++;
                    uploadFailData();
                }

            }
        });

        registerMsgReceiver("/report/info/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();
                    // 更新详情页面
                    Intent intent = new Intent();
                    intent.setAction("action.update_info_detail");
                    sendBroadcast(intent);
                }
            }
        });

        registerMsgReceiver("/report/info/delete", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();
                }
            }
        });

        registerMsgReceiver("/user/info/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    loadPatientInfo();
                }
            }
        });

        registerMsgReceiver("cmd_invalid_token", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                BaseConfig config = BaseEngine.singleton().getBaseConfig();
                if (!config.isLogout()) {
                    UserMgr mgr = PTEngine.singleton().getUserMgr();
                    mgr.logout();
                }
            }
        });

        registerMsgReceiver("/account/logout", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Intent intent = new Intent(MainActivity.this, Launcher.class);
                intent.putExtra(Constant.LOGOUT, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        registerMsgReceiver("/im/doctor/account/get", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                boolean isFromClick = data.getBoolean("is_from_click", false);
                if (isMsgOK(msg)) {
                    InfoRes<IMUserInfo> info = (InfoRes<IMUserInfo>)msg.obj;
                    if (info != null) {
                        PTEngine.singleton().getConfig().setIMDoctorInfo(info.getInfo());
                        mIMDoctorInfo = info.getInfo();

                        // 点击触发时直接打开会话
                        if (isFromClick) {
                            if (info.getInfo() != null
                                && !TextUtils.isEmpty(info.getInfo().getImUserId())) {
                                RongIM.getInstance().startPrivateChat(MainActivity.this,
                                    mIMDoctorInfo.getImUserId(), mIMDoctorInfo.getImUserName());
                            }
                            data.putBoolean("is_from_click", false);
                        } else {
                            if (RongIM.getInstance() != null) {
                                if (mPageDone && mIMDoctorInfo != null) {
                                    mPageDone = false;
                                    MainActivity.this.getIntent()
                                        .putExtra(Constant.PAGE_DONE, false);

                                    SimpleDateFormat dataFormat =
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SurveyInfo info1 = new SurveyInfo();
                                    info1.setModifiedTime(dataFormat.format(new Date()));
                                    info1.setUrl(Constant.HEALTH_FILE_URL);
                                    info1.setTitle(getString(R.string.str_health_item_health_page_base_title));
                                    info1.setType("1");
                                    info1.setId(MainActivity.this.surveyId);
                                    String questionData = GsonUtil.createGson().toJson(info1);
                                    GsonUtil.createGson();
                                    SendMessageUtil sendMessageUtil =
                                        new SendMessageUtil(MainActivity.this);
                                    sendMessageUtil.sendP2PQuestionData(
                                        mIMDoctorInfo.getImUserId(), questionData);
                                }
                                // 一次性上传所有的 健康档案数据
                                failList = PTEngine.singleton().getFailUploadMgr()
                                    .getFailUploadList();
                                if (null != failList && failList.size() > 0) {
                                    mUploadingFail = true;
                                    uploadFailData();
                                }
                            }
                        }
                    }

                }
            }
        });

        registerMsgReceiver("/user/info/update", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {

                hideWaitDialog();
                if (isMsgOK(msg)) {
                    loadPatientInfo();
                }
            }
        });

        registerMsgReceiver("/user/head/portrait/update", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {

                hideWaitDialog();
                if (isMsgOK(msg)) {
                    loadPatientInfo();
                }
            }
        });

        registerMsgReceiver("/remind/future/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    compareDateMin();
                }
            }
        });

        registerMsgReceiver("/consult/pipe/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (!mUploadingFail) {
                    return;
                }
                if (isMsgOK(msg)) {
                    deleteFailData("ConsultInfo");

                }
                failIndex++;
                uploadFailData();

            }
        });

        // 获取阿里云token
        registerMsgReceiver("/oss/token/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Activity activity = AppManager.getInstance().currentActivity();
                if (activity == MainActivity.this) {
                    if (isMsgOK(msg)) {
                        updateFiles();
                    } else if (isMsgError(msg)) {
                        hideWaitDialog();
                    }
                }

            }
        });

        // 获取抗衰老信息
        registerMsgReceiver(CommonAPI.API_RED_DOT_ANTI_AGING_PALN_SHOW, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    updateUnreadAntiCount();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                }
            }
        });
    }

    private void initViews() {
        mDrawer = (DrawerLayout)findViewById(R.id.drawer);
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_main_title);
        titleBar.setLeftTool(3);
        titleBar.setOnUserListener(new TitleBar.OnUserListener() {
            @Override
            public void onUser(View v) {
                openDrawer();
            }
        });
        titleBar.setRightTool(4, 0);
        titleBar.setOnMsgListener(new TitleBar.OnMsgListener() {
            @Override
            public void onMsg(View msg) {
                Intent intent = new Intent(MainActivity.this, MsgActivity.class);
                startActivity(intent);
                titleBar.setRightTool(4, 0);
            }

        });

        // 会员须知
        View view = findViewById(R.id.view_vip_notice);
        view.setOnClickListener(this);
        findViewById(R.id.view_myvip).setOnClickListener(this);
        findViewById(R.id.view_record).setOnClickListener(this);
        findViewById(R.id.view_setting).setOnClickListener(this);
        findViewById(R.id.view_person).setOnClickListener(this);
        findViewById(R.id.view_order).setOnClickListener(this);

        View root = findViewById(R.id.root);
        root.setBackgroundColor(Color.TRANSPARENT);

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView)findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnScrollListener(this);
        mAdd = (ImageView)findViewById(R.id.iv_add);
        mAdd.setOnClickListener(this);

        mImDoctor = (ImageView)findViewById(R.id.iv_my_assistant);
        mImDoctor.setOnClickListener(this);
        mImMsgUnreadCount = (TextView)findViewById(R.id.tv_im_msg_unread_count);

        mHeadIconIv = (ImageView)findViewById(R.id.iv_head);
        mNameTv = (TextView)findViewById(R.id.tv_name);
        mSignTv = (TextView)findViewById(R.id.tv_sign);

        tvDataAdd = (TextView)findViewById(R.id.tv_data_add);

        mEmptyLayout = (LinearLayout)findViewById(R.id.ll_empty);

        mPopMenu =
            new PopMenu.Builder()
                .attachToActivity(this)
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_health_report), getResources()
                        .getDrawable(R.mipmap.ic_pop_report)))
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_symptom), getResources().getDrawable(
                        R.mipmap.ic_pop_symtom)))
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_bbt), getResources().getDrawable(
                        R.mipmap.ic_pop_bbt)))
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_menstruation), getResources()
                        .getDrawable(R.mipmap.ic_pop_menstruation)))
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_sleep), getResources().getDrawable(
                        R.mipmap.ic_pop_sleep)))
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_ovarian), getResources().getDrawable(
                        R.mipmap.ic_pop_ovarian)))
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_biochemical), getResources()
                        .getDrawable(R.mipmap.ic_pop_biochemical)))
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_lipid), getResources().getDrawable(
                        R.mipmap.ic_tabbar_blood_fat)))
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_more), getResources().getDrawable(
                        R.mipmap.ic_tabbar_more)))
                .setOnItemClickListener(new PopMenuItemListener() {

                    @Override
                    public void onItemClick(PopMenuItem item, PopMenu popMenu, int position) {
                        Intent intent = new Intent();
                        intent.putExtra("title", item.getTitle());
                        if (item.getTitle().equals(getString(R.string.str_health_report))) {
                            intent.setClass(MainActivity.this, InfoInputReportActivity.class);
                            intent.putExtra("type", "Report");
                            startActivity(intent);
                        } else if (item.getTitle().equals(getString(R.string.str_symptom))) {
                            intent.setClass(MainActivity.this, InfoInputSymptomActivity.class);
                            intent.putExtra("type", "Symptom");
                            startActivity(intent);
                        } else if (item.getTitle().equals(getString(R.string.str_bbt))) {
                            intent.setClass(MainActivity.this, InfoInputDataActivity.class);
                            intent.putExtra("type", "BBT");
                            startActivity(intent);
                        } else if (item.getTitle().equals(
                            getString(R.string.str_menstruation))) {
                            intent.setClass(MainActivity.this, InfoInputMenstruationActivity.class);
                            intent.putExtra("type", "Menses");
                            startActivity(intent);
                        } else if (item.getTitle().equals(getString(R.string.str_sleep))) {
                            intent.setClass(MainActivity.this, InfoInputSleepActivity.class);
                            startActivity(intent);
                        } else if (item.getTitle().equals(getString(R.string.str_hair))) {
                            BaseConstant.showTipInfo(MainActivity.this, R.string.str_to_do);
                        } else if (item.getTitle().equals(getString(R.string.str_psychology))) {
                            BaseConstant.showTipInfo(MainActivity.this, R.string.str_to_do);
                        } else if (item.getTitle().equals(getString(R.string.str_ovarian))) {
                            intent.setClass(MainActivity.this, InfoInputDataActivity.class);
                            intent.putExtra("type", "Ovary");
                            startActivity(intent);
                        } else if (item.getTitle().equals(getString(R.string.str_biochemical))) {
                            intent.setClass(MainActivity.this, InfoInputDataActivity.class);
                            intent.putExtra("type", "RB");
                            startActivity(intent);
                        } else if (item.getTitle().equals(getString(R.string.str_lipid))) {
                            intent.setClass(MainActivity.this, PatientInfoInputBFActivity.class);
                            intent.putExtra("type", "BF");
                            startActivity(intent);
                        } else if (item.getTitle().equals(getString(R.string.str_more))) {
                            mPopMenu.hide();
                            mPopMenu2.show();
                        }

                    }
                }).build();

        mPopMenu2 =
            new PopMenu.Builder()
                .attachToActivity(this)
                .addMenuItem(
                    new PopMenuItem(getString(R.string.blood_pressure), getResources().getDrawable(
                        R.mipmap.ic_tabbar_blood_pressure)))
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_blood_sugar), getResources().getDrawable(
                        R.mipmap.ic_tabbar_blood_sugar)))
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_ua), getResources().getDrawable(
                        R.mipmap.ic_ua))
                )
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_hpr), getResources().getDrawable(
                        R.mipmap.ic_tabbar_hr)))
                .addMenuItem(
                    new PopMenuItem(getString(R.string.str_hw), getResources().getDrawable(
                        R.mipmap.ic_tabbar_bmi)))
                .setOnItemClickListener(new PopMenuItemListener() {

                    @Override
                    public void onItemClick(PopMenuItem item, PopMenu popMenu, int position) {
                        Intent intent = new Intent();
                        intent.putExtra("title", item.getTitle());
                        if (item.getTitle().equals(getString(R.string.blood_pressure))) {
                            intent.setClass(MainActivity.this, PatientInfoInputBPActivity.class);
                            intent.putExtra("type", "BP");

                        } else if (item.getTitle().equals(getString(R.string.str_blood_sugar))) {
                            intent.setClass(MainActivity.this, PatientInfoInputBGActivity.class);
                            intent.putExtra("type", "BG");
                        } else if (item.getTitle().equals(getString(R.string.str_ua))) {
                            intent.setClass(MainActivity.this, InfoInputDataActivity.class);
                            intent.putExtra("type", "UA");
                        } else if (item.getTitle().equals(getString(R.string.str_hpr))) {
                            intent.setClass(MainActivity.this, PatientInfoInputHPRActivity.class);
                            intent.putExtra("type", "Pulse");
                        }
                        else if (item.getTitle().equals(getString(R.string.str_hw))) {
                            intent.setClass(MainActivity.this, PatientInfoInputBasicActivity.class);
                            intent.putExtra("type", "HW");
                        }
                        startActivity(intent);

                    }
                }).build();

        mTvFailNumber = (TextView)findViewById(R.id.tv_fail_number);
        mTvFailNumber.setOnClickListener(this);
        updateFailNumber();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.updateFailNumber");
        intentFilter.addAction("action.anti_aging_share_user");
        intentFilter.addAction("action.health_care");
        intentFilter.addAction("action.anti_aging_process_user");
        intentFilter.addAction("action.update_anti_aging_red_dot");
        intentFilter.addAction("action.jump_to_my_order");
        // only this app (its signature permission) may send these: they send IM messages and open screens
        registerReceiver(mBroadcastReceiver, intentFilter, Manifest.permission.BROADCAST, null);

        String count = PTEngine.singleton().getConfig().getAssisantMsgCount();
        if (!TextUtils.isEmpty(count)) {
            mImMsgUnreadCount.setText(count);
            mImMsgUnreadCount.setVisibility(View.VISIBLE);
        } else {
            mImMsgUnreadCount.setVisibility(View.GONE);
        }
    }

    @SuppressLint("InflateParams")
    private void setupHead() {
        View head = LayoutInflater.from(this).inflate(R.layout.main_list_head, null);

        mRadarChart = (RadarChart)head.findViewById(R.id.radar_chart);
        setRadarChartData();
        mRatioTv = (TextView)head.findViewById(R.id.tv_ratio);
        mTvHaveData = (TextView)head.findViewById(R.id.tv_have_data);
        mUnreadCount = (TextView)head.findViewById(R.id.tv_unread_count);
        mTvAssessUnreadCount = (TextView)head.findViewById(R.id.tv_assess_unread_count);

        View tvProfession = head.findViewById(R.id.tv_doctor);
        tvProfession.setOnClickListener(this);
        head.findViewById(R.id.tv_assess).setOnClickListener(this);
        head.findViewById(R.id.tv_my_service).setOnClickListener(this);

        mListView.addHeaderView(head, null, false);
    }



    private void setRadarChartData() {
        mRadarChart.setWebLineWidth(0.5f);
        mRadarChart.setWebColor(Color.WHITE);
        mRadarChart.setWebAlpha(80);//透明度
        mRadarChart.setWebLineWidthInner(0.5f);
        mRadarChart.setWebColorInner(Color.WHITE);
        mRadarChart.setRotationEnabled(false);
        mRadarChart.setWebColor(Color.parseColor("#FFA5B7"));

        mRadarChart.setDescription("");
        setData();

        XAxis xAxis = mRadarChart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setSpaceBetweenLabels(6);

        YAxis yAxis = mRadarChart.getYAxis();
        yAxis.setLabelCount(3, true);
        yAxis.setTextSize(15f);
        yAxis.setStartAtZero(true);
        yAxis.setDrawLabels(false);
        Legend l = mRadarChart.getLegend();
        l.setEnabled(false);
    }

    public void setData() {
        String[] mParties = new String[] {"生殖激素", "围绝经期", "外形", "皮肤", "月经"};
        int mCount = mParties.length;

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();

        for (int i = 0; i < mCount; i++) {
            yVals1.add(new Entry(1000, i));
        }

        for (int i = 0; i < mCount; i++) {
            yVals2.add(new Entry(750, i));
        }

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < mCount; i++) {
            xVals.add(mParties[i % mParties.length]);
        }

        RadarDataSet set1 = new RadarDataSet(yVals1, "Set 1");
        set1.setColor(Color.parseColor("#FFFFFF"));
        set1.setFillAlpha(77);//透明度
        set1.setDrawFilled(true);
        set1.setLineWidth(0.5f);
        set1.setDrawValues(false);

        RadarDataSet set2 = new RadarDataSet(yVals2, "Set 2");
        set2.setColor(Color.parseColor("#FFFFFF"));
        set2.setFillAlpha(155);
        set2.setDrawFilled(true);
        set2.setLineWidth(0.5f);
        set2.setDrawValues(false);

        ArrayList<IRadarDataSet> sets = new ArrayList<IRadarDataSet>();
        sets.add(set1);
        sets.add(set2);

        RadarData data = new RadarData(xVals, sets);
        data.setValueTextSize(8f);
        data.setDrawValues(false);
        mRadarChart.setData(data);
        mRadarChart.setDrawMarkerViews(false);
        mRadarChart.getData().setHighlightEnabled(false);
        mRadarChart.invalidate();
    }

    private void loadPatientInfo() {
        BaseConfig config = BaseEngine.singleton().getBaseConfig();
        UserInfo info = config.getPatientInfo();
        if (info != null) {
            if (!TextUtils.isEmpty(info.getName())) {
                mNameTv.setText(info.getName());
            } else {
                mNameTv.setText("");
            }
            if (!TextUtils.isEmpty(info.getSignature())) {
                mSignTv.setText(info.getSignature());
            } else {
                mSignTv.setText("");
            }
            if (!TextUtils.isEmpty(info.getPortrait())) {
                FileItem fileItem = new FileItem(0, 0, 0, null);
                fileItem.url = info.getPortrait();
                fileItem.isAvatar = true;
                fileItem.displayWidth =
                    getResources().getDimensionPixelSize(R.dimen.main_head_width);
                fileItem.displayHeight =
                    getResources().getDimensionPixelSize(R.dimen.main_head_height);
                loadSingleAvatar(fileItem, true);
            }
            info.getVipInfo();
        } else {
            UserMgr mgr = PTEngine.singleton().getUserMgr();
            mgr.getUserInfo();
        }
    }

    @Override
    protected void onSingleAvatarLoaded(String url, Bitmap bitmap) {
        if (mHeadIconIv != null) {
            if (bitmap != null) {
                mHeadIconIv.setImageBitmap(bitmap);
            } else {
                mHeadIconIv.setImageResource(R.mipmap.ic_default_avatar);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_add: {
                if (!mPopMenu.isShowing()) {
                    mPopMenu.show();
                }
            }
                break;

            case R.id.iv_my_assistant: {
                mImMsgUnreadCount.setVisibility(View.GONE);
                PTEngine.singleton().getConfig().setAssisantMsgCount("");
                // 点击聊天
                if (RongIM.getInstance() != null) {
                    IMUserInfo imUserInfo =
                        PTEngine.singleton().getConfig().getIMDoctorInfo();
                    if (imUserInfo != null) {
                        RongIM.getInstance().startPrivateChat(MainActivity.this,
                            imUserInfo.getImUserId(), imUserInfo.getImUserName());
                    } else {
                        PTEngine.singleton().getDoctorMgr().requestIMDoctorInfo(true);
                    }
                }
            }
                break;
            case R.id.tv_fail_number: {
                Intent intent = new Intent(MainActivity.this, FailListActivity.class);
                startActivity(intent);
            }
                break;
            // 个人中心
            case R.id.view_person: {
                Intent intent = new Intent(MainActivity.this, PersonalCenter.class);
                startActivity(intent);
            }
                break;
            // 我的医生
            case R.id.tv_doctor: {
                mUnreadCount.setText("");
                mUnreadCount.setVisibility(View.GONE);
                Intent intent = new Intent(MainActivity.this, MyExpertActivity.class);
                startActivity(intent);
                break;
            }
            // 个人评测
            case R.id.tv_assess: {
                Intent intent = new Intent(MainActivity.this, MyHealthActivity.class);
                startActivity(intent);
                break;
            }
            // 健康资讯
            case R.id.tv_my_service: {
                Intent intent = new Intent(MainActivity.this, HealthNewsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.view_vip_notice: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("web_url", Constant.NOTICE_URL);
                intent.putExtra("web_type", 0);
                startActivity(intent);
                closeDrawer();
                break;
            }
            case R.id.view_myvip: {
                Intent intent = new Intent(this, MyVipActivity.class);
                startActivity(intent);
                closeDrawer();
                break;
            }
            // 健康档案
            case R.id.view_record: {
                Intent intent = new Intent(MainActivity.this, WebActivity.class);
                String token =
                    BaseEngine.singleton().getBaseConfig().getToken();
                String url = Constant.HEALTH_EDIT_URL + "?eslupnek=" + token + "&appType=2";
                intent.putExtra("web_url", url);
                intent.putExtra("web_type", 4);
                startActivityForResult(intent, 205);
                closeDrawer();
                break;
            }
            // 我的订单
            case R.id.view_order: {
                Intent intent = new Intent(MainActivity.this, MyOrderActivity.class);
                startActivity(intent);
                closeDrawer();
                break;
            }
            case R.id.view_setting: {
                Intent intent = new Intent(this, Setting.class);
                startActivity(intent);
                closeDrawer();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
        mAdapter = null;
        unregisterReceiver(mBroadcastReceiver);
    }

    private void closeDrawer() {
        if (mDrawer != null) {
            mDrawer.closeDrawers();
        }
    }

    private void openDrawer() {
        if (mDrawer != null) {
            mDrawer.openDrawer(Gravity.LEFT);
        }
    }

    private void updateList() {
        RecordMgr mgr = PTEngine.singleton().getRecordMgr();
        List<RecordSet> datas = mgr.getNewestDatas();

        List<BaseItem> items = new ArrayList<BaseItem>();
        if (datas != null && datas.size() > 0 && datas.get(0) != null && datas.get(0).getList() != null) {
            for (int i = 0; i < datas.size(); i++) {
                RecordSet item = datas.get(i);
                if (item == null || TextUtils.isEmpty(item.getType())) {
                    continue;
                }

                RecordDataItem titleItem = new RecordDataItem(item, TYPE_TITLE);
                items.add(titleItem);

                // 波动小结
                if (!item.getType().equals("Symptom")) {
                    RecordDataItem summaryItem = new RecordDataItem(item, TYPE_SUMMARY);
                    items.add(summaryItem);
                }

                List<Record> list = item.getList();
                if (null != list) {
                    if (item.getType().equals("Symptom")) {
                        RecordDataItem divItem = new RecordDataItem(item, TYPE_INFO_STR);
                        items.add(divItem);
                    } else if (item.getType().equals("Report")) {
                        RecordDataItem divItem = new RecordDataItem(item, TYPE_INFO_REPORT);
                        items.add(divItem);
                        Record record = item.getList().get(0);
                        String url = record.getImageUrl();
                        String ulrLists[] = url.split("<!\\[HM\\]>");
                        if (ulrLists.length > 4) {
                            RecordDataItem moreItem = new RecordDataItem(item, TYPE_MORE_DATA);
                            items.add(moreItem);
                        }
                    } else {
                        int max = list.size();
                        if (max >= 4) {
                            max = 4;
                        }
                        // 每行显示两条记录
                        for (int j = 0; j < max; j += 2) {
                            Record record1 = list.get(j);
                            Record record2 = null;
                            if (j + 1 < list.size()) {
                                record2 = list.get(j + 1);
                            }
                            if (j + 1 > 1 && j + 1 < list.size()) {
                                RecordDataItem divLineItem = new RecordDataItem(item,
                                    TYPE_DIVIDER_LINE);
                                items.add(divLineItem);
                            }
                            RecordDataItem infoItem = new RecordDataItem(item, record1, record2,
                                TYPE_INFO);
                            items.add(infoItem);
                        }
                        if (list.size() > max) {
                            RecordDataItem moreItem = new RecordDataItem(item, TYPE_MORE_DATA);
                            items.add(moreItem);
                        }
                    }
                }
                RecordDataItem divItem = new RecordDataItem(item, TYPE_DIV);
                items.add(divItem);
            }
        }

        this.mItems = items;
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();

        }

        if (null != mItems && mItems.size() > 0) {
            setEmptyVisible(false, false);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            setEmptyVisible(false, false);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private class Adapter extends BaseAdapter {
        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int pos) {
            return mItems == null || pos < 0 || pos >= mItems.size() ? null : mItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 9;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            BaseItem item = (BaseItem)getItem(position);
            if (item != null) {

                if (item.type == TYPE_TITLE) {
                    view =
                        LayoutInflater.from(mContext).inflate(R.layout.main_list_title_item, parent,
                            false);
                } else if (item.type == TYPE_SUMMARY) {
                    view =
                        LayoutInflater.from(mContext).inflate(R.layout.main_list_summary_item,
                            parent, false);
                } else if (item.type == TYPE_INFO) {
                    if (convertView == null) {
                        view =
                            LayoutInflater.from(mContext)
                                .inflate(R.layout.main_list_info_item, parent, false);
                    } else {
                        view = convertView;
                    }
                } else if (item.type == TYPE_INFO_STR) {
                    view =
                        LayoutInflater.from(mContext).inflate(R.layout.main_list_info_str_item,
                            parent, false);
                } else if (item.type == TYPE_INFO_REPORT) {
                    view =
                        LayoutInflater.from(mContext).inflate(R.layout.main_list_image_item,
                            parent, false);
                } else if (item.type == TYPE_DIV) {
                    if (convertView == null) {
                        view =
                            LayoutInflater.from(mContext).inflate(R.layout.main_list_div_item,
                                parent, false);
                    } else {
                        view = convertView;
                    }
                }
                else if (item.type == TYPE_MORE_DATA) {
                    if (convertView == null) {
                        view =
                            LayoutInflater.from(mContext).inflate(R.layout.list_item_more_data,
                                parent, false);
                    } else {
                        view = convertView;
                    }
                }else if (item.type == TYPE_DIVIDER_LINE) {
                    if (convertView == null) {
                        view =
                            LayoutInflater.from(mContext).inflate(R.layout.main_list_divider_line_item,
                                parent, false);
                    } else {
                        view = convertView;
                    }
                }
                else {
                    view =
                        LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                    Constant.MoreItemHolder holder = new Constant.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }

                final RecordDataItem recordDataItem = (RecordDataItem)item;
                if (item.type == TYPE_TITLE) {
                    if (position != 0) {
                        int index = position % 5;
                        Log.d(MainActivity.TAG, "index:" + index);
                    }
                    ((MainListTitleView)view).setInfo(recordDataItem, false);
                } else if (item.type == TYPE_SUMMARY) {
                    ((MainListSummaryView)view).setInfo(recordDataItem);
                } else if (item.type == TYPE_INFO) {
                    ((MainListInfoItemView)view).setInfo(recordDataItem);
                } else if (item.type == TYPE_INFO_STR) {
                    ((MainListInfoStrItemView)view).setInfo(recordDataItem);
                } else if (item.type == TYPE_INFO_REPORT) {
                    ((MainListImageItemView)view).setInfo(recordDataItem, false, true);
                    ((MainListImageItemView)view)
                        .setOnPickerClickListener(new MainListImageItemView.OnPickerClickListener() {

                            @Override
                            public void onPickerClicked(RecordDataItem recordDataItem) {
                                Intent intent = new Intent();
                                try {
                                    intent.setClass(mContext, InfoDetailsActivity.class);
                                } catch (Exception e) {

                                    BaseConstant.showTipInfo(mContext, R.string.str_please_update_version);

                                }
                                intent.putExtra("type", recordDataItem.recordType);
                                intent.putExtra("title", recordDataItem.mRecordSet.getTitle());
                                mContext.startActivity(intent);
                            }
                        });
                } else if (item.type == TYPE_DIV) {
                    ((MainListDivView)view).setDivider(7,
                        R.drawable.bg_main_list_item_bottom);
                } else if (item.type == TYPE_MORE) {
                    Constant.MoreItemHolder holder = (Constant.MoreItemHolder)view.getTag();
                    if (holder != null) {
                        if (mIsGetMore) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        try {
                            intent.setClass(MainActivity.this, InfoDetailsActivity.class);
                        } catch (Exception e) {
                            Constant.showTipInfo(MainActivity.this,
                                R.string.str_please_update_version);
                        }

                        intent.putExtra("type", recordDataItem.recordType);
                        intent.putExtra("title", recordDataItem.mRecordSet.getTitle());
                        MainActivity.this.startActivity(intent);

                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        ShareDialog dialog = new ShareDialog(MainActivity.this, R.style.shareDialog);
                        dialog.show();

                        dialog.setInfo(recordDataItem);

                        return true;
                    }
                });

            }
            return view;
        }

    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();

            // 更新风险信息
            UserMgr mgr = PTEngine.singleton().getUserMgr();
            mgr.getRiskInfo();

            // 更新提醒次数
            PTEngine.singleton().getRemindMgr().requestRemindFutureList(this);
            setState(2, true, false);
        }

    }

    @Override
    protected int getMoreType() {
        return TYPE_MORE;
    }

    @Override
    protected void onImageLoaded(View view, int itemType, String url, int position, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int itemType, String url, Bitmap bmp) {
        if (mHeadIconIv != null) {
            if (bmp != null) {
                mHeadIconIv.setImageBitmap(bmp);
            }
        }
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 205: {
                boolean mPageEditBack = false;
                if (data != null) {
                    mPageEditBack = data.getBooleanExtra(Constant.PAGE_EDIT_BACK, false);
                    // 是否翻页跳转 h5页面
                    mPageDone = data.getBooleanExtra(Constant.PAGE_DONE, false);
                    // 是否编辑
                    mPageIsEdit = data.getBooleanExtra(Constant.PAGE_IS_EDIT, false);
                }
                if (!mPageEditBack) {
                    PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();

                    // 更新风险信息
                    UserMgr mgr = PTEngine.singleton().getUserMgr();
                    mgr.getRiskInfo();
                }

            }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkIMConnect();
    }

    private void pushJump() {
        PTEngine.singleton().getConfig().setPushJumpFlag(false);
        Intent notificationIntent = getIntent();
        short pushType = PTEngine.singleton().getConfig().getPushType();
        if (pushType != -1) {
            if (pushType == 2) {

                notificationIntent.setClass(this, MsgActivity.class);
            } else if (pushType == 10) {
                notificationIntent.setClass(this, MyRemindActivity.class);
            }
            // 首次购买
            else if (pushType == 11) {
                notificationIntent.setClass(this, ToBeVipActivity.class);
                notificationIntent.putExtra("type", 1);
            }

            // 续费
            else if (pushType == 12) {
                notificationIntent.setClass(this, ToBeVipActivity.class);
                notificationIntent.putExtra("type", 2);
            }
            else if (pushType == 99) {

                notificationIntent.setClass(this, MyRemindActivity.class);
            }

            startActivity(notificationIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Constant.showTipInfo(this, R.string.exit_app);
                mExitTime = System.currentTimeMillis();
            } else {
                AppManager.getInstance().AppExit();
            }
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    @Override
    public void onCountChanged(int count) {
        IMunreadNum = count;
        setUnreadCount();
    }

    private void checkIMConnect() {
        if (RongIM.getInstance().getCurrentConnectionStatus()
            .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            String IMToken = PTEngine.singleton().getConfig().getIMToken();
            reconnect(IMToken);
        } else {
            RongIM.setOnReceiveMessageListener(this);
        }
    }

    private void reconnect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                PTEngine.singleton().getUserMgr().requestIMToken();
            }

            @Override
            public void onSuccess(String s) {
                RongIM.setOnReceiveMessageListener(MainActivity.this);
                RongIM.getInstance().setMaxVoiceDurationg(300);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                Log.e(TAG, "---onError--" + e);
            }
        });
    }

    private void compareDateMin() {
        boolean isRemind = false;
        List<ReminderDetails> reminderDetails =
            PTEngine.singleton().getRemindMgr().getDefaultToDoList();

        if (reminderDetails != null && reminderDetails.size() > 0) {
            for (ReminderDetails info : reminderDetails) {
                try {
                    long min =
                        DateUtils
                            .compareDateMin(new Date(),
                                dateFormat1.parse(info.getRemindTime()));

                    if (min <= 15 && min >= -15) {
                        isRemind = true;
                    }
                } catch (Exception e) {
                }
            }
            if (isRemind) {

                remindCount = 1;
                setUnreadCount();
            }
        }
    }

    private void setUnreadCount() {

        unreadNum = IMunreadNum + remindCount;

        if (unreadNum == 0) {

            mUnreadCount.setVisibility(View.GONE);
        }

        else if (unreadNum > 0 && unreadNum < 100) {
            mUnreadCount.setVisibility(View.VISIBLE);
            mUnreadCount.setText(unreadNum + "");
        }

        else {

            mUnreadCount.setVisibility(View.VISIBLE);
            mUnreadCount.setText(R.string.im_many_unread_number);
        }

    }

    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int i) {

        // 获取未读消息
        if (i == 0) {
            // 获取未读消息数
            RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(final Integer integer) {

                    MainActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            String num = "";
                            if (integer == 0) {

                                mUnreadCount.setVisibility(View.GONE);
                            }

                            else if (integer > 0 && integer < 100) {

                                num = "" + String.valueOf(integer);
                                mUnreadCount.setVisibility(View.VISIBLE);
                            }

                            else {

                                num = getString(R.string.im_many_unread_number);
                                mUnreadCount.setVisibility(View.VISIBLE);
                            }
                            mUnreadCount.setText(num);
                        }
                    });

                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });

            // 获取未读助理消息
            RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(final Integer integer) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String num = "";

                            if (integer > 0 && integer < 100) {
                                num = "" + String.valueOf(integer);

                            }

                            else if (integer >= 100) {

                                num = getString(R.string.im_many_unread_number);
                            }

                            PTEngine.singleton().getConfig().setAssisantMsgCount(num);
                        }
                    });
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            }, Conversation.ConversationType.PRIVATE);

            // 获取未读咨询单
            RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(final Integer integer) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String num = "";

                            if (integer > 0 && integer < 100) {
                                num = "" + String.valueOf(integer);

                            }

                            else {

                                num = getString(R.string.im_many_unread_number);
                            }

                            PTEngine.singleton().getConfig().setConsultMsgCount(num);
                        }
                    });
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            }, Conversation.ConversationType.DISCUSSION);

            // 更新 该最新消息
            updateMessage(message);

        }

        return false;
    }

    /**
     * 获取最新 发送的消息
     */
    private void updateMessage(io.rong.imlib.model.Message message) {

        MessageContent content = message.getContent();

        String title = "";
        String userId = message.getSenderUserId();
        BaseItem item = null;

        // 非本人发送的消息，取发送者名称
        IMUserInfo info = PTEngine.singleton().getUserMgr().getIMUserInfo();
        if (info != null && !TextUtils.isEmpty(userId)) {
            if (!info.getImUserId().equals(userId)) {
                DoctorInfo doctorInfo = PTEngine.singleton().getDoctorMgr().getDoctorInfo();
                if (doctorInfo != null && doctorInfo.getImUserInfo() != null
                    && (userId.equals(doctorInfo.getImUserInfo().getImUserId()))) {
                    title =
                        doctorInfo.getName() + "：";
                }

                if ("".equals(title)) {
                    IMUserInfo info1 = PTEngine.singleton().getDoctorMgr().getIMUserInfo(userId);

                    if (info1 != null && info1.getImUserId().equals(userId)) {
                        title =
                            info1.getImUserName() + "：";
                    }
                }
            }

        }

        if (content instanceof ContactNotificationMessage
            || content instanceof GroupNotificationMessage) {
            // 通知类消息不追加内容
        }

        else if (content instanceof ImageMessage) {

            title =
                title
                    + getString(R.string.str_im_data_img);
        } else if (content instanceof TextMessage) {

            TextMessage textMessage = (TextMessage)message.getContent();
            title =
                title + textMessage.getContent();
        }

        else if (content instanceof HealthDataMessageQuestionnaire) {

            // 解析 为字符串
            title =
                title
                    + getString(R.string.str_im_data_questionnaire);

        } else if (content instanceof HealthDataMessageNews) {
            title =
                title
                    + getString(R.string.str_im_data_healthnews);

        } else if (content instanceof HealthDataMessage) {
            title =
                title
                    + getString(R.string.str_im_data_healthdata);

        } else if (content instanceof ConsultMessage) {
            ConsultMessage consultMessage = (ConsultMessage)message.getContent();

            String content2 =
                getString(R.string.str_im_consult_desc);

            CustomMessageUtil messageUtil = new CustomMessageUtil();
            item = messageUtil.getBaseItemFromContent(consultMessage.getContent());

            ConsultItem broadcastItem = (ConsultItem)item;
            if (broadcastItem != null && broadcastItem.mConsultInfo != null) {
                ConsultInfo info2 = broadcastItem.mConsultInfo;
            }

            title =
                title + content2;

        } else if (content instanceof InformationNotificationMessage) {
            InformationNotificationMessage informationNotificationMessage =
                (InformationNotificationMessage)message.getContent();
            title =
                title + informationNotificationMessage.getMessage();
        }

        if (!TextUtils.isEmpty(title)) {

            if (message.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                PTEngine.singleton().getConfig().setLastAssisantMsg(title);
            }

            else if (message.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                PTEngine.singleton().getConfig().setLastConsultMsg(title);
            }

        }
    }

    /**
     * 更新 上传失败数量
     */
    private void updateFailNumber() {

        List<FailUploadBean> failList =
            PTEngine.singleton().getFailUploadMgr().getFailUploadList();
        int count = 0;
        if (failList != null && failList.size() > 0) {
            count = failList.size();
            mTvFailNumber.setVisibility(View.VISIBLE);
            mTvFailNumber.setText(getResources().getString(R.string.str_fail_number, count));

        }

        if (count == 0) {
            mTvFailNumber.setVisibility(View.GONE);

        }

    }

    /**
     * 上传 失败数据
     */
    private void uploadFailData() {
        if (failIndex >= failList.size()) {
            mUploadingFail = false;
            // 重新 获取列表数据
            failList =
                PTEngine.singleton().getFailUploadMgr().getFailUploadList();
            if (failList == null || failList.size() <= 0) {
                mTvFailNumber.setText("重新上传成功!");
            } else {
                updateFailNumber();
            }
            return;
        } else {
            FailUploadBean temp = failList.get(failIndex);
            mTvFailNumber.setText("自动上传中...");
            if (temp.getType().equals("RecordSet")) {
                RecordSet tempRecordSet =
                    gson.fromJson(temp.getBean(), RecordSet.class);
                if (tempRecordSet.getType().equals("Report")) {
                    // 上传报告 单独写
                    mReportInfo = new ReportInfo();
                    Record record = tempRecordSet.getList().get(0);
                    mReportInfo.setId(tempRecordSet.getId());
                    mReportInfo.setImageUrl(record.getImageUrl());
                    mReportInfo.setDescr(record.getDescr());
                    mReportInfo.setUserId(record.getUserId());
                    mReportInfo.setHappenTime(tempRecordSet.getHappenTime());
                    // 图片还未上传
                    if (!record.getImageUrl().contains(BaseConstant.OSS_URL_HEAD)) {
                        UploadUtil.initOss(this);
                    } else {
                        PTEngine.singleton().getRecordMgr().requestReportAdd(mReportInfo);

                    }

                } else {
                    PTEngine.singleton().getRecordMgr()
                        .requestAddRecord(tempRecordSet);

                }

            } else if (temp.getType().equals("ConsultInfo")) {
                orderInfo = gson.fromJson(temp.getBean(), OrderInfo.class);
                if (orderInfo != null) {
                    createDicussion(orderInfo.getOrderGoodsList().get(0).getGoodsId());
                }
            }
        }
    }

    private void createDicussion(final String consultId) {
        List<String> startDisList = new ArrayList<>();
        if (orderInfo != null && orderInfo.getOrderGoodsList() != null
            && orderInfo.getOrderGoodsList().size() != 0) {

            OrderGoodsInfo orderGoodsInfo = orderInfo.getOrderGoodsList().get(0);

            if (orderGoodsInfo != null) {
                mDoctorInfo =
                    PTEngine.singleton().getDoctorMgr()
                        .getSpecialById(orderGoodsInfo.getSupplierId());

                startDisList.add(PTEngine.singleton().getConfig().getIMDoctorInfo()
                    .getImUserId());
                startDisList.add(mDoctorInfo.getImUserInfo().getImUserId());
                SimpleDateFormat decimalFormat = new SimpleDateFormat("MMdd");
                decimalFormat.format(new Date());
                String userName =
                    BaseEngine.singleton().getBaseConfig().getPatientInfo().getName();
                String proficientname = mDoctorInfo.getName();
                String professionalTitle = "";
                if (mDoctorInfo.getProfessionalTitle() != null) {
                    professionalTitle = mDoctorInfo.getProfessionalTitle();
                }
                disName =
                    userName + "的咨询>>" + proficientname + " " + professionalTitle;

                RongIM.getInstance().createDiscussion(disName, startDisList,
                    new RongIMClient.CreateDiscussionCallback() {
                        @Override
                        public void onSuccess(String s) {
                            Log.e("disc", "onSuccess" + s);

                            mConsultPipe = new ConsultPipe();
                            mConsultPipe.setConsultId(consultId);
                            List<IMUserInfo> list = new ArrayList<>();
                            list.add(PTEngine.singleton().getConfig().getIMUserInfo());
                            list.add(PTEngine.singleton().getConfig().getIMDoctorInfo());
                            list.add(mDoctorInfo.getImUserInfo());
                            mConsultPipe.setImUserList(list);
                            mConsultPipe.setDiscussionId(s);
                            mConsultPipe.setName(disName);
                            targetId = s;
                            PTEngine.singleton().getConsultMgr().requestConsultPideAdd(mConsultPipe);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Log.e("disc", errorCode.getValue() + "");
                        }
                    });
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            SendMessageUtil sendMessageUtil;
            Conversation.ConversationType mConversationType;
            String data;
            if (action.equals("action.updateFailNumber")) {
                updateFailNumber();
            }
            // 分享 给我的用户
            else if (action.equals("action.anti_aging_share_user")) {
                intent.setClass(context, ResentConversationListActivity.class);
                intent.putExtra("tag", true);
                startActivity(intent);
            }
            // 健康方案 发给专家
            else if (action.equals("action.health_care")) {
                sendMessageUtil = new SendMessageUtil(context);
                sendMessageUtil.sendP2PHealthCareData(intent.getStringExtra("data"));
            }
            // 更新计划
            else if (action.equals("action.anti_aging_process_user")) {
                sendMessageUtil = new SendMessageUtil(context);
                data = intent.getStringExtra("data");
                String processState = intent.getStringExtra("type");
                mConversationType = Conversation.ConversationType.PRIVATE;

                targetId = PTEngine.singleton().getDoctorMgr().getImDoctorInfo().getImUserId();

                AppManager.getInstance().finishActivity(AntiAgingDetailActivityNew.class);
                sendMessageUtil.sendP2PAntiagingProcessMessage(processState, data, targetId ,mConversationType);
            }
            // 更新抗衰计划红点
            else if (action.equals("action.update_anti_aging_red_dot")) {
                updateUnreadAntiCount();
            }
            // 去“我的订单”
            else if (action.equals("action.jump_to_my_order")) {
                intent.setClass(context, MyOrderActivity.class);
                context.startActivity(intent);
            }
        }
    };

    /**
     * 删除 成功上传的数据
     */
    private void deleteFailData(String type) {
        if (failList == null || failIndex >= failList.size()) {
            return;
        }
        FailUploadBean temp = failList.get(failIndex);
        if (type.equals("RecordSet")) {

            RecordSet tempRecordSet =
                gson.fromJson(temp.getBean(), RecordSet.class);
            if (tempRecordSet != null) {
                String id = tempRecordSet.getHappenTime() + tempRecordSet.getType();
                PTEngine.singleton().getFailUploadMgr().deleteBean(id);
            }
        } else if (type.equals("ConsultInfo")) {

            OrderInfo orderInfo = gson.fromJson(temp.getBean(), OrderInfo.class);

            if (orderInfo != null) {
                String orderId = orderInfo.getOrderId();
                PTEngine.singleton().getFailUploadMgr().deleteBean(orderId);
            }
        }
    }

    /**
     * 上传 报告图片
     */
    private synchronized void updateFiles() {
        if (mReportInfo != null) {
            String url = mReportInfo.getImageUrl();
            String path[] = url.split("<!\\[HM\\]>");
            for (int i = 0; i < path.length; i++) {
                if (!path[i].contains(Constant.OSS_URL_REPORT)) {
                    needUploadCount++;
                    String usePortraitName = userId + System.currentTimeMillis() + i;
                    Log.i("pictures----", usePortraitName);
                    String usePortraitName_Encode =
                        MD5Util.MD5Encode(usePortraitName) + ".jpg";

                    uploadUtil.uploadFileToOss(this, Constant.OSS_URL_REPORT,
                        usePortraitName_Encode, path[i]);

                } else {

                    if (TextUtils.isEmpty(imageData)) {
                        imageData += path[i];
                    } else {
                        imageData += "<![HM]>" + path[i];
                    }
                }
            }
        }

    }

    /**
     * 图片上传成功
     */
    @Override
    public synchronized void uploadSuccess(String ossUrlBasePath, String upPortraitName) {
        uploadSuccessCount++;

        if (TextUtils.isEmpty(imageData)) {
            imageData += Constant.OSS_URL_HEAD + ossUrlBasePath + upPortraitName;
        } else {
            imageData += "<![HM]>" + Constant.OSS_URL_HEAD + ossUrlBasePath
                + upPortraitName;
        }
        if (uploadSuccessCount == needUploadCount) {
            mReportInfo.setImageUrl(imageData);
            PTEngine.singleton().getRecordMgr().requestReportAdd(mReportInfo);
            imageData = "";
            uploadSuccessCount = 0;
            needUploadCount = 0;
        }
    }

    @Override
    public void uploadFail() {
        BaseConstant.showTipInfo(this, R.string.upload_fail);

    }

    /**
     * 更新抗衰计划红点
     */
    private void updateUnreadAntiCount(){
        List<String> sharedToKnownUserIdList = BaseEngine.singleton().getBaseConfig().getRedDotList();
        if(null != sharedToKnownUserIdList && sharedToKnownUserIdList.size() > 0){
            mTvAssessUnreadCount.setText(String.valueOf(sharedToKnownUserIdList.size()));
            mTvAssessUnreadCount.setVisibility(View.VISIBLE);
        }else{
            mTvAssessUnreadCount.setText("");
            mTvAssessUnreadCount.setVisibility(View.GONE);
        }
    }
}
