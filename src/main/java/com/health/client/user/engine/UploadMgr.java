/*
 * Sets up an OSS client from short-lived STS credentials fetched from the server. initOss requests
 * the credentials. On resultID 0 its afterResponse builds a credential provider and an OSSClient
 * for Constant.OSS_ENDPOINT and stores it, after which getOss returns that client. Until then
 * getOss returns null, and each later successful call replaces the client with one built from the
 * new credentials.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.oss.StsInfo;
import com.health.client.user.utils.Constant;

public class UploadMgr extends BaseMgr {
    /**
     * Assigned only from the response callback, so it stays null until an initOss call has
     * completed successfully.
     */
    private OSS oss;

    public OSS getOss() {
        return oss;
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    protected UploadMgr() {
        super("UploadMgr");
    }

    @Override
    public void init(final Context context) {
        super.init(context);
    }

    /**
     * The context is captured because OSSClient needs it when the response arrives; the returned
     * value is whatever runGet returns.
     */
    public int initOss(final Context context) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {
                if (resultID == 0) {
                    InfoRes<StsInfo> mStsInfoRes = (InfoRes<StsInfo>) retBody;
                    StsInfo mStsInfo = mStsInfoRes.getInfo();
                    String securitytoken = mStsInfo.getSecurityToken();
                    String accesskeyid = mStsInfo.getAccessKeyId();
                    String accesskeysecret = mStsInfo.getAccessKeySecret();
                    // The provider takes the key id, secret and security token in that order, and
                    // all three come from the same StsInfo response.
                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accesskeyid, accesskeysecret, securitytoken);
                    // an endpoint given by IP address needs the Host header the OSS service answers to
                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setIpWithHeader(Uri.parse(Constant.OSS_ENDPOINT).getHost());
                    oss = new OSSClient(context, Constant.OSS_ENDPOINT, credentialProvider, conf);

                }
            }
        };
        return mRPCClient.runGet("/oss/token/get", null, new TypeToken<InfoRes<StsInfo>>() {
        }.getType(), l, null);
    }
}
