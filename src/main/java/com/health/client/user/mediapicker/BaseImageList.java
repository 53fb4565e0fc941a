/*
 * Cursor-backed media list. Subclasses supply the query, the row parsing and the id column, and
 * this class adds counting, position lookup with a cache, lookup by uri, deletion with requery and
 * cursor lifecycle. The cursor is opened in the constructor and can be closed and reopened later.
 * Reopening clears the position cache, because positions may shift. Most methods synchronize on
 * the list object.
 */
package com.health.client.user.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 基于媒体库游标的图片/视频列表，子类给出查询和每行的解析
 */
public abstract class BaseImageList implements IImageList {

    /**
     * Read only by sortOrder; any value other than SORT_ASCENDING sorts descending.
     */
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    protected ContentResolver mContentResolver;
    protected int mSort;
    protected Uri mBaseUri;
    protected Cursor mCursor;
    protected String mBucketId;
    /** 按位置缓存已解析的记录 */
    private final HashMap<Integer, BaseImage> mCache = new HashMap<Integer, BaseImage>();

    public BaseImageList(ContentResolver resolver, Uri uri, int sort, String bucketId) {
        mContentResolver = resolver;
        mBaseUri = uri;
        mSort = sort;
        mBucketId = bucketId;
        // createCursor runs during this constructor, before subclass field initialisers, so it
        // must not rely on subclass instance fields.
        mCursor = createCursor();
    }

    protected abstract Cursor createCursor();

    protected abstract BaseImage loadImageFromCursor(Cursor cursor);

    protected abstract long getImageId(Cursor cursor);

    /** 某条记录的 uri：基础 uri 已带 id 时原样返回，否则追加 id */
    protected Uri contentUri(long id) {
        String last = mBaseUri.getLastPathSegment();
        // Example: a base ending in /media/42 is returned as is, while a base ending in /media
        // with id 7 becomes /media/7.
        if (last != null && TextUtils.isDigitsOnly(last)) {
            return mBaseUri;
        }
        return ContentUris.withAppendedId(mBaseUri, id);
    }

    /** 先按拍摄时间（为空时用修改时间），再按 id 排序 */
    protected String sortOrder() {
        String ascending = mSort == SORT_ASCENDING ? " ASC" : " DESC";
        // A null or zero datetaken uses date_modified times 1000, converting the store's seconds
        // to milliseconds. Ties are broken by _id in the same direction.
        return "case ifnull(datetaken,0) when 0 then date_modified*1000 else datetaken end"
                + ascending + ", _id" + ascending;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public synchronized int getCount() {
        // A closed cursor counts as empty.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public synchronized IImage getImageAt(int i) {
        BaseImage image = mCache.get(i);
        // An out-of-range position makes moveToPosition return false, and null is returned without
        // caching.
        if (image == null && mCursor != null && mCursor.moveToPosition(i)) {
            image = loadImageFromCursor(mCursor);
            mCache.put(i, image);
        }
        return image;
    }

    @Override
    public synchronized IImage getImageForUri(Uri uri) {
        long matchId;
        try {
            // A uri whose last segment is not a number makes parseId throw, and that case yields
            // null.
            matchId = ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return null;
        }
        // The uri must be exactly what contentUri builds for that id, so a matching id under
        // another base uri is rejected.
        if (mCursor == null || !contentUri(matchId).equals(uri)) {
            return null;
        }
        // Linear scan over the cursor, which stops when moveToPosition fails past the last row.
        for (int i = 0; mCursor.moveToPosition(i); i++) {
            if (getImageId(mCursor) == matchId) {
                return getImageAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean removeImageAt(int i) {
        IImage image = getImageAt(i);
        return image != null && removeImage(image);
    }

    /** 从媒体库删除该记录并重新查询 */
    @Override
    public synchronized boolean removeImage(IImage image) {
        // Only a delete that removed rows triggers a requery. The cache is cleared, so indices
        // stored in earlier records may no longer match.
        if (mContentResolver.delete(image.fullSizeImageUri(), null, null) > 0) {
            closeCursor();
            openCursor();
            return true;
        }
        return false;
    }

    @Override
    public int getImageIndex(IImage image) {
        // The image must be a BaseImage. The index recorded when it was loaded is returned, not
        // its current position after any requery.
        return ((BaseImage) image).mIndex;
    }

    @Override
    public synchronized void close() {
        closeCursor();
        // Unlike closeCursor, this also drops the resolver, so the list is not meant for use
        // afterwards.
        mContentResolver = null;
    }

    @Override
    public synchronized void openCursor() {
        // Only creates a cursor when none is open, so repeated calls do not leak cursors.
        if (mCursor == null) {
            mCursor = createCursor();
        }
    }

    @Override
    public synchronized void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        // Cleared even when no cursor was open, because cached positions belong to the old query.
        mCache.clear();
    }
}
