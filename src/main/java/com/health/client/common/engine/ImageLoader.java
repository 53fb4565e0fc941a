/*
 * Loads bitmaps away from the caller's thread. Public getters first check ImageCacheMgr under a
 * key built by getCachedFilename. On a miss they queue a LoadItem, which one background worker
 * takes newest-first. loadBitmap then tries a video thumbnail, the local file, scaling down a
 * larger local file and finally a DownloadMgr download, and it answers the item's OnLoadedListener
 * with a result code and a bitmap. Items waiting on the same local path are grouped in
 * mDownloadQueue until the download callback answers or requeues them. mQueue and mDownloadQueue
 * are each guarded by their own monitor; the constructor starts the worker and stop() ends it.
 */
package com.health.client.common.engine;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;

import com.health.client.common.utils.PTLog;
import com.health.client.common.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//
// An asynchronous image loader
//
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    public static final int LOADING = 1;
    public static final int LOADED = 2;
    public static final int FAILED = 3;

    public static final int NO_LOAD = 0;
    /**
     * FIT_IN (1) and FIT_OUT (2) select scaled decoding and form the last part of cache keys;
     * VIDEO_THUMBNAIL makes loadBitmap take a mini video frame from ThumbnailUtils instead of
     * decoding a file.
     */
    public static final int FIT_IN = 1;
    public static final int FIT_OUT = 2;
    public static final int UNDEFINE = 0;
    public static final int VIDEO_THUMBNAIL = 3;

    //
    // The interface that receives the loaded bitmap.
    //
    public interface OnLoadedListener {
        /**
         * Called with the local path and the downloaded and total sizes that DownloadMgr reports,
         * once for every item waiting on that path.
         */
        void onProgress(String localPath, int downloadedSize, int totalSize);
        /**
         * Final answer for one request: result 0 means success, and other values are codes passed
         * on from loadBitmap or DownloadMgr; b can still be null with result 0, for example after
         * retries are used up.
         */
        void onLoad(Object tag, String localPath, int result, Bitmap b);
    }

    /**
     * Memory cache keyed either by the plain path or by a getCachedFilename key that includes size
     * and type.
     */
    private ImageCacheMgr imageCacheMgr = new ImageCacheMgr();

    /**
     * The queue of images to fetch.
     */
    private final ArrayList<LoadItem> mQueue = new ArrayList<LoadItem>();
    /**
     * The mDownloadQueue of images which are downloading.
     */
    private final Map<String, ArrayList<LoadItem>> mDownloadQueue = new HashMap<String, ArrayList<LoadItem>>();

    private DownloadMgr mDownloadManager = new DownloadMgr();

    /**
     * Read and written only while holding the mQueue monitor; stop() sets it and start() clears
     * it.
     */
    private boolean mStop;
    /**
     * Shared by every retry path of an item (decode out of memory, broken local file, network
     * error): the first failure raises retryNum from 0 to 1, and the next failure is reported to
     * the listener.
     */
    private static final int MAX_RETRY_NUM = 1;

    public ImageLoader() {

        // The worker starts at construction, so queued items run without a separate call;
        // addLoadTask restarts it if stop() has cleared it.
        start();
    }

    public void setMaxCacheSize(int screenWidth) {
        if(imageCacheMgr != null) {
            imageCacheMgr.setMaxCacheSize(screenWidth);
        }
    }

    public void releaseHalfCache() {
        if(imageCacheMgr != null) {
            imageCacheMgr.releaseHalfCache();
        }
    }

    public void destroyCache(){
        if(imageCacheMgr!=null){
            imageCacheMgr.destroyCache();
        }
    }

    /**
     * Looks up the exact key; for a scaled copy, pass a getCachedFilename key or use the overload
     * below.
     */
    public Bitmap getCacheBitmap(String filename) {
        return TextUtils.isEmpty(filename) ? null :
                imageCacheMgr.getBitmap(filename);
    }

    public Bitmap getCacheBitmap(String filename, int w, int h, float density, int type) {

        if (TextUtils.isEmpty(filename)) {
            return null;
        }

        // Turns pixel sizes into density-independent ones before building the key: w=300, h=200,
        // density 2.0 gives filename_150_100_type. The int cast truncates, and a density of 0 or
        // less leaves the sizes as given.
        if (density > 0f) {
            w = (int) (w / density);
            h = (int) (h / density);
        }

        filename = getCachedFilename(filename, w, h, type);
        return imageCacheMgr.getBitmap(filename);
    }

    public void clearEmptyCache() {
        if (imageCacheMgr != null) {
            imageCacheMgr.clearEmptyCache();
        }
    }

    /**
     * Returns the cached bitmap at once, or returns null and queues a cached load whose result
     * later reaches the listener.
     */
    public Bitmap getImageThumbnail(String filename, String url,
                                    int outWidth, int outHeight, int retType,
                                    long fid, OnLoadedListener l, Object tag) {

        // even if the bitmap is not available, we still need the caller.
        if (l == null || filename == null) {
            return null;
        }

        // Any type other than FIT_IN or FIT_OUT, or an API level below 11, falls back to a
        // full-size load; zeroing the sizes makes loadBitmap take its unscaled branch and cache
        // under the plain path.
        if (retType != FIT_IN && retType != FIT_OUT
                || Build.VERSION.SDK_INT < 11) {
            retType = UNDEFINE;
            outWidth = 0;
            outHeight = 0;
        }

        String cacheFile = filename;
        // The key must match the one loadBitmap stores: "a.jpg" at 120x90 with FIT_OUT gives
        // "a.jpg_120_90_2".
        if (retType == FIT_IN || retType == FIT_OUT) {
            cacheFile = getCachedFilename(filename, outWidth, outHeight, retType);
        }

        Bitmap b = imageCacheMgr.getBitmap(cacheFile);
        if (b == null) {
            // Nothing is merged in the queue: repeated misses for the same path each add their own
            // item.
            addLoadTask(filename, url, outWidth, outHeight, retType, fid, l, true, tag, true);
        }

        return b;
    }

    /**
     * Download the specified image.
     */
    public void downloadFile(String remoteUrl, String localPath,
                             OnLoadedListener l) {
        // A listener and both non-empty strings are required, otherwise nothing is queued and no
        // callback comes. The item has type 0 and no sizes, so if localPath already holds a valid
        // image it is decoded and cached instead of downloaded.
        if (l != null && !TextUtils.isEmpty(remoteUrl) && !TextUtils.isEmpty(localPath)) {
            addLoadTask(localPath, remoteUrl, 0, 0, 0, 0, l, false, null, false);
        }
    }


    /**
     * Appends to mQueue; the worker takes from the end, so the newest request is served first.
     */
    private void addLoadTask(String filename, String url,
                             int outWidth, int outHeight, int retType, long fid,
                             OnLoadedListener l, boolean save, Object tag, boolean isThumbnail) {
        if (mWorkerThread == null) start();

        synchronized (mQueue) {
            LoadItem w = new LoadItem(filename, url,
                    outWidth, outHeight, retType, fid, l, save, tag, isThumbnail);
            mQueue.add(w);

            // notify the thread
            mQueue.notifyAll();
        }
    }

    /**
     * Variant for thumbnails made from a larger local file; LoadItem forces caching and zero
     * sizes, so a later local hit is decoded at full size and cached under the plain path.
     */
    private void addLoadTask(String filename, String url,
                             String largeFilename, int size, int retType, long fid,
                             OnLoadedListener l, Object tag, boolean isThumbnail) {
        if (mWorkerThread == null) start();
        synchronized (mQueue) {
            LoadItem w = new LoadItem(filename, url, largeFilename,
                    size, retType, fid, l, tag, isThumbnail);
            mQueue.add(w);

            // notify the thread
            mQueue.notifyAll();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // External file
    //

    public Bitmap getBitmap(String filename, String url, long fid,
                            OnLoadedListener l, Object tag) {

        // even if the bitmap is not available, we still need the caller.
        if (l == null || filename == null) {
            return null;
        }

        // Full-size load cached under the plain path, which matches the key loadBitmap uses when
        // no size is given.
        Bitmap b = imageCacheMgr.getBitmap(filename);
        if (b == null) {
            addLoadTask(filename, url, 0, 0, 0, fid, l, true, tag, true);
        }

        return b;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // using fit in policy.
    //

    // async: get a bitmap of the specified size. if the bitmap is created,
    // listener's onLoaded() will be called.
    public void getBitmapFitIn(String filename, String url,
                               int outWidth, int outHeight, long fid, OnLoadedListener l,
                               Object tag) {

        // even if the bitmap is not available, we still need the caller.
        if (l == null || filename == null) {
            return;
        }

        // save is false, so the scaled result reaches only the listener and is never stored in the
        // cache.
        addLoadTask(filename, url, outWidth, outHeight, 1, fid, l, false, tag, true);
    }

    // bitmap file path + width + height + type
    public static String getCachedFilename(String filename,
                                           int outWidth, int outHeight, int retType) {
        // Example: ("/x/p.png", 200, 150, FIT_IN) gives "/x/p.png_200_150_1", so each size and
        // type of the same path gets its own entry.
        return filename + "_" + outWidth + "_" + outHeight + "_" + retType;
    }

    public static String getCachedFilename(String filename,
                                           int outWidth, int outHeight, int startPos, int retType) {
        // Same scheme with startPos before the type: ("v.mp4", 96, 96, 5, 3) gives
        // "v.mp4_96_96_5_3".
        return filename + "_" + outWidth + "_" + outHeight + "_" + startPos + "_" + retType;
    }

    // outCache: whether or not to save the bitmap in the cache
    public Bitmap getBitmapFitIn(String filename, String url,
                                 int outWidth, int outHeight, long fid, OnLoadedListener l,
                                 boolean outCache, Object tag) {

        // even if the bitmap is not available, we still need the caller.
        if (l == null || filename == null) {
            return null;
        }

        Bitmap b = null;
        // Without outCache the cache is skipped both ways: there is no lookup here and no store
        // after decoding, so every call queues a fresh decode.
        if (outCache) {
            String cacheFile = getCachedFilename(filename, outWidth,
                    outHeight, 1);
            b = imageCacheMgr.getBitmap(cacheFile);
        }

        if (b == null) {
            addLoadTask(filename, url, outWidth, outHeight, 1, fid, l,
                    outCache, tag, true);
        }

        return b;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // using fit out policy.
    //

    public Bitmap getBitmapFitOut(String filename, String url,
                                  int outWidth, int outHeight, long fid, OnLoadedListener l,
                                  Object tag, boolean outCache) {
        // even if the bitmap is not available, we still need the caller.
        if (l == null || filename == null) {
            return null;
        }

        Bitmap b = null;
        if (outCache) {
            // Key type 2 matches what loadBitmap stores after a fit-out decode.
            String cacheFile = getCachedFilename(filename, outWidth,
                    outHeight, 2);
            b = imageCacheMgr.getBitmap(cacheFile);
        }

        if (b == null) {
            addLoadTask(filename, url, outWidth, outHeight, 2, fid, l, outCache, tag, true);
        }

        return b;
    }

    // async
    public void getBitmapFitOut(String filename, String url,
                                int outWidth, int outHeight, long fid, OnLoadedListener l,
                                Object tag) {
        // even if the bitmap is not available, we still need the caller.
        if (l == null || filename == null) {
            return;
        }

        // Like the asynchronous fit-in form: nothing is cached, and the result comes only through
        // the listener.
        addLoadTask(filename, url, outWidth, outHeight, 2, fid, l, false, tag, true);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // largeFile: the raw image to scale the thumbnail from, if present.
    // outSize: the size of the thumbnail image.
    //
    public Bitmap getBitmapFitIn(String filename, String url,
                                 String largeFile, int outSize, long fid, OnLoadedListener l,
                                 Object tag) {

        // even if the bitmap is not available, we still need the caller.
        if (l == null || filename == null) {
            return null;
        }

        // Looked up under the plain path, because this LoadItem variant stores both the scaled
        // thumbnail and any reload under filename itself.
        Bitmap b = imageCacheMgr.getBitmap(filename);
        if (b == null) {
            addLoadTask(filename, url, largeFile, outSize, 1, fid, l, tag, true);
        }

        return b;
    }

    //////////////////////////////////////////////////////////////////////////

    public Bitmap getBitmapFitOut(String filename, String url,
                                  String largeFile, int outSize, long fid, OnLoadedListener l,
                                  Object tag) {

        // even if the bitmap is not available, we still need the caller.
        if (l == null || filename == null) {
            return null;
        }

        Bitmap b = imageCacheMgr.getBitmap(filename);
        if (b == null) {
            addLoadTask(filename, url, largeFile, outSize, 2, fid, l, tag, true);
        }

        return b;
    }

    /**
     * Cancels at most one request with an equal tag. A still-queued item is checked first;
     * otherwise an item waiting on a download is dropped only if DownloadMgr.cancel accepts its
     * URL. Returns false for a null tag or when nothing matched, which includes a request the
     * worker has already taken but not yet handed to a download.
     */
    public boolean loadCancel(Object tag) {
        if (tag == null) {
            return false;
        }

        synchronized (mQueue) {
            int index = findItem(tag);
            if (index >= 0) {
                mQueue.remove(index);
                return true;
            }
        }

        synchronized (mDownloadQueue) {
            Collection<ArrayList<LoadItem>> items = mDownloadQueue.values();
            if (items != null) {
                Iterator<ArrayList<LoadItem>> iter = items.iterator();
                while (iter.hasNext()) {
                    ArrayList<LoadItem> array = iter.next();
                    for (int idx = 0; idx < array.size(); idx++) {
                        LoadItem item = array.get(idx);
                        if (tag.equals(item.mTag)) {
                            // Other items in the same group keep waiting; once the group is empty
                            // its entry is removed, so a later download of that path starts a new
                            // group.
                            if (mDownloadManager.cancel(item.mUrl)) {
                                array.remove(idx);
                                if (array.isEmpty()) {
                                    mDownloadQueue.remove(item.mFilename);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the index of the first queued item whose tag equals tag, or -1; callers hold the
     * mQueue monitor and pass a non-null tag.
     */
    private int findItem(Object tag) {
        int index = -1;
        for (int idx = 0; idx < mQueue.size(); idx++) {
            LoadItem item = mQueue.get(idx);
            if (tag.equals(item.mTag)) {
                index = idx;
                break;
            }
        }
        return index;
    }

    /**
     * Drops only pending items; downloads in flight and the listeners waiting on them are not
     * touched.
     */
    public void clearAll() {
        synchronized (mQueue) {
            mQueue.clear();
        }
    }

    //////////////////////////////////////////////////////////////////////////

    private void loadBitmap(LoadItem loadItem) {
        // Runs on the worker thread. After the cache check, each source is tried in turn: video
        // thumbnail, local file, scaled large file, download. A step that succeeds or reaches a
        // final error calls the listener and returns; otherwise control falls to the next step.
        String filename = loadItem.mFilename;
        Object tag = loadItem.mTag;
        boolean isThumbnail = loadItem.mIsThumbnail;
        if (filename == null) {
            loadItem.mLoadedListener.onLoad(tag, filename, 102, null);
            return;
        }

        // The entry may have been filled since the request was queued; a hit is reported with
        // result 0, and the steps below still run.
        if (loadItem.mCached) {
            String cacheFile = filename;
            // A sized key is used only when both sizes are positive, matching the key the decode
            // below stores.
            if ((loadItem.mType == FIT_IN || loadItem.mType == FIT_OUT)
                    && loadItem.mOutHeight > 0 && loadItem.mOutWidth > 0) {

                cacheFile = getCachedFilename(filename, loadItem.mOutWidth,
                        loadItem.mOutHeight, loadItem.mType);
            }
            Bitmap b = imageCacheMgr.getBitmap(cacheFile);

            if (b != null) {
                loadItem.mLoadedListener.onLoad(tag, filename, 0, b);
            }
        }

        // Video frames come straight from ThumbnailUtils and are never downloaded; a null frame is
        // reported as 100.
        if (loadItem.mType == VIDEO_THUMBNAIL) {
            Bitmap b = ThumbnailUtils.createVideoThumbnail(filename,
                    Thumbnails.MINI_KIND);
            if (b != null) {
                if (loadItem.mCached) {
                    imageCacheMgr.setBitmap(filename, b);
                }
            }

            if (b == null) {
                loadItem.mLoadedListener.onLoad(tag, filename,
                        100, null);
            } else {
                loadItem.mLoadedListener.onLoad(tag, filename,
                        0, b);
            }
            return;
        }

        String cacheFile = filename;
        File file = new File(filename);
        // An existing local file is decoded unless Utils.isValidImage rejects it, in which case it
        // is handled as broken below.
        if (file.exists()) {
            if (Utils.isValidImage(filename)) {
                Bitmap b = null;
                try {
                    // Scaled decode when both sizes are positive; any type other than FIT_IN takes
                    // the fit-out path, and its key ends in 2.
                    if (loadItem.mOutHeight > 0 && loadItem.mOutWidth > 0) {
                        if (loadItem.mType == FIT_IN) {
                            b = Utils.loadFitInBitmap(filename, loadItem.mOutWidth,
                                    loadItem.mOutHeight);

                            cacheFile = getCachedFilename(filename, loadItem.mOutWidth,
                                    loadItem.mOutHeight, 1);
                        } else {
                            b = Utils.loadFitOutBitmap(filename, loadItem.mOutWidth,
                                    loadItem.mOutHeight, true);

                            cacheFile = getCachedFilename(filename, loadItem.mOutWidth,
                                    loadItem.mOutHeight, 2);
                        }

                        if (b != null) {
                            if (loadItem.mCached) {
                                imageCacheMgr.setBitmap(cacheFile, b);
                            }
                        }
                    } else {
                        // A full-size decode is cached under the plain path even when mCached is
                        // false.
                        b = Utils.loadBitmap(filename);
                        if (b != null) {
                            imageCacheMgr.setBitmap(cacheFile, b);
                        }
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    // Frees cache space, then requeues at index 0; the worker takes from the end,
                    // so the retry runs only after every other pending item. A second failure
                    // reports 104.
                    clearEmptyCache();

                    if (loadItem.retryNum < MAX_RETRY_NUM) {
                        loadItem.retryNum++;
                        synchronized (mQueue) {
                            mQueue.add(0, loadItem);
                            mQueue.notifyAll();
                        }
                    } else {
                        loadItem.mLoadedListener.onLoad(tag, filename, 104, null);
                    }
                    return;
                }

                // Once retries are used up, a null bitmap is still reported as 0; a first decode
                // failure only logs and goes on to delete and fetch the file again.
                if (b != null || loadItem.retryNum >= MAX_RETRY_NUM) {
                    loadItem.mLoadedListener.onLoad(tag, filename, 0, b);
                    return;
                } else {
                    PTLog.e(TAG, "decode failed! name = " + filename + ". re-download: " + "url=" + loadItem.mUrl);
                }
            }

            // the local file is broken: remove it so it can be downloaded again
            if (!TextUtils.isEmpty(loadItem.mUrl)) {
                // The file is deleted only when a URL exists, so the download step can write a
                // fresh copy; with no URL the file is kept.
                file.delete();
            }

            // Example: a first pass over an invalid file sets retryNum to 1 and falls through; a
            // later pass with retryNum already at 1 reports 100 instead.
            if (loadItem.retryNum >= MAX_RETRY_NUM) {
                loadItem.mLoadedListener.onLoad(tag, filename,
                        100, null);
                return;
            } else {
                loadItem.retryNum++;
            }
        }

        String largeFile = loadItem.mLargeFilename;
        // Builds the thumbnail from a larger local image scaled into an mSize by mSize square,
        // then writes it to filename.
        if (largeFile != null && loadItem.mSize > 0) {

            Bitmap b = null;

            file = new File(largeFile);
            if (file.exists() && Utils.isValidImage(largeFile)) {
                try {
                    if (loadItem.mType == FIT_IN) {
                        b = Utils.loadFitInBitmap(largeFile,
                                loadItem.mSize, loadItem.mSize);
                    } else {
                        b = Utils.loadFitOutBitmap(largeFile,
                                loadItem.mSize, loadItem.mSize, true);
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    clearEmptyCache();

                    // Same rule as the local decode: one requeue at index 0, then 104.
                    if (loadItem.retryNum < MAX_RETRY_NUM) {
                        loadItem.retryNum++;
                        synchronized (mQueue) {
                            mQueue.add(0, loadItem);
                            mQueue.notifyAll();
                        }
                    } else {
                        loadItem.mLoadedListener.onLoad(tag, filename, 104, null);
                    }
                    return;
                }
            }

            if (b != null) {
                String ext = Utils.getFileType(largeFile);
                boolean isPNG = false;
                // A source whose extension Utils.getFileType reports as .png, in any case, is
                // written as PNG; any other extension, or none, is written as JPEG, both at
                // quality 85.
                if (ext != null && ext.equalsIgnoreCase(".png")) {
                    isPNG = true;
                }

                // try to save the file into the disk
                FileOutputStream out = null;
                try {
                    // A failed open is only logged; the scaled bitmap is still delivered below.
                    out = new FileOutputStream(filename);
                    if (isPNG)
                        b.compress(Bitmap.CompressFormat.PNG, 85, out);
                    else
                        b.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null)
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }

                // reload the saved file and cache it
                try {
                    // The bitmap read back from disk replaces the scaled one, whose memory is
                    // recycled, and is cached under filename; if the read gives null or runs out
                    // of memory, the scaled bitmap is delivered without being cached.
                    Bitmap t = Utils.loadBitmap(filename);
                    if (t != null) {
                        b.recycle();
                        b = t;
                        imageCacheMgr.setBitmap(filename, b);
                    }

                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    clearEmptyCache();
                }

                // always return good bitmap
                loadItem.mLoadedListener.onLoad(tag, filename, 0, b);
                return;
            } else {
                // Clearing it makes any later pass of this item go straight to the download step.
                loadItem.mLargeFilename = null; // ignore the large bitmap
            }
        }

        String url = loadItem.mUrl;
        // With no URL to fetch from, the request ends with 102.
        if (url == null) {
            loadItem.mLoadedListener.onLoad(tag, filename,
                    102, null);
            return;
        }

        // Each item gets its own callback, but all of them act on the group under filename: the
        // first onDownload removes the whole group and answers every item in it, so a later
        // callback for the same path finds nothing and does nothing.
        DownloadMgr.OnDownloadListener l = new DownloadMgr.OnDownloadListener() {
            @Override
            public void onDownload(int result, boolean validFile, Bitmap bitmap) {
                ArrayList<LoadItem> array = removeFromDownloadQueue(filename);
                if (array != null) {
                    // Result 0 with a bitmap answers every item. Result 0 with a valid file but no
                    // bitmap requeues the items at index 0 to decode the new local file. Result 0
                    // with an invalid file is passed on as it is.
                    if (result == 0) {
                        if (validFile) {
                            if (bitmap != null) {
                                for (int i = 0; i < array.size(); i++) {
                                    LoadItem loadItem = array.get(i);
                                    loadItem.mLoadedListener.onLoad(loadItem.mTag,
                                            loadItem.mFilename,
                                            result,
                                            bitmap);
                                }
                            } else {
                                // no bitmap delivered: decode the downloaded file again
                                synchronized (mQueue) {
                                    for (int i = 0; i < array.size(); i++) {
                                        LoadItem loadItem = array.get(i);
                                        mQueue.add(0, loadItem);
                                    }
                                    mQueue.notifyAll();
                                }
                            }
                        } else {
                            for (int i = 0; i < array.size(); i++) {
                                LoadItem loadItem = array.get(i);
                                loadItem.mLoadedListener.onLoad(loadItem.mTag,
                                        loadItem.mFilename,
                                        result,
                                        bitmap);
                            }
                        }
                    } else if (result == 109) {
                        // Code 109 is passed to each listener without a retry; null entries are
                        // skipped.
                        for (int i = 0; i < array.size(); i++) {
                            LoadItem loadItem = array.get(i);
                            if (loadItem != null) {
                                loadItem.mLoadedListener.onLoad(loadItem.mTag,
                                        loadItem.mFilename,
                                        result, null);
                            }
                        }
                    } else if (result != -1) {
                        // some network error
                        for (int i = 0; i < array.size(); i++) {
                            LoadItem loadItem = array.get(i);
                            // Codes other than 0, 109 and -1 get one retry, appended at the end of
                            // mQueue where the worker takes from; items that have already retried
                            // get the code.
                            if (loadItem.retryNum < MAX_RETRY_NUM) {
                                loadItem.retryNum++;

                                synchronized (mQueue) {
                                    mQueue.add(loadItem);
                                }
                            } else {
                                loadItem.mLoadedListener.onLoad(loadItem.mTag,
                                        loadItem.mFilename,
                                        result, null);
                            }
                        }

                        // notify
                        synchronized (mQueue) {
                            // A single notify after all the re-adds wakes the worker if it is
                            // waiting on an empty queue.
                            mQueue.notifyAll();
                        }
                    } else {
                        // -1 is passed to every listener, with no retry.
                        for (int i = 0; i < array.size(); i++) {
                            LoadItem loadItem = array.get(i);
                            loadItem.mLoadedListener.onLoad(loadItem.mTag,
                                    loadItem.mFilename,
                                    result, null);
                        }
                    }
                }
            }

            @Override
            public void onProgress(String localPath, int downloadedSize, int totalSize) {
                // Reads the group without removing it and without holding its lock; the list can
                // shrink meanwhile, so a missing index is skipped.
                ArrayList<LoadItem> array = getFromDownloadQueue(localPath);
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        LoadItem loadItem = null;
                        try {
                            loadItem = array.get(i);
                        } catch (IndexOutOfBoundsException e) {
                            // the list may shrink while iterating
                        }
                        if (loadItem != null) {
                            loadItem.mLoadedListener.onProgress(localPath, downloadedSize, totalSize);
                        }
                    }
                }
            }
        };

        // If DownloadMgr accepts the download, the item joins the group for filename, where
        // onDownload and onProgress find it; otherwise 100 is reported at once.
        if (mDownloadManager.downloadFile(filename, url, isThumbnail, l)) {
            synchronized (mDownloadQueue) {
                if (mDownloadQueue.containsKey(filename)) {
                    ArrayList<LoadItem> array = mDownloadQueue.get(filename);
                    array.add(loadItem);
                } else {
                    ArrayList<LoadItem> array = new ArrayList<LoadItem>(1);
                    array.add(loadItem);
                    mDownloadQueue.put(filename, array);
                }
            }
        } else {
            loadItem.mLoadedListener.onLoad(tag, filename, 100, null);
        }
    }

    /**
     * Takes the whole group out so it is answered only once; returns null when there is no group.
     */
    private ArrayList<LoadItem> removeFromDownloadQueue(String filename) {
        synchronized (mDownloadQueue) {
            ArrayList<LoadItem> array = mDownloadQueue.get(filename);
            mDownloadQueue.remove(filename);

            return array;
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later additions and removals.
     */
    private ArrayList<LoadItem> getFromDownloadQueue(String filename) {
        synchronized (mDownloadQueue) {
            ArrayList<LoadItem> array = mDownloadQueue.get(filename);

            return array;
        }
    }

    /**
     * Set by start() and cleared by stop() after the join; addLoadTask reads it to decide whether
     * to restart.
     */
    private Thread mWorkerThread;

    private void start() {
        if (mWorkerThread == null) {
            // Reset so a restart after stop() does not exit at once.
            mStop = false;

            Thread t = new Thread(new WorkerThread());
            t.setName("net-image-loader");
            mWorkerThread = t;

            t.start();
        }
    }

    ////////////////////////////////////////////////////////////////////////

    public void stop() {
        // Stops DownloadMgr first, then sets mStop under the queue lock and wakes the worker,
        // which exits at its next check. join waits for any loadBitmap still running, so stop()
        // must not be called on the worker thread itself, for example from an onLoad run there.
        // Queued items are kept and run after a restart.
        mDownloadManager.stop();

        synchronized (mQueue) {
            // set the flag
            mStop = true;

            // notify the threads
            mQueue.notifyAll();
        }

        // wait for the threads
        if (mWorkerThread != null) {
            try {
                Thread t = mWorkerThread;
                t.join();
                // If join is interrupted the field stays set, so addLoadTask will not restart the
                // worker.
                mWorkerThread = null;
            } catch (InterruptedException e) {
                // don't care
            }
        }

    }

    private class WorkerThread implements Runnable {
        @Override
        public void run() {
            // Background priority keeps decoding from competing with foreground threads.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // always looping
            while (true) {
                LoadItem loadItem = null;

                synchronized (mQueue) {
                    // mStop is checked under the same lock that wait() uses, so a stop() between
                    // the check and the wait cannot be missed.
                    if (mStop) break;

                    if (mQueue.isEmpty()) {
                        try {
                            mQueue.wait();
                        } catch (InterruptedException e) {
                            // ignore
                            e.printStackTrace();
                        }
                        // After waking, the loop goes back to recheck mStop and emptiness instead
                        // of assuming an item is there.
                        continue;
                    }

                    // get the top item in the stack
                    loadItem = mQueue.remove(mQueue.size() - 1);
                }

                // load the bitmap
                loadBitmap(loadItem);
            }
        }
    }

    /**
     * One request, which serves as a queue entry, as a member of a download group and as its own
     * retry counter; the worker and the download callbacks change retryNum and mLargeFilename.
     */
    private static class LoadItem {
        String mFilename;
        String mUrl;
        OnLoadedListener mLoadedListener;
        String mLargeFilename;
        int mSize;
        int mOutWidth;
        int mOutHeight;
        boolean mCached;
        boolean mIsThumbnail;
        int mType;
        Object mTag;    // tag for the loader, for later cancel
        int retryNum;
        long mFid;

        /**
         * Used by sized and plain requests; cached follows the caller's save flag.
         */
        LoadItem(String filename, String url, int outWidth, int outHeight,
                 int retType, long fid, OnLoadedListener l, boolean cached, Object tag, boolean isThumbnail) {
            mFilename = filename;
            mUrl = url;
            mLoadedListener = l;
            mLargeFilename = null;
            mSize = 0;
            mOutWidth = outWidth;
            mOutHeight = outHeight;
            mCached = cached;
            mIsThumbnail = isThumbnail;
            mType = retType;
            mTag = tag;
            retryNum = 0;
            mFid = fid;
        }

        LoadItem(String filename, String url, String largeFilename,
                 int size, int retType, long fid, OnLoadedListener l, Object tag, boolean isThumbnail) {
            mFilename = filename;
            mUrl = url;
            mLoadedListener = l;
            mLargeFilename = largeFilename;
            mSize = size;
            mOutWidth = 0;
            mOutHeight = 0;
            // Always cached, with sizes 0 so that a local hit is decoded at full size; mSize
            // drives the large-file scaling.
            mCached = true;
            mIsThumbnail = isThumbnail;
            mType = retType;
            mTag = tag;
            retryNum = 0;
            mFid = fid;
        }
    }
}
