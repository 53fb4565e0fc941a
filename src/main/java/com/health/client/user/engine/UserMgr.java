/*
 * Manages the signed-in user's account: login by phone and check code, logout, reading and editing
 * the profile, push registration and the instant-messaging connection. Login state lives in
 * PTEngine's Config (UID, logout flag, IM token) and profile data lives in BaseEngine's
 * BaseConfig; each request's afterResponse updates these shared objects when resultID is 0. check
 * posts the phone so that a code is sent, and login then posts the phone with that code and stores
 * the UID. requestIMToken connects to RongIM only while isFirstConnect is true, and login sets
 * that flag back to true. logout clears both configs and the local databases whatever the server
 * answers.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.core.domain.common.BaseRes;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.im.IMUserInfo;
import com.health.core.domain.login.LoginParam;
import com.health.core.domain.push.PushClient;
import com.health.core.domain.system.HeadPortraitParam;
import com.health.core.domain.system.PhoneParam;
import com.health.core.domain.user.UserInfo;
import com.health.user.domain.risk.RiskInfo;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class UserMgr extends BaseMgr {
    private static final String TAG = PTEngine.class.getSimpleName();

    protected UserMgr() {
        super("UserMgr");
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }


    /**
     * Gates the single RongIM connect in requestIMToken. It is true after construction and after
     * each successful login, and it is cleared once connect has been started.
     */
    private boolean isFirstConnect = true;

    public boolean isFirstConnect() {
        return isFirstConnect;
    }

    public void setisFirstConnect(boolean b) {
        isFirstConnect = b;
    }

    /**
     * Requires a non-empty UID and a clear logout flag. login sets the UID and clears the flag;
     * logout empties the UID.
     */
    public boolean isLogin() {
        Config config = (Config) PTEngine.singleton().getConfig();
        String uid = config.getUID();
        return (!"".equals(uid)) && (!PTEngine.singleton().getConfig().isLogout());
    }

    public String getUid() {
        return PTEngine.singleton().getConfig().getUID();
    }

    public IMUserInfo getIMUserInfo() {
        return PTEngine.singleton().getConfig().getIMUserInfo();
    }

    public void deleteAll() {
    }

    /**
     * On success it stores the returned UID (the old one is kept if the info is null), clears the
     * logout flag and re-arms isFirstConnect so that the next requestIMToken connects to RongIM. A
     * failed login changes nothing.
     */
    public int login(String zoneCode, String phone, String checkCode) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {
                if (resultID == 0) {
                    InfoRes<String> res = (InfoRes<String>) retBody;
                    if (res != null) {
                        Config config = (Config) PTEngine.singleton().getConfig();
                        if (res.getInfo() != null) {
                            config.setUID(res.getInfo());
                        }
                        isFirstConnect = true;
                        config.setLogout(false);

                    }
                }
            }
        };

        LoginParam loginParam = new LoginParam();
        loginParam.setZoneCode(zoneCode);
        loginParam.setCheckCode(checkCode);
        loginParam.setPhone(phone);
        return mRPCClient.runPost("/account/login", null, loginParam, new TypeToken<InfoRes<String>>() {
        }.getType(), l);
    }

    /**
     * Asks the server to send a check code to the phone. No listener is passed, so nothing is
     * stored and only the value returned by runPost reaches the caller.
     */
    public int check(String zoneCode, String phone) {
        LoginParam loginParam = new LoginParam();
        loginParam.setZoneCode(zoneCode);
        loginParam.setPhone(phone);
        return mRPCClient.runPost("/account/code/send", null, loginParam,
                BaseRes.class, null);
    }

    public int logout() {

        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            // Runs without checking resultID, so the local sign-out happens even when the server
            // call fails. The UID and IM token are emptied, the patient info and token are set to
            // null, the logout flag is set, the databases are dropped and the RongIM client is
            // logged out.
            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {
                Config config = (Config) PTEngine.singleton().getConfig();
                config.setUID("");
                config.setIMToken("");

                BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
                baseConfig.setPatientInfo(null);
                baseConfig.setToken(null);
                baseConfig.setLogout(true);
                //清除数据库
                PTEngine.singleton().delateAllDB();
                BaseEngine.singleton().deleteDB();
                if (RongIMClient.getInstance() != null) {
                    RongIMClient.getInstance().logout();
                }

            }
        };
        return mRPCClient.runGet("/account/logout", null,
                BaseRes.class, l, null);
    }

    /**
     * Caches the profile in BaseConfig. A null info clears the cached profile but leaves the
     * patient id as it was.
     */
    public int getUserInfo() {

        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {
                if (resultID == 0) {

                    InfoRes<UserInfo> res = (InfoRes<UserInfo>) retBody;
                    if (res != null) {
                        BaseConfig config = BaseEngine.singleton().getBaseConfig();
                        config.setPatientInfo(res.getInfo());
                        if (res.getInfo() != null)
                            config.setPatientId(res.getInfo().getUserId());
                    }
                }
            }
        };
        return mRPCClient.runGet("/user/info/get", null, new TypeToken<InfoRes<UserInfo>>() {
        }.getType(), l, null);
    }

    /**
     * Posts only the phone change; the cached profile is not updated here.
     */
    public int changePhone(PhoneParam phoneParam) {

        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {

            }
        };

        return mRPCClient.runPost("/user/phone/update", null,
                phoneParam, BaseRes.class, l);
    }

    /**
     * Only non-empty strings and a gender above 0 are set on the request, so name "A", gender 0
     * and empty other fields send just the name. After success the same rule patches the cached
     * profile in place. When no profile is cached, nothing is patched and setPatientInfo is given
     * null.
     */
    public int updateUserInfo(final String name, final int gender, final String sigin, final String birth, final String loc) {

        UserInfo info = new UserInfo();
        if (!TextUtils.isEmpty(name))
            info.setName(name);
        if (gender > 0)
            info.setGender(gender);
        if (!TextUtils.isEmpty(sigin))
            info.setSignature(sigin);
        if (!TextUtils.isEmpty(birth))
            info.setBirthday(birth);
        if (!TextUtils.isEmpty(loc))
            info.setAddress(loc);

        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {
                if (resultID == 0) {
                    UserInfo cacheInfo = BaseEngine.singleton().getBaseConfig().getPatientInfo();
                    if (!TextUtils.isEmpty(name) && cacheInfo != null)
                        cacheInfo.setName(name);
                    if (gender > 0 && cacheInfo != null)
                        cacheInfo.setGender(gender);
                    if (!TextUtils.isEmpty(sigin) && cacheInfo != null)
                        cacheInfo.setSignature(sigin);
                    if (!TextUtils.isEmpty(birth) && cacheInfo != null)
                        cacheInfo.setBirthday(birth);
                    if (!TextUtils.isEmpty(loc) && cacheInfo != null)
                        cacheInfo.setAddress(loc);

                    BaseEngine.singleton().getBaseConfig().setPatientInfo(cacheInfo);
                }
            }
        };

        return mRPCClient.runPost("/user/info/update", null,
                info, BaseRes.class, l);
    }

    /**
     * Posts the new portrait URL with the current uid. On success with a non-empty URL, the URL is
     * written into the cached profile if one exists.
     */
    public int updateHead(final String portraitUrl) {
        HeadPortraitParam param = new HeadPortraitParam();
        param.setUid("" + getUid());
        param.setPortrait(portraitUrl);

        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {
                if (resultID == 0) {
                    UserInfo cacheInfo = BaseEngine.singleton().getBaseConfig().getPatientInfo();
                    if (!TextUtils.isEmpty(portraitUrl) && cacheInfo != null)
                        cacheInfo.setPortrait(portraitUrl);
                    BaseEngine.singleton().getBaseConfig().setPatientInfo(cacheInfo);

                }
            }
        };

        return mRPCClient.runPost("/user/head/portrait/update", null,
                param, BaseRes.class, l);
    }

    /**
     * Registers this device's push id with the server. The id is read from Config; if it is empty,
     * it is fetched from the SDK for the configured platform (PushManager for 2, MiPushClient for
     * 3) and saved, so later calls reuse it. For any other platform value, the stored id is sent
     * as it is, even when it is null or empty.
     */
    public int updatePushClient(Context context) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {
            }
        };

        int pushPlatForm = PTEngine.singleton().getConfig().getPushPlatForm();
        PushClient pushClient = new PushClient();
        pushClient.setPlatform(pushPlatForm);

        Config config = PTEngine.singleton().getConfig();
        String pushId = config.getPushClientId();
        if (pushId == null || pushId.equals("")) {
            if (pushPlatForm == 2) {
                config.setPushClientId(PushManager.getInstance().getClientid(context));

            } else if (pushPlatForm == 3) {
                String regId = MiPushClient.getRegId(context);
                config.setPushClientId(regId);

            }

            // Read again after saving so that the request carries what Config now holds.
            pushId = config.getPushClientId();
        }
        pushClient.setClientId(pushId);
        pushClient.setUid("" + getUid());
        return mRPCClient.runPost("/push/client/update", null, pushClient,
                BaseRes.class, l);
    }

    /**
     * Fetches the risk info with an empty listener, so the result is not stored here; only the
     * value returned by runGet is passed back.
     */
    public int getRiskInfo() {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {

            }
        };
        return mRPCClient.runGet("/risk/ten/year/get", null, new TypeToken<InfoRes<RiskInfo>>() {
        }.getType(), l, null);
    }


    /**
     * On success it stores the IM token and the user info in Config. The first successful response
     * after construction or login also starts the RongIM connection and then clears
     * isFirstConnect, so later token refreshes only update Config.
     */
    public int requestIMToken() {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {

                if (resultID == 0) {

                    InfoRes<IMUserInfo> res = (InfoRes<IMUserInfo>) retBody;
                    if (res != null) {
                        IMUserInfo hospitalInfo = res.getInfo();
                        if (hospitalInfo != null) {
                            PTEngine.singleton().getConfig().setIMToken(hospitalInfo.getImToken());
                            PTEngine.singleton().getConfig().setIMUserInfo(hospitalInfo);
                            if (isFirstConnect) {
                                // connect only starts the asynchronous connection; the flag is
                                // cleared right after that call, not when the connection succeeds.
                                connect(hospitalInfo.getImToken());
                                isFirstConnect = false;
                            }
                        }
                    }
                }
            }
        };

        return mRPCClient.runGet("/im/user/token/get", null, new TypeToken<InfoRes<IMUserInfo>>() {
        }.getType(), l, null);
    }


    /**
     * Opens the RongIM connection with the given token and reacts to the outcome: on success it
     * sets a maximum voice duration, and on error it only logs.
     */
    private void connect(String token) {
        /**
         * 建立与服务器的连接
         */
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            /**
             * Token 错误
             */
            @Override
            public void onTokenIncorrect() {
                Log.d("LoginActivity", "--onTokenIncorrect");
                // Asks for a new token. Because isFirstConnect is already false by now, that
                // response updates Config but does not call connect again unless login has
                // re-armed the flag.
                requestIMToken();
                // Runs before the new token arrives, so it uses the IM user info saved from the
                // earlier response.
                if (getIMUserInfo() != null) {
                    RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(getIMUserInfo().getImUserId(), getIMUserInfo().getImUserName(), Uri.parse(getIMUserInfo().getImPortrait())));
                }
            }

            /**
             * 连接融云成功
             * @param userid 当前 token 对应的用户 id
             */
            @Override
            public void onSuccess(String userid) {
                Log.d("LoginActivity", "--onSuccess" + userid);
                RongIM.getInstance().setMaxVoiceDurationg(300);
            }

            /**
             * 连接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("LoginActivity", "--onError" + errorCode);
            }
        });
    }

}
