/*
 * Values of one media-store row, kept with the owning list and resolver. The constructor stores
 * each value, and the accessors return them unchanged. Equality and hashing use only the uri, so
 * rows loaded at different positions for the same uri compare equal.
 */
package com.health.client.user.mediapicker;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * 从媒体库游标读出的一条记录
 */
public abstract class BaseImage implements IImage {
    /**
     * Back-reference to the list that loaded this row.
     */
    protected BaseImageList mContainer;
    protected ContentResolver mContentResolver;
    protected long mId;
    /** 在所属列表中的位置 */
    protected final int mIndex;
    protected Uri mUri;
    protected String mDataPath;
    protected String mMimeType;
    protected long mDateTaken;
    protected String mTitle;

    protected BaseImage(BaseImageList container, ContentResolver cr, long id, int index, Uri uri,
                        String dataPath, String mimeType, long dateTaken, String title) {
        mContainer = container;
        mContentResolver = cr;
        mId = id;
        mIndex = index;
        mUri = uri;
        mDataPath = dataPath;
        mMimeType = mimeType;
        mDateTaken = dateTaken;
        mTitle = title;
    }

    @Override
    public Uri fullSizeImageUri() {
        return mUri;
    }

    @Override
    public String getDataPath() {
        return mDataPath;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public long getDateTaken() {
        return mDateTaken;
    }

    @Override
    public boolean equals(Object other) {
        // mUri must be non-null, or equals and hashCode throw. The row index is ignored in the
        // comparison.
        return other instanceof BaseImage && mUri.equals(((BaseImage) other).mUri);
    }

    @Override
    public int hashCode() {
        return mUri.hashCode();
    }
}
