/*
 * Keeps decoded bitmaps in two tiers: a strong-reference list ordered from least to most recently
 * used and capped at maxCacheSize bytes, and a Hashtable of soft references that the garbage
 * collector may clear. setBitmap writes to both tiers and evicts the oldest list entries to stay
 * within budget. getBitmap checks the list first, then the soft table, and re-inserts any hit
 * through setBitmap so it moves to the newest end. Public operations lock on imageCacheSoft.
 * maxCacheSize starts at 0, so setMaxCacheSize must run first; otherwise each setBitmap evicts
 * every other list entry.
 */
package com.health.client.common.engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.health.client.common.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * image cache manager
 */
@SuppressLint("NewApi")
public class ImageCacheMgr {

    private static final String TAG = ImageCacheMgr.class.getSimpleName();

    private Hashtable<String, SoftReference<Bitmap>> imageCacheSoft = new Hashtable<String, SoftReference<Bitmap>>();
    private List<CacheItem> imageCacheList = new ArrayList<CacheItem>();
    /**
     * Budget in bytes for the strong list; 0 until setMaxCacheSize sets it.
     */
    private int maxCacheSize = 0;
    /**
     * Sum of getBitmapCacheSize over the list entries; every add and remove adjusts it.
     */
    private int totalCachedSize = 0;

