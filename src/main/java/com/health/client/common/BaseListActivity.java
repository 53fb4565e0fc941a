/*
 * Base for list screens: it tracks a load state, shows or hides progress, the empty hint and the
 * refresh header, and loads row images through the engine's ImageLoader. loadImage marks each
 * FileItem LOADING and stores its listener in loadTag. A finished load is posted to the main
 * thread, which updates the item and lets dispatchImageLoaded find the visible row with the same
 * key and call onImageLoaded or onAvatarLoaded. Flings defer loading, stopImageLoad cancels every
 * pending tag, and onDestroy drops both the loads and any posted results.
 */
package com.health.client.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.ImageLoader;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.FileItem;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.RefreshableView;

import java.io.File;
import java.util.List;

/**
 * 列表界面基类. 子类在布局中取得mListView/mProgress/mEmpty/mUpdateBar, 用自己的Adapter显示mItems.
 * 状态mState: 0 空闲, 1 首次加载, 2 下拉刷新, 3 加载更多.
 * 列表图片: Adapter在非滚动时调用loadImage, 加载完成后回调onImageLoaded/onAvatarLoaded(头像).
 */
public abstract class BaseListActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Only the idle (0) and load-more (3) states have constants here; setState compares against
     * STATE_MORE to derive mIsGetMore.
     */
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_MORE = 3;

    protected ListView mListView;
    protected List<BaseItem> mItems;
    protected View mProgress;
    protected View mEmpty;
    protected RefreshableView mUpdateBar;

    protected int mState = STATE_IDLE;
    /**
     * Mirrors mState == STATE_MORE and is changed only by setState.
     */
    protected boolean mIsGetMore = false;
    /**
     * True only while the list is flinging; adapters read it to decide whether to call loadImage.
     */
    protected boolean mIsScrolling = false;
    protected long mLastId = 0;
    protected long mMoreRequestId = 0;
    // 列表末尾的"加载更多"项
    protected BaseItem mMoreItem;

    private final Handler mImageHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, so mMoreItem is still null while the onRegisterMsgReceiver
        // hook runs.
        mMoreItem = new BaseItem(getMoreType());
    }

    @Override
    protected void onDestroy() {
        // Pending loads are cancelled and already-posted results removed before the base class
        // releases its receivers, so no row callback reaches a destroyed screen.
        stopImageLoad();
        mImageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** "加载更多"项的item type */
    protected abstract int getMoreType();

    protected abstract void onImageLoaded(View view, int type, String url, int index, Bitmap bmp);

    protected abstract void onAvatarLoaded(View view, int type, String url, Bitmap bmp);

    /** 列表图片的本地缓存目录, null时用公共文件目录 */
    protected abstract String getLocalCacheDir();

    /**
     * @param state    新状态
     * @param refresh  该状态由下拉刷新发起(刷新头保持显示); 否则收起刷新头
     * @param progress 是否显示加载进度
     */
    protected void setState(int state, boolean refresh, boolean progress) {
        mState = state;
        mIsGetMore = state == STATE_MORE;
        if (mProgress != null) {
            mProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
        }
        // Showing progress always hides the empty hint; hiding progress leaves the hint as it was.
        if (progress && mEmpty != null) {
            mEmpty.setVisibility(View.GONE);
        }
        // With refresh true the header stays open, so a pull-to-refresh remains visible until a
        // later setState call passes false.
        if (mUpdateBar != null && !refresh) {
            mUpdateBar.finishRefresh();
        }
        // Redrawing all visible rows lets the load-more row pick up the new mIsGetMore.
        if (mListView != null) {
            // 刷新"加载更多"项的进度显示
            mListView.invalidateViews();
        }
    }

    /**
     * @param empty    显示空数据提示
     * @param progress 显示加载进度
     */
    protected void setEmptyVisible(boolean empty, boolean progress) {
        if (mEmpty != null) {
            mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        if (mProgress != null) {
            mProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 取列表图片: 有内存缓存时直接返回, 否则异步加载(本地文件或下载)并返回null
     */
    protected Bitmap loadImage(final FileItem fileItem) {
        ImageLoader loader = BaseEngine.singleton().getImageLoader();
        // An item that is already LOADING returns null without a second request, so rebinding a
        // row while its image downloads starts no duplicate.
        if (fileItem == null || TextUtils.isEmpty(fileItem.url)
                || fileItem.loadState == ImageLoader.LOADING) {
            return null;
        }
        String dir = getLocalCacheDir();
        // A null or empty cache dir falls back to the common files cache dir.
        if (TextUtils.isEmpty(dir)) {
            dir = BaseConfig.FILES_CACHE_DIR;
        }
        new File(dir).mkdirs();
        fileItem.cachedFile = dir + File.separator + Utils.getUrlMD5(fileItem) + ".jpg";

        ImageLoader.OnLoadedListener l = new ImageLoader.OnLoadedListener() {
            @Override
            public void onProgress(String localPath, int downloadedSize, int totalSize) {
            }

            @Override
            public void onLoad(Object tag, String localPath, int result, final Bitmap b) {
                mImageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // loadTag is cleared so stopImageLoad no longer cancels a finished load;
                        // the state is updated even after finish, but the row callback is not.
                        fileItem.loadTag = null;
                        fileItem.loadState = b != null ? ImageLoader.LOADED : ImageLoader.FAILED;
                        if (!isFinishing()) {
                            dispatchImageLoaded(fileItem, b);
                        }
                    }
                });
            }
        };
        fileItem.loadTag = l;
        fileItem.loadState = ImageLoader.LOADING;
        Bitmap b;
        // FIT_IN goes through getBitmapFitIn and every other scale type through getBitmapFitOut;
        // the two calls take the listener and the cache flag in a different order.
        if (fileItem.scaleType == ImageLoader.FIT_IN) {
            b = loader.getBitmapFitIn(fileItem.cachedFile, fileItem.url, fileItem.displayWidth,
                    fileItem.displayHeight, fileItem.id, l, true, l);
        } else {
            b = loader.getBitmapFitOut(fileItem.cachedFile, fileItem.url, fileItem.displayWidth,
                    fileItem.displayHeight, fileItem.id, l, l, true);
        }
        // A bitmap returned at once is handed straight back to the adapter, with the item marked
        // LOADED and its tag cleared.
        if (b != null) {
            fileItem.loadTag = null;
            fileItem.loadState = ImageLoader.LOADED;
        }
        return b;
    }

    // 找到显示该文件所属item的View并回调
    private void dispatchImageLoaded(FileItem fileItem, Bitmap b) {
        // Only rows on screen are checked, with child i showing adapter position first + i. Every
        // row whose item key equals the file's key gets the callback, so two visible rows sharing
        // a key both get it; a file with a null key matches nothing.
        if (mListView == null) {
            return;
        }
        int first = mListView.getFirstVisiblePosition();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            Object o = mListView.getItemAtPosition(first + i);
            if (o instanceof BaseItem && fileItem.key != null && fileItem.key.equals(((BaseItem) o).key)) {
                View v = mListView.getChildAt(i);
                // Avatars and other images report through separate hooks; only the image hook
                // receives the file's index.
                if (fileItem.isAvatar) {
                    onAvatarLoaded(v, fileItem.itemType, fileItem.url, b);
                } else {
                    onImageLoaded(v, fileItem.itemType, fileItem.url, fileItem.index, b);
                }
            }
        }
    }

    /**
     * 取消当前列表中所有未完成的图片加载
     */
    protected void stopImageLoad() {
        ImageLoader loader = BaseEngine.singleton().getImageLoader();
        if (mItems == null) {
            return;
        }
        // Null items are skipped. Each file with a pending tag is cancelled and reset to NO_LOAD,
        // so a later loadImage requests it again instead of returning null for a stale LOADING
        // state.
        for (BaseItem item : mItems) {
            if (item == null) {
                continue;
            }
            for (FileItem f : item.getAllFileItems()) {
                if (f.loadTag != null) {
                    loader.loadCancel(f.loadTag);
                    f.loadTag = null;
                    f.loadState = ImageLoader.NO_LOAD;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling counts as scrolling; touch scrolling keeps mIsScrolling false.
        boolean scrolling = scrollState == SCROLL_STATE_FLING;
        // Example: FLING then IDLE redraws the visible rows so the adapter calls loadImage for
        // them; TOUCH_SCROLL then IDLE does not redraw, since mIsScrolling was already false.
        if (mIsScrolling && !scrolling) {
            // 停止滑动后加载可见项的图片
            view.invalidateViews();
        }
        mIsScrolling = scrolling;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
