/*
 * Shows the settings screen: a title bar whose back action closes the activity, version labels,
 * and rows that open the phone, feedback and reminder screens, start a version check, or confirm
 * logout. Replies on the newest-version message path either show a tip or pass the update tag,
 * description and address to UpdateManager. Two hidden tap sequences, one on the app icon and one
 * on the build label, run through short-lived threads that share one tap counter and one timestamp
 * array. The icon sequence opens a server picker whose choice rewrites the shared host, port and
 * page addresses through resetHost; the build-label sequence opens the device info screen.
 */
package com.health.client.user.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.UpdateManager;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.Config;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.remind.MyRemindActivity;
import com.health.client.user.utils.Constant;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.system.AppVersionInfo;

public class Setting extends BaseActivity implements View.OnClickListener {
    /**
     * Slot in times for the next tap. Both hidden-tap thread types share it, and each thread
     * zeroes it again 2.8 s after its own tap.
     */
    int sIsAlive = 0;
    /**
     * Tap timestamps in milliseconds, indexed by sIsAlive. Unfilled slots stay 0, and the sequence
     * checks rely on that.
     */
    long[] times = new long[100];

    private ImageView mIvAppIcon;
    private TextView mTvVersionCode;
    private TextView mTvVersionBuild;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, because every findViewById there looks up
        // views inside it.
        setContentView(R.layout.setting);
        initViews();
    }


    private void initViews() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_navigation_setting);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });

        mTvVersionCode = (TextView) findViewById(R.id.tv_version_code);
        mTvVersionBuild = (TextView) findViewById(R.id.tv_version_build);
        // Both labels take the version from Utils.getVersion; the second also appends a fixed
        // build tag.
        mTvVersionCode.setText("V" + Utils.getVersion(this));
        String buildDate = "20171123";
        mTvVersionBuild.setText("V" + Utils.getVersion(this) + " Build " + buildDate);

        mIvAppIcon = (ImageView)findViewById(R.id.iv_app_icon);
        mIvAppIcon.setOnClickListener(this);

        View tvFeedback = findViewById(R.id.tv_feedback);
        tvFeedback.setOnClickListener(this);

        View tvUpdate = findViewById(R.id.tv_update);
        tvUpdate.setOnClickListener(this);

        View tvPhone = findViewById(R.id.tv_phone);
        tvPhone.setOnClickListener(this);
        View mTvLogout = findViewById(R.id.tv_logout);
        mTvLogout.setOnClickListener(this);

        View tvRemind = findViewById(R.id.tv_remind);
        tvRemind.setOnClickListener(this);

        // The build label is clickable as well, so it can feed the device-info tap sequence.
        mTvVersionBuild.setOnClickListener(this);
    }

    private void back() {
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.iv_app_icon:
                // Each tap starts a new thread, which records the tap time and tests the whole
                // pattern; see HideClick.
                new HideClick().start();
                break;

            case R.id.tv_phone:
                intent = new Intent(this,UpdatePhoneActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_feedback:
                intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_remind:
                intent = new Intent(this, MyRemindActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_update:
                // Starts a version check through the shared engine. The listener registered for
                // the newest-version path is where this activity reacts to version replies.
                BaseEngine.singleton().getSystemMgr().checkVersion(this, false);
                break;

            case R.id.tv_logout:
                showCancelDlg();
                break;

            case R.id.tv_version_build:
                new HideDeviceThread().start();
                break;

        }
    }

    private void showCancelDlg() {
        int rId = R.string.str_setting_logout_sure;
        // Confirm dialog: the positive button logs out and then shows the wait dialog, while
        // cancel does nothing.
        BaseDialog.showCommonDialog(this, R.string.presentation, rId, null, true,
                R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        PTEngine.singleton().getUserMgr().logout();
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
    @Override
    public void  onRegisterMsgReceiver() {
        registerMsgReceiver("/system/app/version/newest/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Only a reply that isMsgOK accepts is cast to InfoRes of AppVersionInfo; an error
                // reply only shows the check-failed tip.
                if (isMsgOK(msg)) {
                    InfoRes<AppVersionInfo> info = (InfoRes<AppVersionInfo>) msg.obj;
                    int updataTag = info.getInfo().getUpdateTag();
                    String description = info.getInfo().getDescription();
                    String updateUrl = info.getInfo().getUpdateUrl();
                    // Tags 0 and 1 both end in the already-newest tip. Any other tag, together
                    // with the description and address, is handed to a new UpdateManager.
                    if (updataTag == 0) {
                        Constant.showTipInfo(Setting.this,getString(R.string.str_update_newest));
                    } else if (updataTag == 1) {
                        Constant.showTipInfo(Setting.this,getString(R.string.str_update_newest));
                        //已是最新版本
                    } else {
                        UpdateManager mUpdateManager = new UpdateManager(Setting.this);
                        mUpdateManager.checkUpdateInfo(updataTag, description, updateUrl);
                    }
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(Setting.this,getString(R.string.str_update_check_fail));
                }
            }
        });
    }

    /**
     * Builds the server picker used by the icon tap sequence: one entry for the main host, one for
     * the test host.
     */
    private Dialog buildAlertDialog_radio() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.str_select_verson);
        final String[] mHost ={
                getString(R.string.str_host),
                getString(R.string.str_host_test),
        };
        // Index 0 starts out selected. Tapping an entry sets the host, the web host and both ports
        // for that environment and rebuilds every derived address at once; the dialog itself stays
        // open.
        builder.setSingleChoiceItems(mHost, 0,
                new AlertDialog.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which){
                            case 0:
                                Constant.HOST_IP = "https://prod.example";
                                Constant.HOST_IP_HTML = "https://prod.example";
                                Constant.PORT = ":7080";
                                Constant.PORT2 = ":7082";
                                resetHost();
                                break;
                            case 1:
                                Constant.HOST_IP = "https://test.example";
                                Constant.HOST_IP_HTML="https://web-test.example";
                                Constant.PORT=":9080";
                                Constant.PORT2=":9082";
                                resetHost();
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.cancel,new AlertDialog.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    class HideClick extends Thread {
        @Override
        public void run() {
            // Stores this tap's time, then tests gaps of six taps. For example, taps at 0, 150,
            // 300, 1800, 1950 and 2100 ms give gaps of 150, 150, 1500, 150 and 150, and the sixth
            // tap passes.
            times[sIsAlive] = System.currentTimeMillis();
            // Two quick taps under 200 ms apart, a pause between 1 and 2 s, then two more quick
            // taps. times[5] > 0 stops the test from passing early: before the sixth tap that slot
            // is still 0.
            if(times[1] - times[0]<200 && times[2] - times[1]<200
                    && times[3] - times[2]>1000 && times[3] - times[2]<2000
                    && times[4] - times[3]<200 && times[5]>0 && times[5] - times[4]<200){
                // The dialog must be built and shown on the UI thread, not on this worker thread.
                Setting.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buildAlertDialog_radio().show();
                        // Main-host values are applied as soon as the picker opens, so they stay
                        // active until the user picks another entry.
                        Constant.HOST_IP = "https://prod.example";
                        Constant.HOST_IP_HTML = "https://prod.example";
                        Constant.PORT = ":7080";
                        Constant.PORT2 = ":7082";
                        resetHost();
                    }
                });

            }
            // The counter advances only after the check, so the next tap fills the following slot.
            sIsAlive ++;
            try {
                // Holds this thread for 2.8 s after its tap, which is the window the sequence has
                // to fit into.
                Thread.sleep(2800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(sIsAlive>0){
                // Clears the counter and replaces the array, so an unfinished sequence starts over
                // from slot 0.
                sIsAlive = 0;
                times = new long[100];
            }
            super.run();
        }
    }


    /**
     * Same six-tap timing test as HideClick, on the build label. A match opens DeviceInfoActivity
     * directly from this worker thread.
     */
    class HideDeviceThread extends Thread {
        @Override
        public void run() {
            times[sIsAlive] = System.currentTimeMillis();
            if(times[1] - times[0]<200 &&  times[2] - times[1]<200
                    && times[3] - times[2]>1000 && times[3] - times[2]<2000
                    && times[4] - times[3]<200 && times[5]>0 && times[5] - times[4]<200){
                Intent intent = new Intent(Setting.this, DeviceInfoActivity.class);
                startActivity(intent);
            }
            sIsAlive ++;
            try {
                Thread.sleep(2800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(sIsAlive>0){
                sIsAlive = 0;
                times = new long[100];
            }
            super.run();
        }
    }

    private void resetHost() {
        // The API host is built from HOST_IP and PORT and passed to the engine config. Every page
        // address below instead joins HOST_IP_HTML and PORT2 with a fixed path.
        Config.HOST_NAME = Constant.HOST_IP + Constant.PORT + "/patient/app";
        PTEngine.singleton().getConfig().setHost(Config.HOST_NAME);
        Constant.HEALTH_FILE_URL = Constant.HOST_IP_HTML+Constant.PORT2+"/health/questionnaires/info-details.html";
        Constant.HEALTH_PAGE_URL = Constant.HOST_IP_HTML + Constant.PORT2+"/health/questionnaires/info-add.html";
        Constant.HEALTH_EDIT_URL = Constant.HOST_IP_HTML + Constant.PORT2+ "/health/questionnaires/info-edit.html";
        Constant.SERVICE_URL = Constant.HOST_IP_HTML + Constant.PORT2 + "/health/user/license.html";
        Constant.NOTICE_URL = Constant.HOST_IP_HTML + Constant.PORT2 + "/health/user/notice.html";
        Constant.PRIVILEGES_URL = Constant.HOST_IP_HTML+Constant.PORT2+"/health/vip/privileges.html";
        Constant.AGREEMENT_URL = Constant.HOST_IP_HTML + Constant.PORT2 + "/health/service/agreement.html";
    }
}