    /**
     * getByteCount does not exist before API 12, so older devices use rowBytes times height. For
     * example, a 100x50 ARGB_8888 bitmap is 400 times 50, or 20000 bytes. A null bitmap counts as
     * 0.
     */
    public int getBitmapCacheSize(Bitmap bitmap) {
        int byteCount = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT < 12) {
                byteCount = bitmap.getRowBytes() * bitmap.getHeight();
            } else {
                byteCount = bitmap.getByteCount();
            }
        }
        return byteCount;
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    /**
     * Each estimate is in MB. Example: a width of 1080 gives 96, a 1500 MB ROM gives 48, and a 256
     * MB heap gives 64. min(96, 48) is 48, then min(64, 48) is 48, so the budget is 48*1024*1024 =
     * 50331648 bytes. If every estimate is 0, the previous value is kept.
     */
    public void setMaxCacheSize(int widthOfScreen) {

        int maxCacheSizeByScreen = getMaxCacheSizeByScreen(widthOfScreen);
        int maxCacheSizeByRom = getMaxCacheSizeByRom();
        int maxCacheSizeByRuntime = getMaxCacheSizeByRuntime();
        int defaultMaxCacheSize = 0;

        //take the smaller of the screen and ROM limits
        if(maxCacheSizeByScreen > 0 && maxCacheSizeByRom > 0) {
            defaultMaxCacheSize = Math.min(maxCacheSizeByScreen, maxCacheSizeByRom);
        } else if (maxCacheSizeByScreen > 0) {
            defaultMaxCacheSize = maxCacheSizeByScreen;
        } else if (maxCacheSizeByRom > 0) {
            defaultMaxCacheSize = maxCacheSizeByScreen;
        }

        //get the final maxCacheSize and make failsafe
        if(defaultMaxCacheSize > 0 && maxCacheSizeByRuntime > 0) {
            maxCacheSize = Math.min(maxCacheSizeByRuntime, defaultMaxCacheSize) * 1024 * 1024;
        } else if (defaultMaxCacheSize > 0) {
            maxCacheSize = defaultMaxCacheSize * 1024 * 1024;
        } else if (maxCacheSizeByRuntime > 0) {
            maxCacheSize = maxCacheSizeByRuntime * 1024 * 1024;
        }
    }

    /**
     * Widths below 320 fall through to the 4 MB default, so this never returns 0.
     */
    private int getMaxCacheSizeByScreen(int widthOfScreen) {
        int maxCacheSizeByScreen = 4;
        if (widthOfScreen >= 1080) {
            maxCacheSizeByScreen = 96;
        } else if (widthOfScreen >= 720 && widthOfScreen < 1080) {
            maxCacheSizeByScreen = 48;
        } else if (widthOfScreen >= 480 && widthOfScreen < 720) {
            maxCacheSizeByScreen = 16;
        } else if (widthOfScreen >= 320 && widthOfScreen < 480) {
            maxCacheSizeByScreen = 8;
        }
        return maxCacheSizeByScreen;
    }

    /**
     * Returns 0 when the reported ROM size rounds down to under 1 MB; setMaxCacheSize reads 0 as
     * no ROM limit.
     */
    private int getMaxCacheSizeByRom() {
        int maxCacheSizeByRom = 0;
        long romTotalSize = Utils.getRomTotalSize()/(1024L * 1024L);
        if (romTotalSize > 0L) {
            if (romTotalSize >= 2048)  {
                maxCacheSizeByRom = 96;
            } else if (romTotalSize >= 1024 && romTotalSize < 2048) {
                maxCacheSizeByRom = 48;
            } else if (romTotalSize >= 512 && romTotalSize < 1024) {
                maxCacheSizeByRom = 16;
            } else if (romTotalSize >= 256 && romTotalSize < 512) {
                maxCacheSizeByRom = 4;
            } else {
                maxCacheSizeByRom = 2;
            }
        }
        return maxCacheSizeByRom;
    }

    /**
     * A quarter of the heap limit in MB; for example, a 256 MB maxMemory gives 64.
     */
    private int getMaxCacheSizeByRuntime() {
        return (int)(Runtime.getRuntime().maxMemory() / 1024 / 1024 / 4);
    }

    /**
     * Drops the oldest list entries until at least half of totalCachedSize is freed. Example: 10
     * MB held as 3, 3 and 4 MB removes two items, leaving 4 MB. Soft-table entries stay, so those
     * bitmaps can still be returned until the collector clears them.
     */
    public void releaseHalfCache() {
        synchronized (imageCacheSoft) {
            int needReleaseCache = totalCachedSize / 2;
            while (needReleaseCache > 0 && imageCacheList != null && imageCacheList.size() != 0) {
                CacheItem cached = imageCacheList.remove(0);
                if (cached != null) {
                    int bitmapSize = getBitmapCacheSize(cached.getBitmap());
                    totalCachedSize -= bitmapSize;
                    needReleaseCache -= bitmapSize;
                }
            }
        }
    }

    public Bitmap getBitmap(String key) {
        synchronized (imageCacheSoft) {
            Bitmap bitmapResult = getFromImageCacheList(key);
            if (bitmapResult == null) {
                SoftReference<Bitmap> readySoft = imageCacheSoft.get(key);
                if (readySoft != null) {
                    bitmapResult = readySoft.get();
                }
            }

            // Re-inserting moves the hit to the list's newest end and refreshes its soft
            // reference.
            if (bitmapResult != null) {
                setBitmap(key, bitmapResult);
            }
            return bitmapResult;
        }
    }

    /**
     * Linear scan under the caller's lock; any exception is swallowed and reported as a miss
     * (null).
     */
    private Bitmap getFromImageCacheList(String key) {
        try {
            Iterator<CacheItem> iterator = imageCacheList.iterator();
            while(iterator.hasNext()) {
                CacheItem cacheItem = iterator.next();
                if (cacheItem != null && !TextUtils.isEmpty(cacheItem.getKey()) && cacheItem.getKey().equals(key)) {
                    return cacheItem.getBitmap();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Scans from the end, removes the first matching entry and subtracts its size. This keeps one
     * list entry per key so totalCachedSize is not counted twice.
     */
    private void removeImageCache(String key) {
        try {
            int listSize = imageCacheList.size();
            if (imageCacheList != null && listSize != 0) {
                for (int i = (listSize - 1); i >= 0; --i) {
                    CacheItem cacheItem = imageCacheList.get(i);
                    if (cacheItem != null && !TextUtils.isEmpty(cacheItem.getKey()) && cacheItem.getKey().equals(key)) {
                        imageCacheList.remove(i);
                        totalCachedSize -= getBitmapCacheSize(cacheItem.getBitmap());
                        break;
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    public void setBitmap(String key, Bitmap bitmap) {
        synchronized (imageCacheSoft) {
            imageCacheSoft.put(key, new SoftReference<Bitmap>(bitmap));
            // remove old cache firstly
            removeImageCache(key);
            // check cache
            int needReleaseCache = totalCachedSize + getBitmapCacheSize(bitmap) - maxCacheSize;
            while (needReleaseCache > 0 && imageCacheList.size() != 0) {
                try {
                    CacheItem cacheItem = imageCacheList.remove(0);
                    if (cacheItem != null) {
                        int bitmapSize = getBitmapCacheSize(cacheItem.getBitmap());
                        totalCachedSize -= bitmapSize;
                        needReleaseCache -= bitmapSize;
                    }
                } catch (Exception e) {
                }
            }
            // add new cache
            CacheItem cacheItem = new CacheItem();
            cacheItem.setBitmap(bitmap);
            cacheItem.setKey(key);
            imageCacheList.add(cacheItem);
            totalCachedSize += getBitmapCacheSize(bitmap);
        }
    }

    /**
     * Recycles every bitmap still softly reachable, so any caller still holding one of them must
     * not draw it afterwards; both tiers are emptied and the size reset.
     */
    public void destroyCache() {
        synchronized (imageCacheSoft) {
            ArrayList<SoftReference<Bitmap>> arrayList = new ArrayList<SoftReference<Bitmap>>(imageCacheSoft.values());
            imageCacheSoft.clear();
            Iterator<SoftReference<Bitmap>> iterator = arrayList.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    SoftReference<Bitmap> softReferenceBmp = iterator.next();
                    if (softReferenceBmp != null && softReferenceBmp.get() != null && !softReferenceBmp.get().isRecycled()) {
                        softReferenceBmp.get().recycle();
                    }
                }
            }
            imageCacheList.clear();
            totalCachedSize = 0;
        }
    }

    /**
     * Rebuilds the soft table with only the entries whose bitmaps are still alive; the strong list
     * is not touched. System.gc runs after the lock is released and is only a hint to the runtime.
     */
    public void clearEmptyCache() {
        Hashtable<String, SoftReference<Bitmap>> table = new Hashtable<String, SoftReference<Bitmap>>();
        synchronized (imageCacheSoft) {
            Set<Map.Entry<String, SoftReference<Bitmap>>> set = imageCacheSoft.entrySet();
            if (set != null) {
                Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = set.iterator();
                if (iter != null) {
                    while (iter.hasNext()) {
                        Map.Entry<String, SoftReference<Bitmap>> entry = iter.next();
                        if (entry != null) {
                            String key = entry.getKey();
                            SoftReference<Bitmap> value = entry.getValue();
                            if (value != null && value.get() != null) {
                                table.put(key, value);
                            }
                        }
                    }
                }
            }
            imageCacheSoft = table;
        }

        System.gc();
    }

    /**
     * Key and bitmap pair held strongly in imageCacheList; the key is matched with equals.
     */
    private class CacheItem {
        private Bitmap bitmap;
        private String key;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
