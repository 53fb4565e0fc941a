/*
 * Base for every screen. It records the activity in AppManager, gives subclasses a hook to
 * register message receivers and unregisters exactly those on destroy, and shows one reused wait
 * dialog from any thread. It also loads a single avatar through the engine's ImageLoader and
 * starts the incremental sync of exam codes and ranges. The receiver list, the avatar listener and
 * the wait dialog are all released in onDestroy, and avatar results reach onSingleAvatarLoaded on
 * the main thread.
 */
package com.health.client.common;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;

import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.ImageLoader;
import com.health.client.common.engine.UpdateTimeBean;
import com.health.client.common.engine.dao.UpdateTimeDao;
import com.health.client.common.item.FileItem;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类: 消息注册/注销, 等待框, 单个头像加载, 参数代码同步.
 * 继承FragmentActivity: 子类用到getSupportFragmentManager, 也用到泛型的findViewById.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Main-thread handler; avatar load callbacks are posted through it so onSingleAvatarLoaded and
     * the loadState update run on the UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Every (cmd, listener) pair passed to registerMsgReceiver, kept so onDestroy can unregister
     * the same pairs with the looper; a pair registered twice is recorded and unregistered twice.
     */
    private final List<Pair<String, BaseMsgLooper.OnMsgListener>> mMsgReceivers =
            new ArrayList<Pair<String, BaseMsgLooper.OnMsgListener>>();
    private ProgressDialog mWaitDialog;
    /**
     * Listener of the one avatar load this screen tracks; a new loadSingleAvatar cancels it first,
     * and onDestroy cancels it as well.
     */
    private ImageLoader.OnLoadedListener mAvatarListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The hook runs inside super.onCreate of a subclass, before the rest of that subclass's
        // onCreate, so views it sets up later are not available to the hook yet.
        onRegisterMsgReceiver();
    }

    @Override
    protected void onDestroy() {
        BaseMsgLooper looper = BaseEngine.singleton().getMsgLooper();
        for (Pair<String, BaseMsgLooper.OnMsgListener> r : mMsgReceivers) {
            looper.unregisterMsgReceiver(r.first, r.second);
        }
        mMsgReceivers.clear();
        if (mAvatarListener != null) {
            BaseEngine.singleton().getImageLoader().loadCancel(mAvatarListener);
        }
        mAvatarListener = null;
        // Dismissing here keeps a dialog that is still showing from outliving the destroyed
        // window.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 子类在此注册消息接收者(onCreate中调用)
     */
    public void onRegisterMsgReceiver() {
    }

    /**
     * 注册消息接收者, 界面销毁时自动注销
     */
    public void registerMsgReceiver(String cmd, BaseMsgLooper.OnMsgListener l) {
        BaseEngine.singleton().getMsgLooper().registerMsgReceiver(cmd, l);
        mMsgReceivers.add(Pair.create(cmd, l));
    }

    /**
     * arg1 == 0 means success and a positive arg1 an error; a null message, or a negative arg1,
     * counts as neither.
     */
    public static boolean isMsgOK(Message msg) {
        return msg != null && msg.arg1 == 0;
    }

    public static boolean isMsgError(Message msg) {
        return msg != null && msg.arg1 > 0;
    }

    /**
     * 显示等待框(可在任意线程调用, 如JS回调)
     */
    public void showWaitDialog() {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so JS or worker
        // callbacks may call this directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing screen shows no new dialog.
                if (isFinishing()) {
                    return;
                }
                // The dialog is built on first use and reused afterwards; touching outside does
                // not cancel it.
                if (mWaitDialog == null) {
                    mWaitDialog = new ProgressDialog(BaseActivity.this);
                    mWaitDialog.setMessage(getString(R.string.core_wait));
                    mWaitDialog.setCanceledOnTouchOutside(false);
                }
                if (!mWaitDialog.isShowing()) {
                    mWaitDialog.show();
                }
            }
        });
    }

    public void hideWaitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
            }
        });
    }

    /**
     * 加载单个头像, 结果由onSingleAvatarLoaded返回(失败时bitmap为null)
     *
     * @param useCache 是否放入内存缓存
     */
    protected void loadSingleAvatar(final FileItem fileItem, boolean useCache) {
        ImageLoader loader = BaseEngine.singleton().getImageLoader();
        // A null item or an empty url returns without loading and without any callback.
        if (fileItem == null || TextUtils.isEmpty(fileItem.url)) {
            return;
        }
        String dir = getSingleAvatarCacheDir();
        new File(dir).mkdirs();
        // The cache path is stored on the item so the loader writes, and later finds, the file at
        // the same place inside the cache dir.
        fileItem.cachedFile = dir + File.separator + Utils.getUrlMD5(fileItem) + ".jpg";
        // Only one avatar load is tracked per screen; starting another cancels the previous
        // request.
        if (mAvatarListener != null) {
            loader.loadCancel(mAvatarListener);
        }
        mAvatarListener = new ImageLoader.OnLoadedListener() {
            @Override
            public void onProgress(String localPath, int downloadedSize, int totalSize) {
            }

            @Override
            public void onLoad(Object tag, String localPath, int result, final Bitmap b) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after finish is dropped: neither loadState nor the
                        // callback is touched.
                        if (!isFinishing()) {
                            fileItem.loadState = b != null ? ImageLoader.LOADED : ImageLoader.FAILED;
                            onSingleAvatarLoaded(fileItem.url, b);
                        }
                    }
                });
            }
        };
        fileItem.loadTag = mAvatarListener;
        fileItem.loadState = ImageLoader.LOADING;
        // A non-null return means the bitmap was available at once; the item is marked LOADED and
        // the callback runs synchronously on the caller's thread.
        Bitmap b = loader.getBitmapFitOut(fileItem.cachedFile, fileItem.url, fileItem.displayWidth,
                fileItem.displayHeight, fileItem.id, mAvatarListener, mAvatarListener, useCache);
        if (b != null) {
            fileItem.loadState = ImageLoader.LOADED;
            onSingleAvatarLoaded(fileItem.url, b);
        }
    }

    /**
     * 单个头像的本地缓存目录
     */
    protected String getSingleAvatarCacheDir() {
        return BaseConfig.FILES_CACHE_DIR;
    }

    protected void onSingleAvatarLoaded(String url, Bitmap bitmap) {
    }

    /**
     * 增量同步参数代码(检查项)与参考范围字典, 起点为上次同步时间
     */
    protected void aSyncResources() {
        // Each request starts from the stored update time of its own key; getUpdateTime passes
        // null when no time has been stored for that key.
        BaseEngine engine = BaseEngine.singleton();
        engine.getParamCodeMgr().requestExamCodeList(getUpdateTime("ExamCode"));
        engine.getHealthArchivesMgr().requestRangeList(getUpdateTime("Range"));
    }

    private static String getUpdateTime(String name) {
        UpdateTimeBean bean = UpdateTimeDao.getInstance().query(new String[]{name});
        return bean == null ? null : bean.getUpdateTime();
    }
}
