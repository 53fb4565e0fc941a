/*
 * Client-side settings store that keeps the login flag, IM token and user info, VIP and specialist
 * data, push settings and message counters in the private setting preferences file. Strings go
 * through putString, which deletes the key for empty values. Objects are stored as Gson JSON
 * through putJson and read back by getJson, which yields null for missing or unreadable data.
 * Every write commits synchronously. Cache directories derive from the base config's paths.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.user.utils.Constant;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.im.IMUserInfo;
import com.health.core.domain.vip.VipInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 用户端配置: 登录、IM、会员、专家、推送等信息, 保存在 SharedPreferences.
 */
public class Config extends BaseConfig {

    // 接口地址(默认值, 已保存的 host 设置优先)
    public static String HOST_NAME = Constant.HOST_IP + Constant.PORT + "/patient/app";

    /**
     * Computed once at class load from the base cache directories.
     */
    public static final String DOCTOR_FILES_DIR = new File(FILES_CACHE_DIR, "doctor").getPath();
    public static final String HEALTH_NEWS_FILES_DIR = new File(FILES_CACHE_DIR, "healthnews").getPath();
    public static final String CAPTURE_TEMP_DIR = new File(CACHE_DIR, "temp").getPath();

    private static final String PREFERENCE_FILE = "setting";
    private static final String KEY_CAN_LOGIN = "can_login";
    private static final String KEY_IM_TOKEN = "im_token";
    private static final String KEY_IM_USER_INFO = "im_user_info";
    private static final String KEY_IM_DOCTOR_INFO = "im_doctor_info";
    private static final String KEY_VIP_INFO = "vip_info";
    private static final String KEY_SPECIALIST = "specialist";
    private static final String KEY_PUSH_PLATFORM = "push_platform";
    private static final String KEY_PUSH_CLIENT_ID = "push_client_id";
    private static final String KEY_PUSH_TYPE = "push_type";
    private static final String KEY_PUSH_JUMP_FLAG = "push_jump_flag";
    private static final String KEY_ASSISANT_MSG_COUNT = "assisant_msg_count";
    private static final String KEY_CONSULT_MSG_COUNT = "consult_msg_count";
    private static final String KEY_LAST_ASSISANT_MSG = "last_assisant_msg";
    private static final String KEY_LAST_CONSULT_MSG = "last_consult_msg";

    private SharedPreferences mPreferences;

    public Config(Context context) {
        super(context);
        // Marks this config as the VIP-user client type for the shared base code.
        APP_CLIENT_TYPE = BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER;
        mPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        // getHost is checked after mPreferences is opened; only a null or empty result falls back
        // to HOST_NAME.
        if (TextUtils.isEmpty(getHost())) {
            mHost = HOST_NAME;
        }
    }

    public static String getFilesCachePath() {
        return FILES_CACHE_DIR;
    }

    public static String getDoctorCachePath() {
        return DOCTOR_FILES_DIR;
    }

    public static String getHealthNewsCachePath() {
        return HEALTH_NEWS_FILES_DIR;
    }

    public static String getCaptureTempPath() {
        return CAPTURE_TEMP_DIR;
    }

    private void putString(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Null or empty values remove the key, so the getter then returns its default, e.g.
        // setIMToken("") makes getIMToken return "".
        if (!TextUtils.isEmpty(value)) {
            editor.putString(key, value);
        } else {
            editor.remove(key);
        }
        // commit writes on the calling thread and returns only when the write is done.
        editor.commit();
    }

    private void putJson(String key, Object obj) {
        // A null object removes the key rather than storing a JSON null literal.
        putString(key, obj == null ? null : GsonUtil.createGson().toJson(obj));
    }

