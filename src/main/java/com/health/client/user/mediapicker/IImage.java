/*
 * Gives read access to one media entry's full-size URI, file path, title, MIME type and capture
 * time.
 */
package com.health.client.user.mediapicker;

import android.net.Uri;

/**
 * 媒体库中的一张图片或一段视频
 */
public interface IImage {
    Uri fullSizeImageUri();

    String getDataPath();

    String getTitle();

    String getMimeType();

    long getDateTaken();
}
