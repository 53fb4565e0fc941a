/*
 * Runs the in-app update flow: a prompt dialog, a background download of the package with a
 * progress dialog, and a hand-off to the system installer. checkUpdateInfo opens the prompt.
 * Accepting calls showDownloadDialog, which starts a worker thread running download and posts
 * results back to the main thread through mHandler. mCancel is shared between the UI thread, which
 * sets it, and the worker, which polls it. Declining, cancelling, or a failed optional download
 * leads to goOn, which resumes the caller through the callback if one is set; a forced update
 * never reaches goOn.
 */
package com.health.client.common.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示更新，下载安装包到BaseConfig.getUpdateDir()后安装
 */
public class UpdateManager {

    /** 强制更新，不能稍后 */
    private static final int UPDATE_FORCED = 3;

    /**
     * Implemented by the caller to resume its own work once the update is skipped; it is always
     * invoked on the main thread.
     */
    public interface Dialogcallback {
        /** 用户不更新（或下载中途取消）时继续原流程 */
        void startThread();
    }

    private final Context mContext;
    /**
     * Bound to the main looper, so progress and results posted from the download thread touch the
     * dialogs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Dialogcallback mDialogCallback;
    private ProgressDialog mProgressDialog;
    /**
     * Volatile because the UI thread sets it from the cancel button while the download thread
     * reads it between chunks.
     */
    private volatile boolean mCancel;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void setDialogCallback(Dialogcallback callback) {
        mDialogCallback = callback;
    }

    /**
     * @param updateTag 2 建议更新（可稍后），3 强制更新
     */
    public void checkUpdateInfo(final int updateTag, final String description, final String updateUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.update_title);
        builder.setMessage(description);
        // The prompt cannot be dismissed by back or an outside touch, so the user must press a
        // button.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog(updateTag, description, updateUrl);
            }
        });
        // Forced updates get no later button, which leaves download as the only choice.
        if (updateTag != UPDATE_FORCED) {
            builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goOn();
                }
            });
        }
        builder.show();
    }

    private void goOn() {
        if (mDialogCallback != null) {
            mDialogCallback.startThread();
        }
    }

    private void showDownloadDialog(final int updateTag, final String description, final String updateUrl) {
        // Reset so that a cancel from an earlier attempt does not abort this one.
        mCancel = false;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(R.string.update_downloading);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress is a percentage from 0 to 100, matching the value computed in download.
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        if (updateTag != UPDATE_FORCED) {
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.update_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This only raises the flag and resumes the caller at once; the worker
                            // stops after its next read, and the button's default dismissal closes
                            // the dialog.
                            mCancel = true;
                            goOn();
                        }
                    });
        }
        mProgressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network and file I/O runs off the main thread; the result comes back
                // through mHandler.
                final File apk = download(updateUrl);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After a cancel, the caller has already been resumed, so the late result
                        // is dropped without installing or reporting.
                        if (mCancel) {
                            return;
                        }
                        mProgressDialog.dismiss();
                        if (apk != null) {
                            installApk(apk);
                        } else {
                            Toast.makeText(mContext, R.string.update_download_fail, Toast.LENGTH_SHORT).show();
                            // A failed forced update shows the prompt again and keeps looping
                            // until a download succeeds; an optional update just continues.
                            if (updateTag == UPDATE_FORCED) {
                                checkUpdateInfo(updateTag, description, updateUrl);
                            } else {
                                goOn();
                            }
                        }
                    }
                });
            }
        }, "update-download").start();
    }

    /**
     * @return 下载好的安装包，失败或取消时为null
     */
    private File download(String updateUrl) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        // The file name is always the same, so each download overwrites the previous package.
        File dir = new File(BaseConfig.getUpdateDir());
        File apk = new File(dir, "update.apk");
        try {
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(updateUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 counts as failure before the file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength returns -1 when the server sends no length; progress posts are then
            // skipped and the bar stays at 0.
            final int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            int count = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked once per 8 KB chunk, so a cancel takes effect after at most one more
                // read.
                if (mCancel) {
                    return null;
                }
                out.write(buf, 0, n);
                count += n;
                if (total > 0) {
                    // The long multiply avoids int overflow for files above about 21 MB: at
                    // 50,000,000 of 100,000,000 bytes, 50,000,000*100 would exceed
                    // Integer.MAX_VALUE, while the long math gives 50.
                    final int progress = (int) (count * 100L / total);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.setProgress(progress);
                        }
                    });
                }
            }
            return apk;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                // ignore
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // mContext may not be an activity, and starting an activity from any other context
        // requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