    private <T> T getJson(String key, Type type) {
        String json = mPreferences.getString(key, "");
        // A missing key reads as the empty default, which gives null.
        if (json.length() <= 0) {
            return null;
        }
        try {
            return GsonUtil.createGson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean canLogin() {
        // Returns false until setCanLogin stores a value.
        return mPreferences.getBoolean(KEY_CAN_LOGIN, false);
    }

    public void setCanLogin(boolean canLogin) {
        mPreferences.edit().putBoolean(KEY_CAN_LOGIN, canLogin).commit();
    }

    public String getIMToken() {
        return mPreferences.getString(KEY_IM_TOKEN, "");
    }

    public void setIMToken(String token) {
        putString(KEY_IM_TOKEN, token);
    }

    public IMUserInfo getIMUserInfo() {
        return getJson(KEY_IM_USER_INFO, IMUserInfo.class);
    }

    public void setIMUserInfo(IMUserInfo info) {
        putJson(KEY_IM_USER_INFO, info);
    }

    public String getIMUserId() {
        IMUserInfo info = getIMUserInfo();
        // With no stored IM user the id is null.
        return info == null ? null : info.getImUserId();
    }

    public IMUserInfo getIMDoctorInfo() {
        return getJson(KEY_IM_DOCTOR_INFO, IMUserInfo.class);
    }

    public void setIMDoctorInfo(IMUserInfo info) {
        putJson(KEY_IM_DOCTOR_INFO, info);
    }

    public VipInfo getVipInfo() {
        return getJson(KEY_VIP_INFO, VipInfo.class);
    }

    public void setVipInfo(VipInfo vipInfo) {
        putJson(KEY_VIP_INFO, vipInfo);
    }

    public List<DoctorInfo> getSpecialist() {
        // The TypeToken keeps the element type, so Gson builds DoctorInfo objects instead of
        // generic maps.
        return getJson(KEY_SPECIALIST, new TypeToken<List<DoctorInfo>>() {
        }.getType());
    }

    public void setSpecialist(List<DoctorInfo> list) {
        putJson(KEY_SPECIALIST, list);
    }

    /**
     * 推送平台 2: 个推 3: 小米 4: 华为 (DeviceUtil.registerPush 的结果)
     */
    public int getPushPlatForm() {
        // Defaults to 2 when no platform has been saved.
        return mPreferences.getInt(KEY_PUSH_PLATFORM, 2);
    }

    public void setPushPlatForm(int platform) {
        mPreferences.edit().putInt(KEY_PUSH_PLATFORM, platform).commit();
    }

    public String getPushClientId() {
        return mPreferences.getString(KEY_PUSH_CLIENT_ID, "");
    }

    public void setPushClientId(String clientId) {
        putString(KEY_PUSH_CLIENT_ID, clientId);
    }

    public short getPushType() {
        // Stored as an int. The default -1 casts to short -1, and setPushType widens the short
        // back to int.
        return (short) mPreferences.getInt(KEY_PUSH_TYPE, -1);
    }

    public void setPushType(short type) {
        mPreferences.edit().putInt(KEY_PUSH_TYPE, type).commit();
    }

    public boolean isPushJumpFlag() {
        return mPreferences.getBoolean(KEY_PUSH_JUMP_FLAG, false);
    }

    public void setPushJumpFlag(boolean flag) {
        mPreferences.edit().putBoolean(KEY_PUSH_JUMP_FLAG, flag).commit();
    }

    /**
     * Counters are kept as strings; an unset or cleared count reads as empty, not "0".
     */
    public String getAssisantMsgCount() {
        return mPreferences.getString(KEY_ASSISANT_MSG_COUNT, "");
    }

    public void setAssisantMsgCount(String count) {
        putString(KEY_ASSISANT_MSG_COUNT, count);
    }

    /**
     * As with the other string setters, null or empty clears the stored value.
     */
    public void setConsultMsgCount(String count) {
        putString(KEY_CONSULT_MSG_COUNT, count);
    }

    public void setLastAssisantMsg(String msg) {
        putString(KEY_LAST_ASSISANT_MSG, msg);
    }

    public void setLastConsultMsg(String msg) {
        putString(KEY_LAST_CONSULT_MSG, msg);
    }
}
