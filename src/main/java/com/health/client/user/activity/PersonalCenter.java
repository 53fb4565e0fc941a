/*
 * Shows the signed-in patient's profile from BaseConfig's patient info and lets the user change
 * avatar, name, gender, birthday, location and signature. Name, location and signature open
 * EditTextActivity with a "type" extra and the current text. Gender and birthday call
 * updateUserInfo directly behind a wait dialog. Changing the avatar is a chain: takeAvatarDone
 * calls UploadUtil.initOss, the "/oss/token/get" receiver uploads mAvatarFile, uploadSuccess sends
 * updateHead, and the "/user/head/portrait/update" receiver reloads the view. A successful name or
 * portrait update is also pushed into the RongIM user cache, so chat shows the new value.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.client.user.EditTextActivity;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.client.user.utils.UploadUtil;
import com.health.core.domain.im.IMUserInfo;
import com.health.core.domain.user.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnUploadListener so that uploadUtil reports upload success or failure back to this
 * screen.
 */
public class PersonalCenter extends AddPhotoBaseActivity implements View.OnClickListener,UploadUtil.OnUploadListener {
	private TextView mTvScreenName;
	private TextView mTvGender;
	private TextView mTvBirth;
	private TextView mTvLoc;
	private TextView mTvSign;
	private TextView mTvHealthManager;
	private TextView mTvLevel;
	private TextView mTvPartner;
	private RelativeLayout mViewPartner;
	
