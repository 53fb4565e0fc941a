/*
 * Shows the signed-in user's membership: name, avatar, membership level, expiry date and a web
 * page of privileges. initViews shows a wait dialog and fills the screen from patient and
 * membership data already in memory. It then asks the membership manager for current data and
 * installs a web listener whose page-finished callback hides the dialog. When a "/vip/info/get"
 * message arrives, a successful one refreshes the level and expiry from the engine config, and a
 * failed one hides the dialog. The service link opens the agreement page in WebActivity, and the
 * avatar arrives asynchronously through onSingleAvatarLoaded.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.FileItem;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.WebActivity;
import com.health.client.user.engine.Config;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.engine.VipOrderMgr;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.WebViewEx;
import com.health.core.domain.user.UserInfo;
import com.health.core.domain.vip.VipInfo;

import java.text.SimpleDateFormat;

public class MyVipActivity extends BaseActivity implements View.OnClickListener {

    private WebViewEx mWebView;
    private TextView mTvService;
    private TextView mTvDeadtimeValue;
    private TextView mTvMyvipLevelValue;
    private TextView mTvName;
    private ImageView mIvAvatarThumb;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_vip);
        initViews();
    }

    private void initViews() {
        // Only onPageFinished or an error message in onRegisterMsgReceiver dismisses this dialog,
        // so a successful message on its own does not hide it.
        showWaitDialog();
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_navigation_myvip);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mTvName= (TextView) findViewById(R.id.tv_name);
        mTvMyvipLevelValue = (TextView) findViewById(R.id.tv_myvip_level_value);
        mTvDeadtimeValue = (TextView) findViewById(R.id.tv_deadtime_value);
        mWebView= (WebViewEx) findViewById(R.id.webview);
        mTvService = (TextView) findViewById(R.id.tv_service);
        mTvService.setOnClickListener(this);
        mIvAvatarThumb= (ImageView) findViewById(R.id.iv_avatar_thumb);

        // Both loaders read data already in memory, so the screen is filled before any reply to
        // the request below. loadVipInfo runs again each time a successful "/vip/info/get" message
        // arrives.
        loadPatientInfo();
        loadVipInfo();
        VipOrderMgr vipOrderMgr = PTEngine.singleton().getVipOrderMgr();
        vipOrderMgr.requestMyVip();
        mWebView.setPTWebViewListener(new WebViewEx.PTWebViewListener(){
            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap bmp){
            }

            @Override
            public void onPageFinished(WebViewEx view, String url){
                hideWaitDialog();
            }

            @Override
            public void onProgressChanged(WebViewEx view, int progress){
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title){
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view, String url){
                return false;
            }

            @Override
            public void onJsAlert(WebViewEx view, String url, String msg, JsResult result){

            }

            @Override
            public void onJsPrompt(WebViewEx view, String url, String msg, String defaultVal, JsPromptResult result){
            }

            @Override
            public void onJsConfirm(WebViewEx view, String url, String msg, JsResult result){

            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength){
            }
        });
    }

    @Override
    public void onClick(View view) {
        // An Intent is built on every click, but only the service link uses it. Other ids fall to
        // the default case and do nothing.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_service:
                    intent.setClass(this, WebActivity.class);
                    intent.putExtra("web_url", Constant.AGREEMENT_URL);
                    // WebActivity receives the agreement URL under "web_url" and the value 0 under
                    // "web_type".
                    intent.putExtra("web_type", 0);
                    startActivity(intent);
                break;
            default:
                break;

        }
    }
    /**
     * Reads the patient from BaseEngine's config, while loadVipInfo reads membership from
     * PTEngine's config. With no patient, nothing on the screen changes and no page is loaded.
     */
    private void loadPatientInfo(){
        BaseConfig config = BaseEngine.singleton().getBaseConfig();
        UserInfo patientInfo =config.getPatientInfo();
        if(patientInfo!=null){
            if(!TextUtils.isEmpty(patientInfo.getName())){
                mTvName.setText(patientInfo.getName());
            }else{
                mTvName.setText("");
            }
            if(patientInfo.getVipInfo()!=null){
                // For a member, the page gets the membership id as the vipId query parameter, so
                // id 7 gives PRIVILEGES_URL?vipId=7. Non-members get the bare URL.
                mWebView.loadUrl(Constant.PRIVILEGES_URL+"?vipId="+patientInfo.getVipInfo().getId());
                // Type 0 shows the service link and type 1 hides it. Any other type leaves its
                // visibility as the layout set it.
                if(patientInfo.getVipInfo().getType()==0){
                    mTvService.setVisibility(View.VISIBLE);
                }else if(patientInfo.getVipInfo().getType()==1){
                    mTvService.setVisibility(View.GONE);
                }
            }else{
                //不是会员
                mWebView.loadUrl(Constant.PRIVILEGES_URL);
            }



            if(!TextUtils.isEmpty(patientInfo.getPortrait())){
                // The FileItem carries the portrait URL and the thumbnail size in pixels from
                // dimension resources. loadSingleAvatar hands the result back through
                // onSingleAvatarLoaded.
                FileItem fileItem = new FileItem(0, 0, 0, null);
                fileItem.url = patientInfo.getPortrait();
                fileItem.isAvatar = true;
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.personal_center_thumb_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.personal_center_thumb_height);
                loadSingleAvatar(fileItem,true);
            }
        }
    }
    @Override
    protected void onSingleAvatarLoaded(String url, Bitmap bmp){
        // A null bitmap falls back to the default avatar image, so the view never stays blank once
        // this callback runs.
        if (mIvAvatarThumb != null) {
            if(bmp != null) {
                mIvAvatarThumb.setImageBitmap(bmp);
            }
            else {
                mIvAvatarThumb.setImageResource(R.mipmap.ic_default_avatar);
            }
        }
    }

    private void loadVipInfo(){
        Config config = PTEngine.singleton().getConfig();
        VipInfo vipInfo =config.getVipInfo();
        if(vipInfo!=null){
            if(!TextUtils.isEmpty(vipInfo.getEndTime())){
                try {
                    // The end time must arrive as yyyy-MM-dd HH:mm:ss; it is parsed and then
                    // written in the pattern from data_format_1. A parse failure is swallowed and
                    // leaves the expiry text unchanged.
                    SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.data_format_1));
                    String dueDate=sdf.format(sdf0.parse(vipInfo.getEndTime()));
                    mTvDeadtimeValue.setText(dueDate);
                }catch (Exception e){

                }
            }else{
                mTvDeadtimeValue.setText("");
            }
            if(!TextUtils.isEmpty(vipInfo.getName())){
                mTvMyvipLevelValue.setText(vipInfo.getName());
            }else{
                mTvMyvipLevelValue.setText("");
            }
        }
    }
    @Override
    public void onRegisterMsgReceiver() {
        // OK and error results are checked separately, so a message that is neither changes
        // nothing and leaves the dialog up.
        registerMsgReceiver("/vip/info/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    loadVipInfo();
                }
                if (isMsgError(msg)) {
                    hideWaitDialog();
                }
            }
        });

    }

}
