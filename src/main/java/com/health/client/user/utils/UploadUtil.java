/*
 * Uploads a local file to Alibaba OSS and reports the outcome through a listener. The OSS client
 * comes from the engine's upload manager, the same manager that initOss sets up. Results arrive
 * through the SDK's asynchronous callbacks.
 */
package com.health.client.user.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.PTLog;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;

public class UploadUtil {

    public static void initOss(Context context) {
        PTEngine.singleton().getUploadMgr().initOss(context);
    }

    /**
     * Must be set with setOnUploadListener before an upload finishes, since both callbacks call it
     * without a null check.
     */
    private OnUploadListener mOnUploadListener;

    public interface OnUploadListener {
        void uploadSuccess(String bucketName, String sourceFilePath);
        void uploadFail();
    }

    /**
     * Starts the upload and returns at once. The object key is bucketName followed directly by
     * sourceFileName, so "avatar/" and "a.jpg" give "avatar/a.jpg"; without a trailing separator
     * the two run together. The bucket itself is fixed.
     */
    public void uploadFileToOss(final Context context, final String bucketName, final String sourceFileName, String sourceFilePath) {

        OSS oss = PTEngine.singleton().getUploadMgr().getOss();

        PutObjectRequest put = new PutObjectRequest("hemeixin", bucketName + sourceFileName, sourceFilePath);

        // 异步上传, 可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                PTLog.d("PutObject", "UploadSuccess");
                PTLog.d("ETag", result.getETag());
                PTLog.d("RequestId", result.getRequestId());
                // Reports the key prefix and file name given by the caller, not the local path.
                mOnUploadListener.uploadSuccess(bucketName, sourceFileName);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    // A client-side error also shows a network error tip before the listener is
                    // told.
                    BaseConstant.showTipInfo(context, R.string.native_network_excepion);
                }
                if (serviceException != null) {
                    // 服务异常
                    PTLog.e("ErrorCode", serviceException.getErrorCode());
                    PTLog.e("RequestId", serviceException.getRequestId());
                    PTLog.e("HostId", serviceException.getHostId());
                    PTLog.e("RawMessage", serviceException.getRawMessage());
                }
                // Called once per failure, whether one exception or both are present.
                mOnUploadListener.uploadFail();
            }
        });
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        mOnUploadListener = onUploadListener;
    }
}
