/*
 * Runs the launch screen. It records when it started, copies any notification-launch flags into
 * Config and checks storage permission. Once permission is granted, it authenticates the engine,
 * sizes the image cache and creates the cache directories. It then either goes straight to login
 * when the intent asks for logout, or runs the version check no sooner than two seconds after
 * start. The version reply then leads to start(), which opens the guide, main or login screen.
 */
package com.health.client.user.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.StatusBarUtils;
import com.health.client.common.utils.UpdateManager;
import com.health.client.common.utils.Utils;
import com.health.client.user.R;
import com.health.client.user.engine.Config;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.system.AppVersionInfo;

import java.io.File;

/**
 * 启动界面类
 */
public class Launcher extends BaseActivity {

    /**
     * The message what-code for the delayed version check posted to mHandler.
     */
    public static final int LAUNCHER_FINISH = 0;
    /**
     * Minimum time, in milliseconds, the launch screen stays before the version check runs.
     */
    public static final int LAUNCHER_MIN_TIME = 2000;

    /**
     * True when the launch came from a notification; the push type and flag are stored in Config
     * for the main screen to use.
     */
    private boolean mPushJumpFlag = false;

    private long mStartTime;

    private boolean isBackGroundupdate = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        mStartTime = System.currentTimeMillis();
        StatusBarUtils.setColor(this, Color.WHITE, 0);

        // 点击通知(推送、提醒)启动: 交给主界面跳转
        mPushJumpFlag = getIntent().getBooleanExtra("PushJumpFlag", false);
        if (mPushJumpFlag) {
            PTEngine.singleton().getConfig().setPushType((short) getIntent().getIntExtra("PushType", -1));
            PTEngine.singleton().getConfig().setPushJumpFlag(true);
        }