	private ImageView mIvAvatarThumb;
	/**
	 * Created in initViews with this screen as its listener; it is used only once a
	 * "/oss/token/get" message arrives.
	 */
	UploadUtil uploadUtil;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);

		initViews();
	}

	private void initViews() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.str_person);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View v) {
				back();
			}
		});

		mIvAvatarThumb = (ImageView) findViewById(R.id.iv_avatar_thumb);
		mTvScreenName = (TextView) findViewById(R.id.tv_screen_name);
		mTvGender = (TextView) findViewById(R.id.tv_gender);
		mTvBirth = (TextView) findViewById(R.id.tv_birth);
		mTvLoc = (TextView) findViewById(R.id.tv_loc);
		mTvSign = (TextView) findViewById(R.id.tv_sign);
		mTvHealthManager = (TextView) findViewById(R.id.tv_health_manager);
		mTvLevel = (TextView) findViewById(R.id.tv_level);
		mTvPartner = (TextView) findViewById(R.id.tv_partner);
		mViewPartner = (RelativeLayout) findViewById(R.id.view_partner);
		
		findViewById(R.id.view_avatar).setOnClickListener(this);
		findViewById(R.id.view_name).setOnClickListener(this);
		findViewById(R.id.view_gender).setOnClickListener(this);
		findViewById(R.id.view_birth).setOnClickListener(this);
		findViewById(R.id.view_loc).setOnClickListener(this);
		findViewById(R.id.view_sign).setOnClickListener(this);

		// Called again after each successful update message, so every field is redrawn from the
		// stored patient info.
		loadPatientInfo();
		uploadUtil = new UploadUtil();
		uploadUtil.setOnUploadListener(this);
	}

	private void loadPatientInfo() {
		BaseConfig config = BaseEngine.singleton().getBaseConfig();
		UserInfo info = config.getPatientInfo();
		// When no patient info is stored, all fields keep their layout defaults.
		if (info != null) {
			if (!TextUtils.isEmpty(info.getName())) {
				mTvScreenName.setText(info.getName());
			} else {
				mTvScreenName.setText("");
			}
			// A null gender is treated as 0; 1 shows male, 2 shows female, and any other value
			// shows unknown.
			int gender = 0;
			if(info.getGender() != null){
				gender = info.getGender();
			}
			
			if (gender == 1) {
				mTvGender.setText(R.string.str_gender_male);
			} else if (gender == 2) {
				mTvGender.setText(R.string.str_gender_female);
			} else {
				mTvGender.setText(R.string.str_gender_unknow);
			}
			if (!TextUtils.isEmpty(info.getBirthday())) {
				mTvBirth.setText(info.getBirthday());
			} else {
				mTvBirth.setText("");
			}
			if (!TextUtils.isEmpty(info.getAddress())) {
				mTvLoc.setText(info.getAddress());
			} else {
				mTvLoc.setText("");
			}
			if (!TextUtils.isEmpty(info.getSignature())) {
				mTvSign.setText(info.getSignature());
			} else {
				mTvSign.setText("");
			}
			// A null vipInfo leaves the level and partner views as they are. Type 0 hides the
			// partner row, type 1 shows it with the organization, and any other type leaves its
			// visibility unchanged.
			if(info.getVipInfo() != null){
				if(info.getVipInfo().getName() != null){
					mTvLevel.setText(info.getVipInfo().getName());
				} else {
					mTvLevel.setText("");
				}
				if(info.getVipInfo().getType() == 0){
					mViewPartner.setVisibility(View.GONE);
				}else if(info.getVipInfo().getType() == 1){
					mViewPartner.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(info.getVipInfo().getOrganization())){
					    mTvPartner.setText(info.getVipInfo().getOrganization());
					}else{
						mTvPartner.setText("");
					}
				}
			}
			if(!TextUtils.isEmpty(info.getDoctorName())){
			    mTvHealthManager.setText(info.getDoctorName());
			}else{
				mTvHealthManager.setText("");
			}
			// 头像
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.ic_default_avatar)
					.showImageOnFail(R.mipmap.ic_default_avatar)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(90))
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The default avatar is shown while loading and on failure; images are cached in
			// memory and on disk and drawn with rounded corners in RGB_565.
			ImageLoader.getInstance().displayImage(info.getPortrait(),
					mIvAvatarThumb, options);

		}
	}
	
	private void back(){
		finish();
	}

	@Override
	public void onRegisterMsgReceiver() {
		// On success, the new name is copied into the IM user and the RongIM cache is refreshed;
		// unlike the portrait receiver, this one shows no tip on success or error.
		registerMsgReceiver("/user/info/update", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				if (isMsgOK(msg)) {
					loadPatientInfo();
					IMUserInfo imUserInfo = PTEngine.singleton().getUserMgr().getIMUserInfo();
					BaseConfig config = BaseEngine.singleton().getBaseConfig();
					UserInfo info = config.getPatientInfo();
					// When there is no IM user info, only this screen is refreshed.
					if(imUserInfo != null){
						imUserInfo.setImUserName(info.getName());
						RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(imUserInfo.getImUserId(), imUserInfo.getImUserName(), Uri.parse(imUserInfo.getImPortrait())));
					}
				}
			}
		});
		
		registerMsgReceiver("/oss/token/get", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				// The wait dialog stays up here; it is closed later by uploadFail or by the
				// portrait-update receiver.
				if(isMsgOK(msg)){
					//上传头像图片到OSS
					String uid = PTEngine.singleton().getUserMgr().getUid();
					// The uid and current millis are joined and passed through MD5Util.MD5Encode
					// with ".png" added, so each upload gets a new name. For example, uid "42" at
					// millis 1000 gives "421000" before encoding.
					String usePortraitName = uid + System.currentTimeMillis();
					String usePortraitName_Encode = MD5Util.MD5Encode(usePortraitName) + ".png";
					uploadUtil.uploadFileToOss(PersonalCenter.this, Constant.OSS_URL_PATIENT_PORTRAIT, usePortraitName_Encode, mAvatarFile);
				}
			}
		});
		
		//用户头像更新
		registerMsgReceiver("/user/head/portrait/update", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				// Success and error are checked separately; a message that is neither only hides
				// the dialog.
				if(isMsgOK(msg)){
					Constant.showTipInfo(PersonalCenter.this,R.string.change_success);
					loadPatientInfo();
					IMUserInfo imUserInfo = PTEngine.singleton().getUserMgr().getIMUserInfo();
					BaseConfig config = BaseEngine.singleton().getBaseConfig();
					UserInfo info = config.getPatientInfo();
					if(imUserInfo != null){
						imUserInfo.setImPortrait(info.getPortrait());
						RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(imUserInfo.getImUserId(), imUserInfo.getImUserName(), Uri.parse(imUserInfo.getImPortrait())));
					}
				}
				if(isMsgError(msg)){
					Constant.showTipInfo(PersonalCenter.this, R.string.change_fail);
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_avatar:
			showAvavarSelectionDlg();
			break;
		case R.id.view_name:
			// Type 0 edits the name, 2 the location and 1 the signature. These are started without
			// a result, so this screen refreshes only through the "/user/info/update" receiver.
			Intent intent = new Intent(this, EditTextActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("data", mTvScreenName.getText().toString());
			startActivity(intent);
			break;
		case R.id.view_gender:
			showGenderChooseDlg();
			break;
		case R.id.view_birth:
			showBirthChooseDlg();
			break;
		case R.id.view_loc:
			Intent intent1 = new Intent(this, EditTextActivity.class);
			intent1.putExtra("type", 2);
			intent1.putExtra("data", mTvLoc.getText().toString());
			startActivity(intent1);
			break;
		case R.id.view_sign:
			Intent intent2 = new Intent(this, EditTextActivity.class);
			intent2.putExtra("type", 1);
			intent2.putExtra("data", mTvSign.getText().toString());
			startActivity(intent2);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs after AddPhotoBaseActivity has a new avatar in mAvatarFile; this wait dialog spans the
	 * whole upload chain.
	 */
	@Override
	protected void takeAvatarDone() {
		showWaitDialog();
		UploadUtil.initOss(this);
	}
	
	private void showGenderChooseDlg(){
		String[] items = { getResources().getString(R.string.str_gender_male),
						   getResources().getString(R.string.str_gender_female)};
		
		BaseDialog.showListDialog(this, R.string.str_gender, items, true, 
				                  new BaseDialog.OnDlgListItemClickListener(){
			                         @Override
			                         public void onListItemClick(int which){
			                        	 // List position 0 sends gender 1 and position 1 sends
			                        	 // gender 2, matching the values loadPatientInfo maps to
			                        	 // male and female.
			                        	 if(which == 0){
			                        		 PTEngine.singleton().getUserMgr().updateUserInfo(null, 1 ,null, null, null);
			                        	 }else if(which == 1){
			                        		 PTEngine.singleton().getUserMgr().updateUserInfo(null, 2 ,null, null, null);
			                        	 }
			                        	 showWaitDialog();
			                         }
		}); 
	}
	
    private void showBirthChooseDlg(){
    	String birth = mTvBirth.getText().toString();
    	Date date = null;
    	// The stored birthday is parsed with the same data_format_1 pattern used when saving. An
    	// empty or unparsable value makes the picker open at today's date.
    	if(!TextUtils.isEmpty(birth)){
    		SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
    		try {
				date = sdf.parse(birth);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	if (date == null) {
			date = new Date();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
    	 BaseDialog.showDatePickerDialog(this, 
				 calendar.get(Calendar.YEAR),
		         calendar.get(Calendar.MONTH),
		         calendar.get(Calendar.DAY_OF_MONTH),
                 System.currentTimeMillis(),
		         new BaseDialog.OnDlgDatePickerListener() {
		         @Override
				 public void onDateSeted(DatePicker view, int year,
				 int monthOfYear, int dayOfMonth) {
		         Calendar calendar = Calendar.getInstance();
		         calendar.set(Calendar.YEAR, year);
			     calendar.set(Calendar.MONTH, monthOfYear);
			     calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		         SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
			     // The picked date is formatted with data_format_1, so the text shown after reload
			     // parses back the next time this dialog opens.
			     PTEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, sdf.format(calendar.getTime()), null);
		         showWaitDialog();
			}
		});
     }

	@Override
	public void uploadSuccess(String ossUrlMid, String ossUrlFileName) {
		// The URL is OSS_URL_HEAD, ossUrlMid and the file name joined with no separator added
		// between them.
		String portraitUrl = Constant.OSS_URL_HEAD + ossUrlMid
				+ ossUrlFileName;
		PTEngine.singleton().getUserMgr().updateHead(portraitUrl);
	}
	
	@Override
	public void uploadFail() {
		// Closes the wait dialog opened in takeAvatarDone, since no portrait update will follow.
		hideWaitDialog();
		Constant.showTipInfo(PersonalCenter.this, R.string.upload_fail);
	}
}
