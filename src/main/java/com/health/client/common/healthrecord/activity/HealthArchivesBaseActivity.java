/*
 * Base activity for health-record screens that reads the patient and mode flags from the launching
 * intent and configures the shared title bar. Subclasses assign titleBar, then call share with the
 * archive type, title and code. In share mode, share adds a button that returns the chosen archive
 * to the caller. When the screen is opened from IM, updateTitle adds a HOME button and a
 * smaller-font patient name. The list-related base hooks get empty or neutral implementations.
 */
package com.health.client.common.healthrecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.IMHealthArchives;
import com.health.client.common.utils.ViewUtil;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.user.UserInfo;

public class HealthArchivesBaseActivity extends BaseListActivity {
    protected TitleBar titleBar;
    /**
     分享:true,不分享:false
     */
    protected boolean isShare = false;
    /**
     患者ID
     */
    protected String patientId = "";
    /**
     健康档案标题:例如:"个人健康档案"，"体检档案"
     */
    protected String archivesTitle = "";
    /**
     健康档案code
     */
    protected String archivesCode = "";
    /**
     用户名
     */
    protected String userName = "";
    /**
     该字段表明该类型是否来自于IM，true：来自于IM，false：来自于健康档案
     */
    protected boolean isFromIM = false;

    /**
     * Archive type sent back in the shared IMHealthArchives; share sets it before any tap can read
     * it.
     */
    protected int shareType;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing key, replacing the empty-string defaults
        // above.
        patientId = intent.getStringExtra("patientid");
        isShare = intent.getBooleanExtra("isshare",false);
        isFromIM = intent.getBooleanExtra("isfromIM",false);
        userName = intent.getStringExtra("patientname");
    }


    /**
     * titleBar must already be assigned, since both this method and updateTitle dereference it.
     */
    protected void share(final int type,String title,String code){
        shareType = type;
        archivesTitle = title;
        archivesCode = code;
        if (isShare){
            Button btnShare = (Button)titleBar.setRightTool(2);
            btnShare.setText(getString(R.string.str_share));
            titleBar.setOnNextListener(new TitleBar.OnNextListener() {
                @Override
                public void onNext(View v) {
                    Intent intent = new Intent();
                    // The sender fields come from the engine's current patient info at tap time;
                    // if that is null they stay unset, while title, code and type are still
                    // filled.
                    IMHealthArchives archives = new IMHealthArchives();
                    UserInfo userInfo = BaseEngine.singleton().getBaseConfig().getPatientInfo();
                    if (userInfo != null){
                        archives.setUserId(userInfo.getUserId());
                        archives.setUserName(userInfo.getName());
                    }
                    archives.setArchivesTitle(archivesTitle);
                    archives.setCode(archivesCode);
                    archives.setType(shareType);
                    intent.putExtra("data", archives);
                    // Returns the archive to the caller as the "data" extra with RESULT_OK and
                    // closes this screen.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
        updateTitle();
    }

    protected void updateTitle(){
        if (isFromIM){
            // The patient name is appended to the archive title. With a null userName this becomes
            // the text null, and indexOf below throws; the catch swallows it and leaves the title
            // unchanged.
            String title = archivesTitle + userName;
            Button btnHome = (Button)titleBar.setRightTool(2);
            btnHome.setText("HOME");
            titleBar.setOnNextListener(new TitleBar.OnNextListener() {
                @Override
                public void onNext(View v) {
                    Intent intent = new Intent();
                    intent.setClass(HealthArchivesBaseActivity.this, HealthArchivesTitleActivity.class);
                    startActivity(intent);
                }
            });
            try {
                SpannableStringBuilder style=new SpannableStringBuilder(title);
                // The span runs from the first match of the name to the end: title "ABcd" with
                // name "cd" gives 2..4 in 12dip text, and an empty name matches at 0, shrinking
                // the whole title.
                int str = title.indexOf(userName);
                style.setSpan(new AbsoluteSizeSpan(ViewUtil.dip2px(this, 12)), str, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleBar.setTitle(style);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int type, String id, int index, Bitmap bmp) {
    }

    @Override
    protected void onAvatarLoaded(View view, int type, String id, Bitmap bmp) {
    }

    /*
    获取图片缓存文件夹路径
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }
}
