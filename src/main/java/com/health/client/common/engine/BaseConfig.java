/*
 * Keeps the app's settings and session data in a private SharedPreferences file named "setting",
 * and defines the cache directories under external storage. Token, host, device UUID, user id,
 * doctor info and patient info are also cached in fields and loaded from preferences lazily, when
 * the field is empty. Each setter updates its field, if it has one, and writes to preferences with
 * commit(), which writes synchronously on the calling thread. Doctor and patient objects, and a
 * list of red-dot ids, are stored as JSON made by GsonUtil's Gson. Red-dot ids are appended by
 * setRedDotList and removed by removeRedDot.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.Utils;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.user.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseConfig {
    private static final String TAG = BaseConfig.class.getName();

    /**
     * Resolved once at class load; every cache path below is built from it, e.g. FILES_CACHE_DIR
     * is the external storage root followed by .hemei/files.
     */
    public static String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String CACHE_DIR = new File(SDCARD_DIR, ".hemei").getPath();
    public static final String FILES_CACHE_DIR = new File(CACHE_DIR, "files").getPath();
    public static final String UPDATE_DIR = new File(CACHE_DIR,"update").getPath();
    public static final String HEALTHCARE_FILES_DIR = new File(
            FILES_CACHE_DIR, "healthcare").getPath();

    public static int APP_CLIENT_TYPE = 0;
    private String mToken = null;
    protected String mHost = null;
    private Context mContext;
    private int mVersionCode = 0;
    private String deviceUuid = "";

    private DoctorInfo mDoctorInfo;

    private String mUid = "";
    private UserInfo mPatientInfo;
    private boolean mIsLogout = false;
    protected String mPatientId;

    /**
     * Held only in memory; unlike most values here it is not persisted and starts at 0 in each new
     * instance.
     */
    private long mCauseGcTime = 0;


    private static final String PREFERENCE_FILE = "setting";
    private static final String KEY_TOKEN = "token";
    protected static final String KEY_HOST = "host";
    private static final String KEY_HIDE_PARAMS = "hide_params";
    private static final String KEY_IS_ACTIVE = "is_active";
    private static final String KEY_CHECK_UPDATE_TIME = "check_update_time";
    private static final String KEY_DOCTOR_INFO = "doctor_info";
    private static final String KEY_PATIENT_INFO = "patient_info";
    private static final String KEY_FILECACHESIZE = "fileCacheSize";
    private static final String KEY_PATIENT_ID = "patient_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_IS_LOGOUT = "is_logout";
    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final String KEY_IMAGE_DATA = "image_data";

    private static final String KEY_RED_DOT_LIST = "red_dot_list";

    private SharedPreferences mPreferences;
    /**
     * Loads the token eagerly and trims surrounding whitespace. The logout flag defaults to true,
     * so when no value is stored the user counts as logged out.
     */
    public BaseConfig(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCE_FILE,
                Context.MODE_PRIVATE);
        mToken = mPreferences.getString(KEY_TOKEN, null);
        if(mToken != null) {
            mToken = mToken.trim();
        }
        mIsLogout = mPreferences.getBoolean(KEY_IS_LOGOUT, true);
    }

    public void setHost(String host) {
        mHost = host;

        SharedPreferences.Editor editor = mPreferences.edit();
        // A null or empty host removes the key, so a later getHost returns null rather than an
        // empty string.
        if(!TextUtils.isEmpty(mHost)){
            editor.putString(KEY_HOST, mHost);
        }else{
            editor.remove(KEY_HOST);
        }
        editor.commit();
    }

    public String getHost(){
        // An empty field falls back to the stored value, so a host saved in an earlier run is
        // returned after restart.
        if(TextUtils.isEmpty(mHost)){
            mHost = mPreferences.getString(KEY_HOST, null);
        }
        return mHost;
    }

    public String getToken() {
        // Reloads from storage only when the cached token is empty; unlike the constructor, a
        // token reloaded here is not trimmed.
        if(TextUtils.isEmpty(mToken)){
            mToken = mPreferences.getString(KEY_TOKEN, null);
        }
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;

        SharedPreferences.Editor editor = mPreferences.edit();

        // A null or empty token removes the key instead of storing an empty string.
        if(!TextUtils.isEmpty(token)){
            editor.putString(KEY_TOKEN, mToken);
        }else{
            editor.remove(KEY_TOKEN);
        }

        editor.commit();
    }

    public String getDeviceUuid(){
        if (TextUtils.isEmpty(deviceUuid)) {
            // Returns "" when nothing has been stored.
            deviceUuid = mPreferences.getString(KEY_DEVICE_UUID, "");
        }
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid){
        // Stores the value as given, even if empty; unlike the token and host setters, nothing is
        // removed.
        this.deviceUuid = deviceUuid;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_DEVICE_UUID, this.deviceUuid);
        editor.commit();

    }

    public String getVersionName() {
        String version = Utils.getVersion(mContext);
        return version;
    }

    public String getUID() {
        // Same lazy load as the device UUID; "" means no user id has been stored.
        if (TextUtils.isEmpty(mUid)) {
            mUid = mPreferences.getString(KEY_USER_ID, "");
        }
        return mUid;
    }

    public void setUID(String uid) {
        this.mUid = uid;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_USER_ID, this.mUid);
        editor.commit();
    }

    public boolean isLogout(){
        // Returns the value read in the constructor or set by the last setLogout; it is not reread
        // from storage.
        return mIsLogout;
    }

    public void setLogout(boolean isLogout){
        this.mIsLogout = isLogout;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_IS_LOGOUT, mIsLogout);
        editor.commit();
    }

    public long getFileCacheSize() {
        return mPreferences.getLong(KEY_FILECACHESIZE, 0);
    }

    public void setFileCacheSize(long size) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(KEY_FILECACHESIZE, size);
        editor.commit();
    }

    public long getCauseGcTime(){
        return mCauseGcTime;
    }

    public void setCauseGcTime(long time){
        mCauseGcTime = time;
    }

    public void setHideParams(String hideParams){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_HIDE_PARAMS, hideParams);
        editor.commit();
    }

    public String getHideParams(){
        return mPreferences.getString(KEY_HIDE_PARAMS, "");
    }

    public void setIsActive(boolean isActive){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_IS_ACTIVE, isActive);
        editor.commit();
    }

    public boolean isActive(){
        return mPreferences.getBoolean(KEY_IS_ACTIVE, false);
    }

    public void setCheckUpdateTime(String time){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_CHECK_UPDATE_TIME, time);
        editor.commit();
    }

    public String getCheckUpdateTime(){
        // This default timestamp is returned until a check time has been stored.
        return mPreferences.getString(KEY_CHECK_UPDATE_TIME, "2016-01-01 01:00:00");
    }

    public static String getUpdateDir(){
        return UPDATE_DIR;
    }

    /**
     * The in-memory copy is replaced first, so getDoctorInfo returns it without parsing. A null
     * doctor gives an empty string, and the stored JSON is removed.
     */
    public void setDoctorInfo(DoctorInfo doctorInfo){
        mDoctorInfo = doctorInfo;
        String doctorInfos = "";
        if(doctorInfo != null){
            doctorInfos = GsonUtil.createGson().toJson(doctorInfo);
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        if(!TextUtils.isEmpty(doctorInfos)){
            editor.putString(KEY_DOCTOR_INFO, doctorInfos);
        }else{
            editor.remove(KEY_DOCTOR_INFO);
        }
        editor.commit();
    }

    public DoctorInfo getDoctorInfo(){
        // Returns the cached object first; otherwise it parses the stored JSON and caches it. An
        // empty stored value returns null. A parse failure is printed and leaves the result null,
        // so the next call parses again.
        if(mDoctorInfo != null){
            return mDoctorInfo;
        }else{
            String doctorInfo = mPreferences.getString(KEY_DOCTOR_INFO, "");
            if(doctorInfo.length() <= 0){
                return null;
            }else{
                Gson gson = GsonUtil.createGson();
                try {
                    mDoctorInfo = gson.fromJson(doctorInfo, DoctorInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mDoctorInfo;
            }

        }
    }


    /**
     * Same storage pattern as setDoctorInfo, under the patient key; a null patient removes the
     * stored JSON.
     */
    public void setPatientInfo(UserInfo patientInfo){
        mPatientInfo = patientInfo;
        String doctorInfos = "";
        if(patientInfo != null){
            doctorInfos = GsonUtil.createGson().toJson(patientInfo);
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        if(!TextUtils.isEmpty(doctorInfos)){
            editor.putString(KEY_PATIENT_INFO, doctorInfos);
        }else{
            editor.remove(KEY_PATIENT_INFO);
        }
        editor.commit();
    }

    public UserInfo getPatientInfo(){
        // Same lazy parse and caching as getDoctorInfo, for the patient record.
        if(mPatientInfo != null){
            return mPatientInfo;
        }else{
            String patientInfo = mPreferences.getString(KEY_PATIENT_INFO, "");
            if(patientInfo.length() <= 0){
                return null;
            }else{
                Gson gson = GsonUtil.createGson();
                try {
                    mPatientInfo = gson.fromJson(patientInfo, UserInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mPatientInfo;
            }

        }
    }

    /**
     * Written only to preferences; the mPatientId field is not changed.
     */
    public void setPatientId(String patientId){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_PATIENT_ID, patientId);
        editor.commit();
    }

    public String getPatientId(){
        return mPreferences.getString(KEY_PATIENT_ID, "");
    }

    public static String getHealthCareCachePath(){
        return HEALTHCARE_FILES_DIR;
    }

    public void setImagedata(String data){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_IMAGE_DATA, data);
        editor.commit();
    }

    public String getImageData(){
        return mPreferences.getString(KEY_IMAGE_DATA, "");
    }

    /**
     * Appends to the stored list and keeps duplicates, e.g. stored ["a"] plus ids ["a","b"] saves
     * ["a","a","b"]. A null argument leaves storage unchanged.
     */
    public void setRedDotList(List<String> ids){
        if(ids == null){
            return;
        }
        List<String> list = getRedDotList();
        if(list == null){
            list = new ArrayList<>();
        }
        list.addAll(ids);
        String redDot = GsonUtil.createGson().toJson(list);
        SharedPreferences.Editor editor = mPreferences.edit();
        if(!TextUtils.isEmpty(redDot)){
            editor.putString(KEY_RED_DOT_LIST, redDot);
            editor.commit();
        }
    }

    public List<String> getRedDotList(){
        // Returns null when nothing is stored or the JSON fails to parse. Otherwise it parses a
        // new list on each call, so changes to it reach storage only when that list is saved
        // again.
        String redDotList = mPreferences.getString(KEY_RED_DOT_LIST, "");
        List<String> list = null;
        if(redDotList.length() <= 0){
            return null;
        }else{
            Gson gson = GsonUtil.createGson();
            try {
                list = gson.fromJson(redDotList, new TypeToken<List<String>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    public void removeRedDot(String id){
        // Reads the list through BaseEngine's shared config rather than directly from this
        // instance, then removes every entry equal to id.
        List<String> mList = BaseEngine.singleton().getBaseConfig().getRedDotList();
        if(mList != null && mList.size()> 0){
            for(int i = 0; i < mList.size(); i++){
                String redDotId = mList.get(i);
                if(redDotId.equals(id)){
                    // Removing shifts later entries left, so i-- makes the loop recheck this
                    // index. Example: ["a","b","a"] with id "a": index 0 is removed, giving
                    // ["b","a"]; "b" is checked at 0, then "a" at 1 is removed, leaving ["b"].
                    mList.remove(i);
                    i--;
                }
            }
        }
        String redDot = GsonUtil.createGson().toJson(mList);
        SharedPreferences.Editor editor = mPreferences.edit();
        if(!TextUtils.isEmpty(redDot)){
            editor.putString(KEY_RED_DOT_LIST, redDot);
            editor.commit();
        }else{
            editor.remove(KEY_RED_DOT_LIST);
        }
    }
}
