/*
 * Displays one doctor's profile. The profile comes in the launching Intent as a serialized
 * DoctorInfo under "data", with an "is_expert" flag beside it. onCreate binds the views, initViews
 * reads both extras, and setInfo copies the doctor's fields into the bound TextViews. The portrait
 * URL goes into a FileItem that is handed to the base class through loadSingleAvatar, and
 * onSingleAvatarLoaded puts the resulting bitmap into the thumbnail. Two helpers cut long text to
 * a line and character limit. They append clickable "显示更多" and "收起" labels that swap the view
 * between the cut and full text.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.health.client.common.BaseActivity;
import com.health.client.common.item.FileItem;
import com.health.client.common.view.MySpannableTextView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.Config;
import com.health.core.domain.doctor.DoctorInfo;

public class DoctorInfoActivity extends BaseActivity {

    /**
     * Set in initViews from the "data" extra. setInfo and the consult button's listener both read
     * it, so it must be non-null before either runs.
     */
    private DoctorInfo mDoctorInfo;
    @BindView(R.id.iv_thumb)
    ImageView mIvThumb;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_info)
    TextView mTvInfo;
    @BindView(R.id.tv_count)
    TextView mTvCount;
    @BindView(R.id.tv_speciality_value)
    TextView mTvSpecialityValue;
    @BindView(R.id.tv_job_value)
    TextView mTvJobValue;
    @BindView(R.id.tv_intro_value)
    TextView mTvIntroValue;
    @BindView(R.id.tv_btn)
    TextView mTvBtn;
    /**
     * Read from the "is_expert" extra, defaulting to false. setInfo uses it to choose between
     * wiring the button and hiding it.
     */
    private boolean isExpert = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_info);
        // Binding has to come before initViews and setInfo, because setInfo writes to the bound
        // view fields.
        ButterKnife.bind(this);
        initViews();
        // initViews' finish() only schedules the activity to close and does not end onCreate, so
        // this check keeps setInfo from running without data.
        if (mDoctorInfo != null) {
            setInfo();
        }
    }

    /**
     * Wires the title bar's back action to finish() and loads the doctor and expert flag from the
     * Intent extras.
     */
    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        mDoctorInfo = (DoctorInfo) intent.getSerializableExtra("data");
        isExpert = intent.getBooleanExtra("is_expert", false);
        if (mDoctorInfo == null) {
            finish();
        }
    }

    private void setInfo() {
        if (mDoctorInfo != null) {
            // The id stays 0 when the doctor has no id. Long.parseLong throws
            // NumberFormatException if the id string is not a decimal number.
            long did = 0;
            if (mDoctorInfo.getDoctorId() != null) {
                did = Long.parseLong(mDoctorInfo.getDoctorId());
            }
            if (!TextUtils.isEmpty(mDoctorInfo.getPortrait())) {
                // The FileItem carries the doctor id, the thumbnail size in pixels from dimension
                // resources, and the portrait URL. When the portrait is empty no load is started
                // and the ImageView keeps its layout content.
                FileItem doctorThumbFile = new FileItem(did, 0, 0, null);
                doctorThumbFile.displayWidth = getResources().getDimensionPixelSize(R.dimen.doctor_info_thumb_width);
                doctorThumbFile.displayHeight = getResources().getDimensionPixelSize(R.dimen.doctor_info_thumb_height);
                doctorThumbFile.url = mDoctorInfo.getPortrait();
                doctorThumbFile.scaleType = 2;
                loadSingleAvatar(doctorThumbFile, true);
            }
            if (!TextUtils.isEmpty(mDoctorInfo.getName())) {
                mTvName.setText(mDoctorInfo.getName());
            } else {
                mTvName.setText("");
            }

            // Gender 1 puts the male icon and 2 the female icon at the end of the name, with 10 px
            // padding. A null gender or any other value adds no icon.
            if (mDoctorInfo.getGender() != null) {
                if (mDoctorInfo.getGender() == 1) {
                    mTvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_male, 0);
                    mTvName.setCompoundDrawablePadding(10);
                }else if (mDoctorInfo.getGender() == 2) {
                    mTvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_female, 0);
                    mTvName.setCompoundDrawablePadding(10);
                }
            }

            if (!TextUtils.isEmpty(mDoctorInfo.getSpeciality())) {
                mTvSpecialityValue.setText(mDoctorInfo.getSpeciality());
            } else {
                mTvSpecialityValue.setText("");
            }

            // The title and duty are joined with a full-width comma. For example, title "Chief"
            // with duty "Director" gives "Chief，Director". A null title with duty "Director" gives
            // just "Director".
            if (mDoctorInfo.getProfessionalTitle() == null && mDoctorInfo.getDuty() == null) {
                mTvJobValue.setText("");
            } else {
                String jobString = "";
                if (!TextUtils.isEmpty(mDoctorInfo.getProfessionalTitle())) {
                    jobString += mDoctorInfo.getProfessionalTitle();
                }

                if (!TextUtils.isEmpty(jobString) && mDoctorInfo.getDuty() != null) {
                    jobString += "，";
                }

                if (!TextUtils.isEmpty(mDoctorInfo.getDuty())) {
                    jobString += mDoctorInfo.getDuty();
                }

                mTvJobValue.setText(jobString);
            }


            String mDoctorIntro = mDoctorInfo.getIntro();
            if (!TextUtils.isEmpty(mDoctorIntro)) {
                // The full intro is set first. It is then passed to
                // MySpannableTextView.limitTextViewString with a 140-character limit and no extra
                // click listener.
                mTvIntroValue.setText(mDoctorIntro);
                MySpannableTextView mySpannableTextView = new MySpannableTextView(DoctorInfoActivity.this,null);
                mySpannableTextView.limitTextViewString(mDoctorIntro,140, mTvIntroValue, null);
            } else {
                mTvIntroValue.setText("");
            }
            // For experts, the button opens ConsultAddActivity with the doctor's id string under
            // "id", using request code 212. Otherwise the button is removed from the layout.
            if (isExpert) {
                mTvBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DoctorInfoActivity.this, ConsultAddActivity.class);
                        intent.putExtra("id", mDoctorInfo.getDoctorId());
                        startActivityForResult(intent, 212);

                    }
                });
            }else{
                mTvBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Supplies the directory the base class uses for caching this screen's single avatar.
     */
    @Override
    protected String getSingleAvatarCacheDir() {
        return Config.getDoctorCachePath();
    }

    @Override
    protected void onSingleAvatarLoaded(String filename, Bitmap bitmap) {
        // The view may already be unbound, so the null check comes first. A null bitmap falls back
        // to the default doctor avatar.
        if (mIvThumb != null) {
            if (bitmap != null) {
                mIvThumb.setImageBitmap(bitmap);
            } else {
                mIvThumb.setImageResource(R.mipmap.ic_doctor_default_avatar);
            }
        }
    }


    /**
     * 获取字符串显示时最后一个字符的index
     * @param tv  显示字符的控件
     * @param content   传入的字符串
     * @param width   控件的宽度
     * @param limitLine  行数限制,返回行数限制最后一个字符的index
     * @return   最后一个字符的index
     */
    private int getLastCharIndexForLimitTextView(TextView tv,String content,int width,int limitLine){
        // Lays out the content with the view's own paint at the given width, using normal
        // alignment and no extra line spacing. It returns -1 when the text fits in limitLine
        // lines.
        TextPaint tp = tv.getPaint();
        StaticLayout layout = new StaticLayout(content,tp,width, Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,false);
        // Example: with limitLine 6 and a layout of 8 lines whose seventh line starts at offset
        // 300, the result is 299. That is the last character shown in the first six lines.
        if (layout.getLineCount() > limitLine){
            // 第line行的第一个字符的offset，−1就得到字符串第line -1行的最后一个字符位置
            int lastShowIndex=layout.getLineStart(limitLine)-1;
            return lastShowIndex;
        }
        return -1;
    }

    /**
     * 截取字符串，显示在文本框里面
     * @param textString 显示的文本
     * @param maxFirstShowCharCount 超出该字符个数，则进行截断显示
     * @param textView  显示text的控件
     * @param clickListener  更多的点击事件
     */
    private void limitTextViewString(String textString,final int maxFirstShowCharCount,final TextView textView, final View.OnClickListener clickListener) {
      long startTime = System.currentTimeMillis();
        if (null != textView) {
            // Before the first layout pass getWidth() is 0, so 1000 px stands in as the measuring
            // width.
            int width = textView.getWidth();
            if (width == 0){
                width = 1000;
            }
            // The text is measured against a limit of six lines.
            int lastCharIndex = getLastCharIndexForLimitTextView(textView, textString,width, 6);
            // Text that fits in six lines and is within the character limit is shown as plain
            // text, with no spans or labels.
            if (lastCharIndex < 0 && textString.length() <= maxFirstShowCharCount){
                textView.setText(textString);
            }
            else{
                // LinkMovementMethod is what delivers taps to the ClickableSpans. Without it the
                // labels would not respond.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // The cut point never exceeds maxFirstShowCharCount. A -1 (fits in six lines but
                // has too many characters) also becomes that limit. Example: a limit of 140 and a
                // line cut at 299 gives 140.
                if (lastCharIndex > maxFirstShowCharCount || lastCharIndex < 0 ){
                    lastCharIndex = maxFirstShowCharCount;
                }
                String showMessageText = null;
                if (textString.charAt(lastCharIndex) == '\n'){
                    showMessageText = textString.substring(0,lastCharIndex);
                }
                else
                {
                    if (lastCharIndex > 5){
                        // 为末尾追加的文字留出空间
                        showMessageText = textString.substring(0,lastCharIndex-12);
                    }
                }
                int lensubstring = showMessageText.length();
                String showMoreText = "显示更多";
                showMessageText = showMessageText + "..." + showMoreText;
                // The collapsed text is the kept prefix plus "..." plus "显示更多". Its clickable
                // range starts at the prefix length, so the "..." and the label are the link.
                final SpannableString mSpan = new SpannableString(showMessageText);
                String showAllMessageText =  "收起";
                String textStringAll = textString + "..." + showAllMessageText;
                // The expanded text is the whole string plus "..." plus "收起". Its span runs from
                // the original length to the end.
                final SpannableString mSpanALL = new SpannableString(textStringAll);

                mSpanALL.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws the label in colorPrimary without an underline, replacing the
                        // default link look of ClickableSpan.
                        ds.setColor(textView.getResources().getColor(R.color.colorPrimary));
                        ds.setAntiAlias(true);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View arg0) {
                        // Tapping "收起" switches back to the collapsed span. The view's own click
                        // listener is cleared, then the caller's listener is restored 20 ms later
                        // through a Handler on the current thread's looper. This leaves no view
                        // listener during the tap that switched the text.
                        textView.setText(mSpan);
                        textView.setOnClickListener(null);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (clickListener != null) {
                                    textView.setOnClickListener(clickListener);
                                }
                            }
                        }, 20);
                    }
                }, textString.length(), textStringAll.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpan.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(textView.getResources().getColor(R.color.colorPrimary));
                        ds.setAntiAlias(true);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View arg0) {
                        // Tapping "显示更多" mirrors the collapse handler: it shows the full text and
                        // clears the view's listener. It then restores clickListener, if given,
                        // after 20 ms.
                        textView.setText(mSpanALL);
                        textView.setOnClickListener(null);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (clickListener != null) {
                                    textView.setOnClickListener(clickListener);
                                }
                            }
                        }, 20);
                    }
                }, lensubstring, showMessageText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(mSpan);

                // Logs the processing time in milliseconds under the tag "info".
                Log.i("info","字符串处理耗时"+ (System.currentTimeMillis() - startTime) + " ms");
            }
        }
    }
}
