/*
 * Displays the patient's basic profile from the UserInfo held in the engine's base config. Unlike
 * the other archive screens here, it sends no network request and registers no message listener.
 * setInfo runs once in onCreate, after the views are bound, so the screen shows whatever the
 * config holds at creation time and does not refresh while it is open.
 */
package com.health.client.common.healthrecord.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.user.UserInfo;

public class HealthArchivesPersonalInformationActivity extends HealthArchivesBaseActivity {

    private TextView mFullName;                      // 姓名
    private TextView mSex;                           // 性别
    private TextView mCertificateType;               // 证件类型
    private TextView mCertificateNumber;             // 证件号码
    private TextView mPhone;                         // 电话
    private TextView mBirthday;                      // 出生日期
    private TextView mNationality;                   // 国籍
    private TextView mNation;                        // 民族
    private TextView mProfession;                    // 职业类别
    private TextView mMaritalStatus;                 // 婚姻状况
    private TextView mEducationDegreee;              // 教育程度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_archives_personal_information);

        // initViews must run before setInfo, because setInfo writes into the TextView fields that
        // initViews assigns; reversing them would dereference null fields.
        initViews();
        share(3, getString(R.string.str_personal_information), "");

        setInfo();
    }

    public void initViews() {

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_personal_information);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        mFullName = (TextView) findViewById(R.id.tv_full_name_value);
        mSex = (TextView) findViewById(R.id.tv_sex_value);
        mPhone = (TextView) findViewById(R.id.tv_phone_value);
        mCertificateType = (TextView) findViewById(R.id.tv_certificate_type_value);
        mCertificateNumber = (TextView) findViewById(R.id.tv_certificate_number_value);
        mBirthday = (TextView) findViewById(R.id.tv_birthday_value);
        mNationality = (TextView) findViewById(R.id.tv_nationality_value);
        mNation = (TextView) findViewById(R.id.tv_nation_value);
        mProfession = (TextView) findViewById(R.id.tv_profession_value);
        mMaritalStatus = (TextView) findViewById(R.id.tv_marital_status_value);
        mEducationDegreee = (TextView) findViewById(R.id.tv_education_degree_value);
    }

    private void setInfo() {

        // The profile comes from the engine's base config, not from the archives manager used by
        // the sibling screens.
        UserInfo userInfo = BaseEngine.singleton().getBaseConfig().getPatientInfo();

        // If there is no patient info, every view keeps its layout default text.
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getName())) {
                mFullName.setText(userInfo.getName());
            } else {
                mFullName.setText("");
            }

            // The gender getter can return null, so it is unboxed only after a null check; null
            // falls back to 0. For example, 1 shows male, 2 shows female, and 0 or 3 shows the
            // unknown label.
            int sex = 0;
            if (userInfo.getGender() != null) {
                sex = userInfo.getGender();
            }
            if (sex == 1) {
                mSex.setText(R.string.str_gender_male);
            } else if (sex == 2) {
                mSex.setText(R.string.str_gender_female);
            } else {
            	mSex.setText(R.string.str_gender_unknow);     
            }

            if (!TextUtils.isEmpty(userInfo.getPhone())) {
                mPhone.setText(userInfo.getPhone());
            } else {
                mPhone.setText("");
            }
            
            // Only types 1 and 2 map to labels. Zero or a negative value clears the view, while a
            // positive value such as 3 matches neither branch and leaves the view's current text
            // in place.
            if (userInfo.getIdType() > 0) {
                if (userInfo.getIdType() == 1) {
                    mCertificateType.setText(R.string.str_citizenship);
                } else if (userInfo.getIdType() == 2) {
                    mCertificateType.setText(R.string.str_passport);
                }
            } else {
                mCertificateType.setText("");
            }
            if (!TextUtils.isEmpty(userInfo.getIdNumber())) {
                mCertificateNumber.setText(userInfo.getIdNumber());
            } else {
                mCertificateNumber.setText("");
            }
            
            if (!TextUtils.isEmpty(userInfo.getBirthday())) {
                mBirthday.setText(userInfo.getBirthday());
            } else {
                mBirthday.setText("");
            }
            
            if (!TextUtils.isEmpty(userInfo.getNationality())) {
                mNationality.setText(userInfo.getNationality());
            } else {
                mNationality.setText("");
            }
            
            // Nation, profession, marriage and education are read through their Str getters and
            // shown exactly as returned, with no mapping done here.
            if (!TextUtils.isEmpty(userInfo.getNationStr())) {
                mNation.setText(userInfo.getNationStr());
            } else {
                mNation.setText("");
            }
            
            if (!TextUtils.isEmpty(userInfo.getProfessionStr())) {
                mProfession.setText(userInfo.getProfessionStr());
            } else {
                mProfession.setText("");
            }
            
            
            if (!TextUtils.isEmpty(userInfo.getMarriageStr())) {
                mMaritalStatus.setText(userInfo.getMarriageStr());
            } else {
                mMaritalStatus.setText("");
            }
            
            if (!TextUtils.isEmpty(userInfo.getEducationStr())) {
                mEducationDegreee.setText(userInfo.getEducationStr());
            } else {
                mEducationDegreee.setText("");
            }
        }
    }
}
