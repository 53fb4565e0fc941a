/*
 * Adds no fields or methods of its own: the constructor forwards all nine arguments to BaseImage
 * unchanged, so a video entry behaves exactly as that base class does.
 */
package com.health.client.user.mediapicker;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * 媒体库中的一段视频
 */
public class VideoObject extends BaseImage {

    public VideoObject(BaseImageList container, ContentResolver cr, long id, int index, Uri uri,
                       String dataPath, String mimeType, long dateTaken, String title) {
        super(container, cr, id, index, uri, dataPath, mimeType, dateTaken, title);
    }
}
