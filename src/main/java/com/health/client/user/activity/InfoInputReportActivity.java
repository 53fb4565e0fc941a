/*
 * Screen for entering or editing a medical report: a date and time, a description and up to 16
 * images. When a positive item id arrives in the intent, it loads the stored record set and fills
 * the fields, splitting the saved image string on the "<![HM]>" separator into picker entries.
 * Images whose paths lack the report OSS path are uploaded through UploadUtil, and uploadSuccess
 * counts completions until they match the number queued, then asks the record manager to add or
 * update the report. On an upload failure, or an error reply to "/oss/token/get", the local paths
 * are joined and saved as a failed-upload entry, and a broadcast is sent. The counters
 * uploadSuccessCount and needUploadCount and the imageData string are the state shared by these
 * callbacks.
 */
package com.health.client.user.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.adapter.GridImageAdapter;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.BloodChartMgr;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.Utils;
import com.health.client.common.utils.ValidateUtils;
import com.health.client.common.view.FullyGridLayoutManager;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.server.FailUploadBean;
import com.health.client.user.utils.Constant;
import com.health.client.user.utils.UploadUtil;
import com.health.client.user.view.DateTimePickerDialog;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;
import com.health.core.domain.report.ReportInfo;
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
 * 报告单信息输入界面
 */

