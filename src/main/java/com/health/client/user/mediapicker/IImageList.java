/*
 * Declares how the picker reaches a media list: lookup by position or Uri, removal, counting,
 * cursor open and close, and bucket ids.
 */
package com.health.client.user.mediapicker;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
    boolean isEmpty();

    IImage getImageAt(int i);

    IImage getImageForUri(Uri uri);

    boolean removeImageAt(int i);

    boolean removeImage(IImage iimage);

    int getImageIndex(IImage iimage);

    int getCount();

    void close();

    void openCursor();

    void closeCursor();

    HashMap<String, String> getBucketIds();
}
