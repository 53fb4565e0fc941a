/*
 * Runs a screen where a patient writes a consultation for a specialist: a title, one or more
 * purposes, a description of at least 20 characters, a time and optional images, then saves it as
 * a new consult or as an update to an existing one. On save, checkResult validates the form and
 * fills the shared mConsultInfo. With no images, it sends the add or update request at once. With
 * images, it starts OSS setup; the upload begins only when the "/oss/token/get" message arrives,
 * and the request goes out after uploadSuccess has counted every upload. A "consult_id" extra
 * switches the screen to edit mode, which loads the record through "/consult/info/get" before
 * setInfo fills the form.
 */
package com.health.client.user.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.health.client.common.BaseActivity;
import com.health.client.common.adapter.GridImageAdapter;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.Utils;
import com.health.client.common.utils.ValidateUtils;
import com.health.client.common.view.FullyGridLayoutManager;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.client.user.utils.UploadUtil;
import com.health.client.user.view.DateTimePickerDialog;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.consult.ConsultInfo;
import com.health.core.domain.order.OrderInfo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The class registers itself as the upload listener, so UploadUtil callbacks land in uploadSuccess
 * and uploadFail.
 */
public class ConsultAddActivity extends BaseActivity implements View.OnClickListener,UploadUtil.OnUploadListener {
    private static final String TAG = ConsultAddActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private GridImageAdapter adapter;
    /**
     * Images currently picked. It is replaced by the gallery result and appended to by setInfo
     * with records that hold only a path.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * The same limit is given to the grid adapter and to the gallery picker.
     */
    private int maxSelectNum = 16;
    private EditText mTvConsultValue;//填写的标题
    private CheckBox mCbConsultPurposeOne;
    private CheckBox mCbConsultPurposeTwo;
    private CheckBox mCbConsultPurposeThree;
    private CheckBox mCbConsultPurposeFour;
    private CheckBox mCbConsultPurposeOther;
    private EditText mTvConsultDescriptionValue;//填写的描述
    private TextView mTvUploadFileTime;
    private String doctorId = "";
    private String userId = "";
    /**
     * An empty or null id means add mode, and any non-empty id means update mode; every request
     * below branches on this.
     */
    private String consultId = "";
    /**
     * Holds the form being built. setInfo replaces it with the engine's copy when editing.
     */
    private ConsultInfo mConsultInfo = new ConsultInfo();
    /**
     * All image URLs joined with "<![HM]>". setInfo splits on that same marker, so both sides must
     * stay in sync.
     */
    private String imageData = "";
    /**
     * needUploadCount is set in updateFiles to the number of files that really go to OSS.
     * uploadSuccess fires the save only when the two counts become equal.
     */
    private int uploadSuccessCount = 0;
    private int needUploadCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_add);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_appointment);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        // The right tool is cast to Button; its text is changed to the save label.
        Button buttonNext = (Button) titleBar.setRightTool(2);
        buttonNext.setText(getString(R.string.str_title_bar_rbtn_save));
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // checkResult does the validation and starts the whole save chain itself.
                if (checkResult()) {

                }
            }
        });
        Intent intent = getIntent();
        // Arrives in the "id" extra and is stored as the consult's specialist id.
        doctorId = intent.getStringExtra("id");
        userId = BaseEngine.singleton().getBaseConfig().getPatientInfo().getUserId();
        consultId = intent.getStringExtra("consult_id");
        mTvConsultValue = (EditText) findViewById(R.id.tv_consult_value);
        mCbConsultPurposeOne = (CheckBox) findViewById(R.id.cb_consult_purpose_one);
        mCbConsultPurposeTwo = (CheckBox) findViewById(R.id.cb_consult_purpose_two);
        mCbConsultPurposeThree = (CheckBox) findViewById(R.id.cb_consult_purpose_three);
        mCbConsultPurposeFour = (CheckBox) findViewById(R.id.cb_consult_purpose_four);
        mCbConsultPurposeOther = (CheckBox) findViewById(R.id.cb_consult_purpose_other);
        mTvConsultDescriptionValue = (EditText) findViewById(R.id.tv_consult_description_value);
        mTvUploadFileTime = (TextView) findViewById(R.id.tv_upload_file_time);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        mTvUploadFileTime.setOnClickListener(this);
        // Pre-fills the time field with the current time, so checkResult always has a value even
        // if the picker is never opened.
        setDateTime(mTvUploadFileTime);
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadListener(this);
        // Four columns per row, which matches the gallery's imageSpanCount below.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, 1, false);
        recyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // Only a media type of 1 opens the preview. Any other type falls through and
                    // nothing happens.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(ConsultAddActivity.this).externalPicturePreview(position, selectList);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        RxPermissions permissions = new RxPermissions(this);
        // If storage access is granted, the picker's cache folder is cleared. If it is denied,
        // only a toast is shown and the screen stays open.
        permissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(ConsultAddActivity.this);
                        } else {
                            Toast.makeText(ConsultAddActivity.this,
                                    getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // In edit mode this asks for the stored consult; the reply comes back through
        // "/consult/info/get" and setInfo.
        if (!TextUtils.isEmpty(consultId)) {
            PTEngine.singleton().getConsultMgr().requestConsultById(consultId);
        }
    }

    /**
     * Returns true only once validation passes and a save has been started. The checks run in
     * order: title, at least one purpose, then description. Each failure shows its own tip and
     * returns false without sending anything.
     */
    private boolean checkResult() {
        boolean result = false;
        String happendTime = mTvUploadFileTime.getText().toString();
        // The time text is stored before validation, so it is set even when validation then fails.
        mConsultInfo.setCreatedTime(happendTime);
        String consultTitle = mTvConsultValue.getText().toString();
        if (TextUtils.isEmpty(consultTitle)) {
            BaseConstant.showTipInfo(this, R.string.str_please_input_consult_title);
        } else {
            String consultPurpose = "";
            if (!mCbConsultPurposeOne.isChecked() && !mCbConsultPurposeTwo.isChecked()
                    && !mCbConsultPurposeThree.isChecked() && !mCbConsultPurposeFour.isChecked()
                    && !mCbConsultPurposeOther.isChecked()) {
                BaseConstant.showTipInfo(this, R.string.str_please_select_consult_purpose);
            } else {
                String consultValue = mTvConsultDescriptionValue.getText().toString();
                // A description with fewer than 20 characters is rejected. For example, a
                // 19-character text shows the tip and nothing is sent.
                if (TextUtils.isEmpty(consultValue) || consultValue.length() < 20) {
                    BaseConstant.showTipInfo(this, R.string.str_please_input_consult_description);
                } else {
                    // Checked purposes are joined by "&" in a fixed order: one, two, three, four,
                    // other. For example, if one and three are checked with labels A and C, the
                    // result is "A&C". setInfo splits on "&" and matches labels, so a label
                    // containing "&" would not restore correctly.
                    if (mCbConsultPurposeOne.isChecked()) {
                        consultPurpose += mCbConsultPurposeOne.getText().toString();
                    }
                    if (mCbConsultPurposeTwo.isChecked()) {
                        if (TextUtils.isEmpty(consultPurpose)){
                            consultPurpose += mCbConsultPurposeTwo.getText().toString();
                        }else {
                            consultPurpose += "&" + mCbConsultPurposeTwo.getText().toString();
                        }
                    }
                    if (mCbConsultPurposeThree.isChecked()) {
                        if (TextUtils.isEmpty(consultPurpose)){
                            consultPurpose += mCbConsultPurposeThree.getText().toString();
                        }else {
                            consultPurpose += "&" + mCbConsultPurposeThree.getText().toString();
                        }
                    }
                    if (mCbConsultPurposeFour.isChecked()) {
                        if (TextUtils.isEmpty(consultPurpose)){
                            consultPurpose += mCbConsultPurposeFour.getText().toString();
                        }else {
                            consultPurpose += "&" + mCbConsultPurposeFour.getText().toString();
                        }
                    }
                    if (mCbConsultPurposeOther.isChecked()) {
                        if (TextUtils.isEmpty(consultPurpose)){
                            consultPurpose += mCbConsultPurposeOther.getText().toString();
                        }else {
                            consultPurpose += "&" + mCbConsultPurposeOther.getText().toString();
                        }
                    }
                    mConsultInfo.setUserId(userId);
                    mConsultInfo.setTitle(consultTitle);
                    mConsultInfo.setDescr(consultValue);
                    mConsultInfo.setGoals(consultPurpose);
                    mConsultInfo.setSpecialistId(doctorId);
                    // The wait dialog is closed by the add or update reply handlers, or by
                    // uploadFail.
                    showWaitDialog();
                    if (selectList != null && selectList.size() > 0) {
                        // With images, no request is sent here. The save continues in updateFiles
                        // after the OSS token message, then in uploadSuccess.
                        UploadUtil.initOss(this);
                    } else {
                        if (!TextUtils.isEmpty(consultId)) {
                            PTEngine.singleton().getConsultMgr().requestConsultInfoUpdate(mConsultInfo);
                        } else {
                            PTEngine.singleton().getConsultMgr().requestConsultInfoAdd(mConsultInfo);
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 188 is the request code passed to forResult in onAddPicClickListener.
                case 188:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    if (Utils.isDebug()) {
                        Log.i(TAG, "onActivityResult:" + selectList.size());
                    }
                    break;
            }
        }
    }


    /**
     * Uses the "yyyy.MM.dd HH:mm" pattern in the device's default locale and time zone.
     */
    private void setDateTime(TextView tvDate) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dataTime = simpleDateFormat.format(date);
        tvDate.setText(dataTime);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_upload_file_time:
                showDialog(mTvUploadFileTime.getText().toString());
                break;
        }
    }

    public void showDialog(String time) {
        DateTimePickerDialog dialog = new DateTimePickerDialog(
                this, System.currentTimeMillis(), time);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                Calendar calendar = Calendar.getInstance();
                long curDate = calendar.getTimeInMillis();
                // A time later than now is rejected with a tip and the field keeps its old value.
                // A time equal to or before now is formatted by ValidateUtils.checkedTime.
                if (curDate >= date) {
                    mTvUploadFileTime.setText(ValidateUtils.checkedTime(date));
                } else {
                    Constant.showTipInfo(ConsultAddActivity.this, R.string.please_choose_before_date);
                }
            }
        });
        dialog.show();
    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // The gallery shows images only, allows between 1 and maxSelectNum picks, and includes
            // the camera. It compresses to at most 2048 KB, so later uploads read getCompressPath,
            // and it returns through onActivityResult with code 188.
            PictureSelector.create(ConsultAddActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(2)
                    .previewImage(true)
                    .compressGrade(4)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .compress(true)
                    .compressMode(2)
                    .glideOverride(160, 160)
                    .selectionMedia(selectList)
                    .compressMaxKB(2048)
                    .forResult(188);
        }
    };

    UploadUtil uploadUtil;

    /**
     * Each successful upload adds its full URL (head + folder + file name) to imageData. When the
     * count reaches needUploadCount, the consult is sent. For example, with 3 new files, only the
     * third success sends the add or update request.
     */
    @Override
    public void uploadSuccess(String ossUrlMid, String ossUrlFileName) {
        uploadSuccessCount++;
        if (TextUtils.isEmpty(imageData)) {
            imageData += Constant.OSS_URL_HEAD + ossUrlMid + ossUrlFileName;
        } else {
            imageData += "<![HM]>" + Constant.OSS_URL_HEAD + ossUrlMid + ossUrlFileName;
        }
        if (uploadSuccessCount == needUploadCount) {
            mConsultInfo.setImageData(imageData);
            if (!TextUtils.isEmpty(consultId)) {
                PTEngine.singleton().getConsultMgr().requestConsultInfoUpdate(mConsultInfo);
            } else {
                PTEngine.singleton().getConsultMgr().requestConsultInfoAdd(mConsultInfo);
            }
        }

    }

    @Override
    public void uploadFail() {
        hideWaitDialog();
        uploadSuccessCount = 0;
        needUploadCount = 0;
        Constant.showTipInfo(this, R.string.upload_fail);
    }

    /**
     * Runs from the OSS token reply. It rebuilds imageData from scratch on each save attempt.
     */
    private void updateFiles() {
        imageData = "";
        uploadSuccessCount = 0;
        needUploadCount = 0;
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia localMedia = selectList.get(i);
            // A path that already contains the consult OSS folder came from setInfo and is reused
            // without uploading again. Any other path is treated as a local file and uploaded.
            if (!localMedia.getPath().contains(Constant.OSS_URL_CONSULT)) {
                needUploadCount++;
                // The loop index is added so two files named in the same millisecond still get
                // different names. The name is then MD5-hashed and given a ".jpg" suffix.
                String usePortraitName = userId + System.currentTimeMillis()+i;
                Log.i("pictures----",usePortraitName);
                String usePortraitName_Encode = MD5Util.MD5Encode(usePortraitName) + ".jpg";
                // Uploads the compressed copy, not the original path.
                uploadUtil.uploadFileToOss(this, Constant.OSS_URL_CONSULT, usePortraitName_Encode,
                        localMedia.getCompressPath());
            } else {
                if (TextUtils.isEmpty(imageData)) {
                    imageData += localMedia.getPath();
                } else {
                    imageData += "<![HM]>" + localMedia.getPath();
                }
            }
        }
        // When editing and every image is already on OSS, no upload callback will fire, so the
        // update is sent here instead.
        if (!TextUtils.isEmpty(consultId)) {
            if (needUploadCount == 0) {
                mConsultInfo.setImageData(imageData);
                PTEngine.singleton().getConsultMgr().requestConsultInfoUpdate(mConsultInfo);
            }
        }

    }

    private void setInfo() {
        // Takes the consult that the engine loaded for "/consult/info/get". It replaces the form's
        // object, so the update keeps the fields the server returned.
        mConsultInfo = PTEngine.singleton().getConsultMgr().getConsultInfo();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (mConsultInfo != null) {
            if (!TextUtils.isEmpty(mConsultInfo.getCreatedTime())) {
                try {
                    // Parses the time and formats it back with the same pattern to normalise it.
                    // If parsing fails, the raw server text is shown instead.
                    String date = sdf.format(sdf.parse(mConsultInfo.getCreatedTime()));
                    mTvUploadFileTime.setText(date);
                } catch (Exception e) {
                    mTvUploadFileTime.setText(mConsultInfo.getCreatedTime());
                }
            } else {
                mTvUploadFileTime.setText("");
            }
            if (!TextUtils.isEmpty(mConsultInfo.getTitle())) {
                mTvConsultValue.setText(mConsultInfo.getTitle());
            } else {
                mTvConsultValue.setText("");
            }
            if (!TextUtils.isEmpty(mConsultInfo.getDescr())) {
                mTvConsultDescriptionValue.setText(mConsultInfo.getDescr());
            } else {
                mTvConsultDescriptionValue.setText("");
            }
            if (!TextUtils.isEmpty(mConsultInfo.getGoals())) {
                // Splits on "&", the separator checkResult uses, and checks every box whose label
                // exactly matches a part.
                String[] goals = mConsultInfo.getGoals().split("&");
                for (int i = 0; i < goals.length; i++) {
                    String goal=goals[i];
                    if (goal.equals(mCbConsultPurposeOne.getText().toString())){
                        mCbConsultPurposeOne.setChecked(true);
                    }
                    if (goal.equals(mCbConsultPurposeTwo.getText().toString())){
                        mCbConsultPurposeTwo.setChecked(true);
                    }
                    if (goal.equals(mCbConsultPurposeThree.getText().toString())){
                        mCbConsultPurposeThree.setChecked(true);
                    }
                    if (goal.equals(mCbConsultPurposeFour.getText().toString())){
                        mCbConsultPurposeFour.setChecked(true);
                    }
                    if (goal.equals(mCbConsultPurposeOther.getText().toString())){
                        mCbConsultPurposeOther.setChecked(true);
                    }
                }
            }
            if (!TextUtils.isEmpty(mConsultInfo.getImageData())) {
                // The regex escapes the brackets of the "<![HM]>" separator. Each URL becomes a
                // path-only LocalMedia, which updateFiles later recognises as already uploaded.
                String[] urlChar=mConsultInfo.getImageData().split("<!\\[HM\\]>");
                for (int i=0;i<urlChar.length;i++){
                    LocalMedia localMedia=new LocalMedia();
                    localMedia.setPath(urlChar[i]);
                    selectList.add(localMedia);
                }
                adapter.setList(selectList);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        // A successful token reply is what starts the image upload after UploadUtil.initOss.
        registerMsgReceiver("/oss/token/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    updateFiles();
                }
            }
        });
        registerMsgReceiver("/consult/info/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    // On success, the reply carries an order, not the consult. It is sent on to
                    // payment with type 1 in this activity's own intent, so the original extras
                    // are passed along too.
                    InfoRes<OrderInfo> res = (InfoRes<OrderInfo>) msg.obj;
                    OrderInfo orderInfo = res.getInfo();
                    Intent intent = getIntent();
                    intent.putExtra("data", orderInfo);
                    intent.putExtra("type", 1);
                    intent.setClass(ConsultAddActivity.this, OrderPayActivity.class);
                    startActivity(intent);
                } else {
                    BaseConstant.showError(ConsultAddActivity.this, msg);
                }
            }
        });
        registerMsgReceiver("/consult/info/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    // RESULT_OK tells the calling screen that the edit was saved.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    BaseConstant.showError(ConsultAddActivity.this, msg);
                }
            }
        });
        registerMsgReceiver("/consult/info/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    setInfo();
                } else {
                    BaseConstant.showError(ConsultAddActivity.this, msg);
                }
            }
        });
    }
}
