/*
 * Queries MediaStore for videos whose mime type is one of four accepted kinds, optionally limited
 * to one bucket, and turns each cursor row into a VideoObject. The createCursor, getImageId and
 * loadImageFromCursor overrides supply the rows and their conversion to BaseImageList. whereClause
 * and whereClauseArgs give one shared filter to both the row query and getBucketIds.
 */
package com.health.client.user.mediapicker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

public class VideoList extends BaseImageList {

    /**
     * Column indexes follow the order of VIDEO_PROJECTION, so reordering that array means
     * renumbering these constants.
     */
    private static final int INDEX_DATA_PATH = 1;

    private static final int INDEX_DATE_MODIFIED = 6;

    private static final int INDEX_DATE_TAKEN = 2;

    private static final int INDEX_DURATION = 7;

    private static final int INDEX_ID = 0;

    private static final int INDEX_MIME_TYPE = 5;

    private static final int INDEX_MIMI_THUMB_MAGIC = 4;

    private static final int INDEX_RESOLUTION = 8;

    private static final int INDEX_TITLE = 3;

    private static final String TAG = "BaseImageList";

    /**
     * There is one placeholder per accepted mime type. The bucket variant adds a fifth placeholder
     * for the bucket id.
     */
    private static final String WHERE_CLAUSE = "(mime_type in (?, ?, ?, ?))";

    private static final String WHERE_CLAUSE_WITH_BUCKET_ID = "(mime_type in (?, ?, ?, ?)) AND bucket_id = ?";
    private final static String[] ACCEPTABLE_VIDEO_TYPES = new String[]{
            "video/mp4", "video/3gp", "video/3gpp", "video/3gpp2"};
    private static final String[] VIDEO_PROJECTION = new String[]{"_id", "_data",
            "datetaken", "title", "mini_thumb_magic", "mime_type", "date_modified", "duration", "resolution"};

    @Override
    protected long getImageId(Cursor cursor) {
        return cursor.getLong(INDEX_ID);
    }

    @Override
    protected BaseImage loadImageFromCursor(Cursor cursor) {
        long id = cursor.getLong(INDEX_ID);
        String dataPath = cursor.getString(INDEX_DATA_PATH);
        long dateTaken = cursor.getLong(INDEX_DATE_TAKEN);
        // A zero taken date falls back to date_modified, which is in seconds; multiplying by 1000
        // gives milliseconds, so 1,500 becomes 1,500,000.
        if (dateTaken == 0) {
            dateTaken = cursor.getLong(INDEX_DATE_MODIFIED) * 1000;
        }
        String title = cursor.getString(INDEX_TITLE);
        String mimeType = cursor.getString(INDEX_MIME_TYPE);
        // A null or empty title is replaced by the file path.
        if (title == null || title.length() == 0) {
            title = dataPath;
        }
        long duration = cursor.getLong(INDEX_DURATION);
        String resolution = cursor.getString(INDEX_RESOLUTION);
        return new VideoObject(
                this, mContentResolver, id, cursor.getPosition(),
                contentUri(id), dataPath, mimeType, dateTaken,
                title);
    }

    public VideoList(ContentResolver cr, Uri uri, int sort, String bucketId) {
        super(cr, uri, sort, bucketId);
    }


    @Override
    public HashMap<String, String> getBucketIds() {
        // Maps each bucket id (column 1) to its display name (column 0), using the same filter and
        // sort as the row query; a repeated id overwrites its own entry.
        Uri uri = mBaseUri.buildUpon()
                .appendQueryParameter("distinct", "true")
                .build();
        Cursor cursor = MediaStore.Images.Media.query(mContentResolver, uri,
                new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID},
                whereClause(), whereClauseArgs(), sortOrder());
        try {
            HashMap<String, String> result = new HashMap<String, String>();
            while (cursor.moveToNext()) {
                result.put(cursor.getString(1), cursor.getString(0));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    protected String whereClause() {
        if (mBucketId == null) {
            return WHERE_CLAUSE;
        } else {
            return WHERE_CLAUSE_WITH_BUCKET_ID;
        }
    }

    protected String[] whereClauseArgs() {
        if (mBucketId != null) {
            // With a bucket id the array holds the four mime types in order, then the bucket id
            // last, matching the five placeholders.
            String[] result = new String[ACCEPTABLE_VIDEO_TYPES.length + 1];
            System.arraycopy(
                    ACCEPTABLE_VIDEO_TYPES, 0, result, 0, ACCEPTABLE_VIDEO_TYPES.length);
            result[result.length - 1] = mBucketId;
            return result;
        } else {
            // Without a bucket the shared static array itself is returned.
            return ACCEPTABLE_VIDEO_TYPES;
        }
    }

    @Override
    protected Cursor createCursor() {
        Cursor cursor = null;
        try {
            cursor = MediaStore.Images.Media.query(
                    mContentResolver, mBaseUri, VIDEO_PROJECTION,
                    whereClause(), whereClauseArgs(), sortOrder());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
