/*
 * Turns a DoctorInfo into a list item carrying id, key, name and speciality, plus an avatar
 * FileItem when a portrait URL is present. update rebuilds the same fields, so an existing item
 * can be rebound to another doctor's data.
 */
package com.health.client.user.item;

import android.text.TextUtils;

import com.health.client.common.item.BaseItem;
import com.health.client.common.item.FileItem;
import com.health.client.user.utils.Constant;
import com.health.core.domain.doctor.DoctorInfo;

public class DoctorListItem extends BaseItem {

    public String name;// 医生姓名
    public String speciality;// 专长
    public String orgName;//医院
    public Integer jobTitle;//职务code
    public Integer job;//职称code
    public int patientNum;//患者数

    public DoctorListItem(DoctorInfo doctorInfo, int position, int type) {
        super(type);
        // With a null doctorInfo only the type is set. With a null doctor id the key is built from
        // the inherited default id.
        if (doctorInfo != null) {
            if (doctorInfo.getDoctorId() != null) {
                // A non-numeric doctor id makes Long.parseLong throw NumberFormatException.
                id = Long.parseLong(doctorInfo.getDoctorId());
            }
            key = Constant.createItemKey(id, position);
            name = doctorInfo.getName();
            speciality = doctorInfo.getSpeciality();

            // The avatar is created only for a non-empty portrait URL. It shares this item's id
            // and key, and starts at load state 0 with no load tag.
            if (!TextUtils.isEmpty(doctorInfo.getPortrait())){
                avatarItem = new FileItem(id, 0, type, key);
                avatarItem.url = doctorInfo.getPortrait();
                avatarItem.loadTag = null;
                avatarItem.scaleType = 2;
                avatarItem.loadState = 0;
                avatarItem.isAvatar = true;
            }
        }

    }

    public void update(DoctorInfo doctorInfo, int position) {
        if (doctorInfo != null) {
            if (doctorInfo.getDoctorId() != null) {
                id = Long.parseLong(doctorInfo.getDoctorId());
            }
            key = Constant.createItemKey(id, position);
            key = Constant.createItemKey(id, position);
            name = doctorInfo.getName();
            speciality = doctorInfo.getSpeciality();
                // An empty portrait leaves any avatarItem from an earlier bind in place rather
                // than clearing it.
                if (!TextUtils.isEmpty(doctorInfo.getPortrait())){
                    avatarItem = new FileItem(id, 0, type, key);
                    avatarItem.url = doctorInfo.getPortrait();
                    avatarItem.loadTag = null;
                    avatarItem.scaleType = 2;
                    avatarItem.loadState = 0;
                    avatarItem.isAvatar = true;
                }

        }
    }
}
