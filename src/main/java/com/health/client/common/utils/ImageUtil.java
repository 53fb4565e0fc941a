/*
 * Builds the intents that let a web page pick a gallery image or take a photo, then turns the
 * activity result back into a file path. For a capture, the output file URI is stored in the
 * request intent itself. retrievePath therefore needs that same request intent, not only the
 * returned data, to find the photo.
 */
package com.health.client.common.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.health.client.common.engine.BaseConfig;

import java.io.File;

/**
 * 网页上传图片：选图、拍照及取得图片路径
 */
public class ImageUtil {

    /**
     * 拍照图片的保存目录
     */
    public static String getDirPath() {
        return new File(BaseConfig.CACHE_DIR, "photo").getPath();
    }

    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 拍原图，保存到getDirPath()下的新文件
     */
    public static Intent takeBigPicture() {
        File dir = new File(getDirPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * @param sourceIntent choosePicture()或takeBigPicture()返回的Intent
     * @param data onActivityResult带回的数据
     * @return 图片文件路径，取不到时为null
     */
    public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
        // A camera request is answered from the EXTRA_OUTPUT URI that takeBigPicture put on the
        // request, not from the returned data.
        if (sourceIntent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(sourceIntent.getAction())) {
            Uri output = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            return output == null ? null : output.getPath();
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path; only other schemes go through the media store query
        // below.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Asks the media store for the DATA column; a null or empty cursor leaves the path null.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