public class InfoInputReportActivity extends BaseActivity implements UploadUtil.OnUploadListener {
    private static final String TAG = InfoInputReportActivity.class.getSimpleName();
    @BindView(R.id.tv_info_date)
    TextView mTvInfoDate;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    @BindView(R.id.et_report_purpose)
    EditText mEtReportPurpose;
    private Context mContext;
    private long itemId;
    /**
     * The positive button closes the screen. The negative button leaves it open.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
    /**
     * The report being built. In edit mode it is filled from the loaded record, and checkResult
     * fills it from the fields. It is then sent to the record manager or stored as failed data.
     */
    private ReportInfo mReportInfo = new ReportInfo();
    RecordSet mRecordSet = new RecordSet();
    /**
     * The first record of the loaded set, or a new one. checkResult and uploadSuccess copy the
     * description, time and image URL into it.
     */
    Record record = new Record();
    private boolean editFlag = false;
    private GridImageAdapter adapter;
    private String title = "";
    private String userId = "";
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Limit on selected images, used by both the picker and the grid adapter.
     */
    private int maxSelectNum = 16;
    /**
     * Joined image URLs or paths with "<![HM]>" between entries, for example two entries a and b
     * give "a<![HM]>b". It starts empty, so the first entry gets no separator.
     */
    private String imageData = "";
    private int uploadSuccessCount = 0;
    private int needUploadCount = 0;
    UploadUtil uploadUtil;
    /**
     * Opens the gallery for images only and passes the current selectList, so items already chosen
     * stay selected. The result comes back to onActivityResult under request code 188.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(InfoInputReportActivity.this)
                    .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(R.style.picture_default_style)//主题样式设置 具体参考 values/styles
                    .maxSelectNum(maxSelectNum)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(2)// 多选 or 单选
                    .previewImage(true)// 是否可预览图片 true or false
                    .compressGrade(3)// luban压缩档次
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .compress(true)// 是否压缩 true or false
                    .compressMode(2)// 系统自带 or 鲁班压缩
                    .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                    .compressMaxKB(1024)//压缩图片大小 int
                    .forResult(188);//结果回调onActivityResult code
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_report);

        // Binding has to follow setContentView, so the @BindView fields point at views before
        // initViews uses them.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mContext = this;
        Intent intent = getIntent();
        // editflag chooses update or add when the report is sent. item_id defaults to 0, which
        // means a new report with nothing loaded.
        editFlag = intent.getBooleanExtra("editflag", false);
        title = intent.getStringExtra("title");
        itemId = intent.getLongExtra("item_id", 0);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        // Right tool 2 is the save button. Its handler runs checkResult, which validates the
        // fields and copies them into mReportInfo.
        Button rightButton = (Button) titleBar.setRightTool(2);
        rightButton.setText(getString(R.string.str_title_bar_rbtn_save));
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                if (checkResult()) {
                }
            }
        });
        if (itemId > 0) {
            titleBar.setTitle(title);
            BloodChartMgr bloodChartMgr = BaseEngine.singleton().getBloodChartNewMgr();
            // getRecordSet may return null. In that case the fields stay empty and the check near
            // the end of this method fills in the current time.
            mRecordSet = bloodChartMgr.getRecordSet(itemId);
            if (mRecordSet != null) {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                try {
                    // A stored time that contains "." is shown as it is. A "yyyy-MM-dd HH:mm:ss"
                    // value is parsed and shown again with dots. If parsing fails, the field is
                    // left blank.
                    if (mRecordSet.getHappenTime().contains(".")) {
                        mTvInfoDate.setText(mRecordSet.getHappenTime());
                    } else {
                        mTvInfoDate.setText(sdf2.format(sdf1.parse(mRecordSet.getHappenTime())));
                    }
                } catch (Exception e) {
                    mTvInfoDate.setText("");
                }
                mReportInfo.setId(mRecordSet.getId());
                // Only the first record in the set is used to fill the form.
                record = mRecordSet.getList().get(0);
                if (record != null) {
                    mReportInfo.setImageUrl(record.getImageUrl());
                    mReportInfo.setDescr(record.getDescr());
                    mReportInfo.setUserId(record.getUserId());
                    mEtReportPurpose.setText(mReportInfo.getDescr());
                    mEtReportPurpose.setSelection(mEtReportPurpose.length());
                    // The regex escapes "[" and "]", so the literal separator is matched. Each
                    // stored URL becomes a LocalMedia with only its path set. Because these paths
                    // contain the report OSS path, updateFiles keeps them and does not upload them
                    // again.
                    String allUrl[] = mReportInfo.getImageUrl().split("<!\\[HM\\]>");
                    for (int i = 0; i < allUrl.length; i++) {
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(allUrl[i]);
                        selectList.add(localMedia);
                    }
                }
            }
        }

        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadListener(this);
        // The patient's user id becomes the report owner and the prefix of upload file names.
        userId = BaseEngine.singleton().getBaseConfig().getPatientInfo().getUserId();
        // The grid uses four columns, the same as the picker's imageSpanCount.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        mRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Following the inline comment, media type 1 is the image case and opens a preview
                // at the tapped position. Other types do nothing.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(InfoInputReportActivity.this).externalPicturePreview(position, selectList);
                            break;
                    }
                }
            }
        });
        // Asks for storage write permission. When it is granted, the picker's cache directory is
        // cleared. When it is refused, a toast is shown.
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // 已获取权限
                            PictureFileUtils.deleteCacheDirFile(InfoInputReportActivity.this);
                        } else {
                            Toast.makeText(InfoInputReportActivity.this, getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // A new report, or an id whose record set was not found, starts with the current time.
        if (itemId <= 0 || mRecordSet == null) {
            setDateTime(mTvInfoDate);
        }
    }

    /**
     * 检查数据合法性
     */
    private boolean checkResult() {
        // Returns true only when the description is non-empty and at least one image is selected.
        // The description is copied into mReportInfo even when the image check then fails.
        boolean ret = false;
        String happendTime = mTvInfoDate.getText().toString();
        String reportPurpose = mEtReportPurpose.getText().toString();
        if (TextUtils.isEmpty(reportPurpose)) {
            BaseConstant.showTipInfo(InfoInputReportActivity.this, R.string.str_please_input_report_purpose);
        } else {
            mReportInfo.setDescr(reportPurpose);
            if (selectList == null || selectList.size() <= 0) {
                BaseConstant.showTipInfo(this, R.string.str_please_upload_report_image);
            } else {
                UploadUtil.initOss(InfoInputReportActivity.this);
                mReportInfo.setUserId(userId);
                mReportInfo.setHappenTime(happendTime);
                record.setDescr(mReportInfo.getDescr());
                record.setHappenTime(mReportInfo.getHappenTime());
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Each selected path without the report OSS path is uploaded from its compressed file and
     * counted in needUploadCount. Paths that already have it are appended straight to imageData.
     * For example, three images with one already uploaded give needUploadCount 2, one URL in
     * imageData, and two uploadSuccess calls still to wait for.
     */
    private synchronized void updateFiles() {
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia localMedia = selectList.get(i);
            if (!(localMedia.getPath()).contains(Constant.OSS_URL_REPORT)) {
                needUploadCount++;

                // Adding the index i keeps names distinct when several items are queued in the
                // same millisecond. The name is then MD5-encoded and ".jpg" is added.
                final String usePortraitName = userId + System.currentTimeMillis() + i;
                Log.i("pictures----", usePortraitName);
                final String usePortraitName_Encode = MD5Util.MD5Encode(usePortraitName) + ".jpg";
                uploadUtil.uploadFileToOss(InfoInputReportActivity.this, Constant.OSS_URL_REPORT,
                        usePortraitName_Encode, localMedia.getCompressPath());
            } else {
                if (TextUtils.isEmpty(imageData)) {
                    imageData += localMedia.getPath();
                } else {
                    imageData += "<![HM]>" + localMedia.getPath();
                }
            }
        }
        // With nothing to upload, an update is sent here, but only in edit mode. Otherwise,
        // sending waits for uploadSuccess.
        if (editFlag && needUploadCount == 0) {
            mReportInfo.setImageUrl(imageData);
            PTEngine.singleton().getRecordMgr().requestReportUpdate(mReportInfo);
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        // A reply to "/oss/token/get" sets RESULT_OK and finishes the screen. After that, success
        // starts the uploads, and an error resets the counters and stores all current paths as
        // failed-upload data.
        registerMsgReceiver("/oss/token/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Intent intent = new Intent();
                InfoInputReportActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
                if (isMsgOK(msg)) {
                    updateFiles();
                } else if (isMsgError(msg)) {
                    uploadSuccessCount = 0;
                    needUploadCount = 0;
                    imageData = "";
                    for (LocalMedia localMedia : selectList) {
                        if (TextUtils.isEmpty(imageData)) {
                            imageData += localMedia.getPath();
                        } else {
                            imageData += "<![HM]>" + localMedia.getPath();
                        }
                    }
                    mReportInfo.setImageUrl(imageData);
                    insertFailData();
                }
            }
        });

        // The wait dialog is always hidden, but the reply is acted on only while this screen is
        // the current activity. Success requests a fresh health indicator list, and an error shows
        // a tip.
        registerMsgReceiver("/report/info/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Activity activity = AppManager.getInstance().currentActivity();
                hideWaitDialog();
                if (activity == InfoInputReportActivity.this) {
                    if (isMsgOK(msg)) {
                        PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();
                    } else if (isMsgError(msg)) {
                        Constant.showTipInfo(mContext, R.string.change_fail);
                    }
                }
            }
        });
    }

    /**
     * The picker opens at the current time with the field's text passed along. A chosen time later
     * than now is rejected with a tip, and the field keeps its old value.
     */
    public void showDialog(String time) {
        DateTimePickerDialog dateTimePickerDlg = new DateTimePickerDialog(this, System.currentTimeMillis(), time);
        dateTimePickerDlg.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                Calendar startTime = Calendar.getInstance();
                long curDate = startTime.getTimeInMillis();
                // For example, picking a time one hour ahead makes curDate smaller than date, so
                // the tip branch runs.
                if (curDate >= date) {
                    mTvInfoDate.setText(ValidateUtils.checkedTime(date));
                } else {
                    Constant.showTipInfo(mContext, R.string.please_choose_before_date);
                }
            }
        });
        dateTimePickerDlg.show();
    }

    private void setDateTime(TextView tvDate) {
        Date date = new Date();
        // New reports get minute precision without seconds, while loaded times keep "yyyy.MM.dd
        // HH:mm:ss".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dataTime = simpleDateFormat.format(date);
        tvDate.setText(dataTime);
    }

    @OnClick({R.id.tv_info_date})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_info_date:
                showDialog(mTvInfoDate.getText().toString());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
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

    @Override
    public synchronized void uploadSuccess(String ossUrlMid, String ossUrlFileName) {
        uploadSuccessCount++;
        if (TextUtils.isEmpty(imageData)) {
            imageData += Constant.OSS_URL_HEAD + ossUrlMid + ossUrlFileName;
        } else {
            imageData += "<![HM]>" + Constant.OSS_URL_HEAD + ossUrlMid + ossUrlFileName;
        }
        if (uploadSuccessCount == needUploadCount) {
            mReportInfo.setImageUrl(imageData);
            record.setImageUrl(mReportInfo.getImageUrl());
            if (editFlag) {
                PTEngine.singleton().getRecordMgr().requestReportUpdate(mReportInfo);
            } else {
                PTEngine.singleton().getRecordMgr().requestReportAdd(mReportInfo);
            }
        }
    }

    @Override
    public void uploadFail() {
        uploadSuccessCount = 0;
        needUploadCount = 0;
        imageData = "";
        for (LocalMedia localMedia : selectList) {
            if (TextUtils.isEmpty(imageData)) {
                imageData += localMedia.getPath();
            } else {
                imageData += "<![HM]>" + localMedia.getPath();
            }
        }
        mReportInfo.setImageUrl(imageData);
        insertFailData();
    }

    /**
     * 插入上传失败的数据
     */
    private void insertFailData() {
        // Builds a fresh RecordSet of type "Report" holding one Record, serialises it with Gson
        // into a FailUploadBean typed "RecordSet", and passes it to the fail-upload manager. The
        // bean id is the happen time plus "Report", so two failed reports with the same time get
        // the same id.
        RecordSet recordSet = new RecordSet();
        // This local record hides the field of the same name, so the field is not changed here.
        Record record = new Record();
        List<Record> list = new ArrayList<Record>();
        record.setImageUrl(mReportInfo.getImageUrl());
        record.setDescr(mReportInfo.getDescr());
        record.setUserId(mReportInfo.getUserId());
        list.add(record);
        recordSet.setId(mReportInfo.getId());
        recordSet.setHappenTime(mReportInfo.getHappenTime());
        recordSet.setUserId(mReportInfo.getUserId());
        recordSet.setTitle(title);
        recordSet.setType("Report");
        recordSet.setList(list);
        FailUploadBean failUploadBean = new FailUploadBean();
        Gson gson = GsonUtil.createGson();
        failUploadBean.setBean(gson.toJson(recordSet));
        failUploadBean.setType("RecordSet");
        failUploadBean.setId(recordSet.getHappenTime()+recordSet.getType());
        PTEngine.singleton().getFailUploadMgr().insertFailUploadBean(failUploadBean);
        Intent intent2 = new Intent();
        // The "action.updateFailNumber" broadcast tells receivers that the stored failed-upload
        // count has changed.
        intent2.setAction("action.updateFailNumber");
        sendBroadcast(intent2);
    }

}