        //权限判断
        checkPermissions();
    }

    /**
     * UpdateManager calls this to continue the launch after its update dialog; it is only attached
     * for update tag 2.
     */
    UpdateManager.Dialogcallback dialogcallback = new UpdateManager.Dialogcallback() {
        @Override
        public void startThread() {
            start();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed version check so it cannot run after the activity is gone.
        if (mHandler != null) {
            mHandler.removeMessages(LAUNCHER_FINISH);
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Waits out the rest of LAUNCHER_MIN_TIME before checking the version. Example: 500 ms after
     * start it posts a message delayed by 1500 ms; at 2000 ms or later it checks at once.
     */
    private void startDelayIfNeed() {
        long cur = System.currentTimeMillis();
        if ((cur - mStartTime < LAUNCHER_MIN_TIME) && (mHandler != null)) {
            mHandler.sendEmptyMessageDelayed(LAUNCHER_FINISH, LAUNCHER_MIN_TIME - (cur - mStartTime));
        } else {
            BaseEngine.singleton().getSystemMgr().checkVersion(this, true);
        }
    }

    /**
     * Picks the next screen. The guide comes first after a fresh install or version change, then
     * main when logged in and Config allows login, otherwise login. The launcher always finishes.
     */
    private void start() {
        if (isShowGuideActivity()) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            return;
        }
        if (PTEngine.singleton().getUserMgr().isLogin() && PTEngine.singleton().getConfig().canLogin()) {
        Intent intent = new Intent();
        intent.setClass(Launcher.this, MainActivity.class);
        startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private void initLocalDir() {
        // mkdirs creates any missing parent directories, so this also creates the cache root; each
        // directory is only created when absent.
        File file = new File(Config.CACHE_DIR + "/.nomedia");
        if (!file.exists()) {
            file.mkdirs();
        }

        File dir = new File(Config.getFilesCachePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(Config.getHealthNewsCachePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(Config.getDoctorCachePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(Config.getCaptureTempPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(Config.getUpdateDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Returns true when no version was saved before or the saved one differs from the installed
     * version name, and stores the current name so the guide shows once per version. If the
     * version name cannot be read, it only returns true on first run.
     */
    private boolean isShowGuideActivity() {
        boolean isShow = false;
        SharedPreferences preferences = getSharedPreferences(Constant.APP_VERSION, Context.MODE_PRIVATE);
        String savedAppVersion = preferences.getString(Constant.SAVED_APP_VERSION, null);

        String versionName = null;

        PackageManager pm = Launcher.this.getPackageManager();
        PackageInfo pinfo;
        try {
            pinfo = pm.getPackageInfo(Launcher.this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((savedAppVersion == null) || ((versionName != null) && (!savedAppVersion.equals(versionName)))) {
            isShow = true;
            preferences.edit().putString(Constant.SAVED_APP_VERSION, versionName).commit();
        }
        return isShow;
    }

    /**
     * Built on the activity's main-thread looper; its only job is to run the version check once
     * the minimum display time has passed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LAUNCHER_FINISH:
                    BaseEngine.singleton().getSystemMgr().checkVersion(Launcher.this, true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRegisterMsgReceiver() {
        // Update tags 0 and 1 continue the launch directly. Tag 2 shows the update dialog and
        // continues through dialogcallback. Tag 3 shows the dialog without a callback, so the
        // launch does not go on from here. A request error also continues the launch.
        registerMsgReceiver("/system/app/version/newest/get", new BaseMsgLooper.OnMsgListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    InfoRes<AppVersionInfo> res = (InfoRes<AppVersionInfo>) msg.obj;
                    int updataTag = res.getInfo().getUpdateTag();
                    String description = res.getInfo().getDescription();
                    String updateUrl = res.getInfo().getUpdateUrl();
                    if (updataTag == 0 || updataTag == 1) {
                        start();
                    } else if (updataTag == 2) {
                        UpdateManager mUpdateManager = new UpdateManager(Launcher.this);
                        mUpdateManager.checkUpdateInfo(updataTag, description, updateUrl);
                        mUpdateManager.setDialogCallback(dialogcallback);
                    } else if (updataTag == 3) {
                        UpdateManager mUpdateManager = new UpdateManager(Launcher.this);
                        mUpdateManager.checkUpdateInfo(updataTag, description, updateUrl);
                    }

                } else if (isMsgError(msg)) {
                    start();
                }
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so starttodo reads the LOGOUT extra from the latest launch.
        setIntent(intent);
    }


    private void resetHost() {
        Constant.HOST_IP = "http://patient-api.example";
        Constant.HOST_IP_HTML = "http://patient-web.example";

        Config.HOST_NAME = (Constant.HOST_IP + Constant.PORT + "/patient/app");
        PTEngine.singleton().getConfig().setHost(Config.HOST_NAME);

        Constant.HEALTH_FILE_URL = (Constant.HOST_IP_HTML + Constant.PORT2 + "/health/questionnaires/info-details.html");
        Constant.HEALTH_PAGE_URL = (Constant.HOST_IP_HTML + Constant.PORT2 + "/health/questionnaires/info-add.html");
        Constant.HEALTH_EDIT_URL = (Constant.HOST_IP_HTML + Constant.PORT2 + "/health/questionnaires/info-edit.html");
        Constant.SERVICE_URL = (Constant.HOST_IP_HTML + Constant.PORT2 + "/health/user/license.html");
        Constant.NOTICE_URL = (Constant.HOST_IP_HTML + Constant.PORT2 + "/health/user/notice.html");
        Constant.PRIVILEGES_URL = (Constant.HOST_IP_HTML + Constant.PORT2 + "/health/vip/privileges.html");
        Constant.AGREEMENT_URL = (Constant.HOST_IP_HTML + Constant.PORT2 + "/health/service/agreement.html");
    }
    /**
     * Only storage permission decides whether to ask. When it is held, startup continues at once;
     * otherwise both permissions are requested under code 101 and the flow resumes in
     * onRequestPermissionsResult.
     */
    private void checkPermissions() {
                /*
                 * 检查是否有相应的权限
                 */
        boolean isAllGranted = true;
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            isAllGranted = false;
        }

        // 已有存储权限则直接继续启动
        if (isAllGranted) {
            starttodo();
            return;
        }

        /*
         * 请求权限
         */
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Only the first result, the storage permission, is checked; denying it closes the
                // app's launch screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 当用户确定了授权
                    starttodo();
                } else {
                    finish();
                }
        }
    }

    private void starttodo() {
        BaseEngine base = BaseEngine.singleton();
        // Authentication is requested only when the engine is not already authenticated.
        if (!base.isAuth()) {
            base.doAuth();
        }
        //获取屏幕分辨率
        int[] resolution = Utils.getDeviceResolution(this);
        BaseEngine.singleton().getImageLoader().setMaxCacheSize(resolution[0]);
        initLocalDir();

        Intent intent = getIntent();
        // A logout launch reuses the incoming intent, extras included, retargeted at LoginActivity
        // with the transition animation disabled, and it skips the version check.
        if (intent.getBooleanExtra(Constant.LOGOUT, false)) {
            intent.setClass(Launcher.this, LoginActivity.class);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        } else {
            startDelayIfNeed();
        }
    }

}
