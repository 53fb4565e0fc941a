/*
 * Shows an about screen with the app version, a notice web page link and a manual update check.
 * The version label gets a "-test" suffix unless HOST_IP equals the first host offered in the
 * selection dialog. Each tap on the icon starts a HideClick thread that stores tap times in a
 * shared array, and one six-tap rhythm opens a dialog that switches the app between two server
 * hosts. A switch rewrites Constant.HOST_IP and HOST_IP_HTML, then resetHost rebuilds the API host
 * and page URLs from them.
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
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.WebActivity;
import com.health.client.user.engine.Config;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.system.AppVersionInfo;

public class About extends BaseActivity implements View.OnClickListener {

    private ImageView mIvAppIcon;
    private TextView mTvVersionCode;
    private UpdateManager mUpdateManager;
    
    /**
     * Counts taps in the current sequence and indexes times; a HideClick thread resets it to 0
     * about 2.8 seconds after its tap.
     */
    int sIsAlive = 0;
    /**
     * One timestamp per tap, indexed by sIsAlive; unused slots stay 0, which is why the pattern
     * check needs times[5] > 0 to confirm a sixth tap.
     */
    long[] times = new long[100];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        initViews();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_navigation_about);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                back();
            }
        });

        mTvVersionCode = (TextView) findViewById(R.id.tv_version_code);
        
        // The plain label appears only when HOST_IP matches the first dialog host, so version 1.2
        // shows "V1.2" there and "V1.2-test" on any other host.
        if(Constant.HOST_IP.equals("https://app.vendor.example")){
            mTvVersionCode.setText("V" + Utils.getVersion(this));
        }else{
            mTvVersionCode.setText("V" + Utils.getVersion(this)+"-test");
        }

        mIvAppIcon = (ImageView) findViewById(R.id.iv_app_icon);
        mIvAppIcon.setOnClickListener(this);
        View tvService = findViewById(R.id.tv_service);
        tvService.setOnClickListener(this);
        findViewById(R.id.tv_version).setOnClickListener(this);

    }

    private void back() {
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()) {
        case R.id.iv_app_icon:
        	// Every tap gets its own thread, so taps close together write into the same times
        	// array before any thread clears it.
        	new HideClick().start();
            break;
        case R.id.tv_service:
            intent = new Intent(About.this, WebActivity.class);
            intent.putExtra("web_url", Constant.NOTICE_URL);
            intent.putExtra("web_type", 0);
            startActivity(intent);
            break;
        case R.id.tv_version:
            // The result arrives later, through the receiver registered in onRegisterMsgReceiver.
            BaseEngine.singleton().getSystemMgr().checkVersion(this, false);
            break;
        }
    }
    
    class HideClick extends Thread{

		@Override
		public void run() {
			 // Records this tap at slot sIsAlive, then tests the whole rhythm. For taps at 0, 150,
			 // 300, 1800, 1950 and 2100 ms the gaps are 150, 150, 1500, 150 and 150, so the sixth
			 // tap passes. The whole sequence must fit inside the first thread's 2.8 second sleep,
			 // because that thread clears the array when it wakes.
			 times[sIsAlive] = System.currentTimeMillis();
			    /**
			     * sIsAlive // 当前点击的次数
			     * 1-0 时间差小于200毫秒
			     * 2-1 时间差小于200毫秒
			     * 3-2 时间差小于2秒并且大于1秒
			     * 4-3 时间差小于200毫秒
			     * 5-4 时间差小于200毫秒
			     *  [除第三个点击间隔之外，其他间隔小于200毫秒]
			     */
			    if (times[1] - times[0] < 200
			            && times[2] - times[1] < 200
			            && times[3] - times[2] > 1000
			            && times[3] - times[2] < 2000
			            && times[4] - times[3] < 200
			            && times[5] > 0 && times[5] - times[4] < 200) {
			    		// The dialog and the static host fields are changed on the UI thread. The
			    		// first host is applied before the user picks anything.
			    		About.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								buildAlertDialog_radio().show();
								Constant.HOST_IP = "https://app.vendor.example";
				    			Constant.HOST_IP_HTML = "https://web.vendor.example";
				    			resetHost();
							}
						});
			    }
			    // Incremented after the check, so the next tap writes the next slot.
			    sIsAlive++;
			try {
				// This pause sets the window for a sequence. The first thread to wake clears the
				// counter and all timestamps, and later threads find sIsAlive already 0.
				Thread.sleep(2800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			//重置
			if (sIsAlive > 0) {
				sIsAlive = 0;
				times = new long[100];
			}
			super.run();
		}
    	
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/system/app/version/newest/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if(isMsgOK(msg)) {
                    InfoRes<AppVersionInfo> res = (InfoRes<AppVersionInfo>)msg.obj;
                    // Tags 0 and 1 mean the installed version is the newest. Any other tag passes
                    // the description and download URL to UpdateManager.
                    int updataTag = res.getInfo().getUpdateTag();
                    String description = res.getInfo().getDescription();
                    String updateUrl = res.getInfo().getUpdateUrl();
                    if (updataTag == 0 || updataTag == 1) {
                        Constant.showTipInfo(About.this,
                                About.this.getString(R.string.str_update_newest));
                    } else {
                        UpdateManager mUpdateManager = new UpdateManager(About.this);
                        mUpdateManager.checkUpdateInfo(updataTag,description,updateUrl);
                    }
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(About.this,
                            About.this.getString(R.string.str_update_check_fail));
                }
            }
        });
    }
    private Dialog buildAlertDialog_radio(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setIcon(R.mipmap.ic_launcher);
    	builder.setTitle(R.string.str_select_verson);
    	final String[] items = new String[]{getString(R.string.str_host),getString(R.string.str_host_test)};
    	// Index 0 starts selected. Each pick applies its host at once, and the dialog stays open
    	// until it is cancelled or dismissed.
    	builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			switch (which) {
				case 0:
					Constant.HOST_IP = "https://app.vendor.example";
	                Constant.HOST_IP_HTML = "https://web.vendor.example";
	                resetHost();
					break;
				case 1:
					Constant.HOST_IP = "https://apptest.vendor.example";
					Constant.HOST_IP_HTML = "https://webtest.vendor.example";
					resetHost();
					break;
				default:
					break;
				}
    		}
    	});
    	// Cancel only closes the dialog, so the host applied when it opened stays in effect.
    	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        return builder.create();
    }
    
    /**
     * Must run after HOST_IP and HOST_IP_HTML are set. The API host is built from HOST_IP plus
     * PORT and pushed into the PTEngine config. Every page URL is built from HOST_IP_HTML plus
     * PORT2.
     */
    private void resetHost(){
    	Config.HOST_NAME = Constant.HOST_IP + Constant.PORT + "/patient/app";
    	PTEngine.singleton().getConfig().setHost(Config.HOST_NAME);
    	Constant.HEALTH_FILE_URL = Constant.HOST_IP_HTML + Constant.PORT2 + "/health/questionnaires/info-details.html";
    	Constant.HEALTH_PAGE_URL = Constant.HOST_IP_HTML + Constant.PORT2 + "/health/questionnaires/info-add.html";
    	Constant.HEALTH_EDIT_URL = Constant.HOST_IP_HTML + Constant.PORT2 + "/health/questionnaires/info-edit.html";
    	Constant.SERVICE_URL = Constant.HOST_IP_HTML + Constant.PORT2 + "/health/user/license.html";
        Constant.NOTICE_URL = Constant.HOST_IP_HTML + Constant.PORT2 + "/health/user/notice.html";
    	
    	Constant.PRIVILEGES_URL = Constant.HOST_IP_HTML + Constant.PORT2 + "/health/vip/privileges.html";
    	Constant.AGREEMENT_URL = Constant.HOST_IP_HTML + Constant.PORT2 + "/health/service/agreement.html";
    }

}
