/*
 * Activity without a layout that does all its work in onCreate and finishes at once. It reads the
 * source and output uris and the crop extras from the intent. It decodes the source, sampled down
 * toward the requested size, and cuts the largest centred region of the requested ratio. That
 * region is scaled onto a new bitmap and written as JPEG at quality 90. IOException or
 * SecurityException anywhere gives RESULT_CANCELED; other exceptions propagate.
 */
package com.health.client.user.mediapicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片：取源图中央按 aspectX:aspectY 的最大区域，缩放到 outputX x outputY，
 * 存为 JPEG 到 MediaStore.EXTRA_OUTPUT，成功时 RESULT_OK（data 为输出 uri）
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Aspect extras default to 1:1, and non-positive values mean the decoded image's own
        // ratio. Output sizes default to 0, meaning the crop size.
        int aspectX = intent.getIntExtra("aspectX", 1);
        int aspectY = intent.getIntExtra("aspectY", 1);
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        try {
            if (source == null || output == null) {
                throw new IOException("missing source or output uri");
            }
            crop(source, output, aspectX, aspectY, outputX, outputY);
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException | SecurityException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri source, Uri output, int aspectX, int aspectY, int outputX, int outputY)
            throws IOException {
        // 先读尺寸，按输出大小抽样解码，避免大图占满内存
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; no bitmap is
        // returned.
        decode(source, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("cannot decode " + source);
        }
        int need = Math.max(outputX, outputY);
        options.inSampleSize = 1;
        // Doubles the sample size while the shorter side stays at least the needed size. Example:
        // 4000x3000 with a 500x500 output gives 3000/2 = 1500 and 3000/4 = 750, then 3000/8 = 375
        // < 500, so the size is 4 and the decode is 1000x750. No output size means no sampling.
        while (need > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= need) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap src = decode(source, options);
        if (src == null) {
            throw new IOException("cannot decode " + source);
        }

        // 中央裁剪区域
        int w = src.getWidth();
        int h = src.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            aspectX = w;
            aspectY = h;
        }
        int cropW = w;
        // The product is done in long to avoid int overflow. Example: 1000x750 at 1:1 gives cropH
        // 1000 > 750, so cropH becomes 750 and cropW 750.
        int cropH = (int) ((long) w * aspectY / aspectX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * aspectX / aspectY);
        }
        // Centres the region. For the example above it spans x 125 to 875 and y 0 to 750.
        Rect from = new Rect((w - cropW) / 2, (h - cropH) / 2, (w - cropW) / 2 + cropW, (h - cropH) / 2 + cropH);
        int outW = outputX > 0 ? outputX : cropW;
        // Each output side falls back to the crop size on its own, so giving only outputX can
        // change the ratio.
        int outH = outputY > 0 ? outputY : cropH;
        Bitmap dst = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        // drawBitmap scales the source region to the whole destination, and the filter flag
        // smooths the scaling.
        new Canvas(dst).drawBitmap(src, from, new Rect(0, 0, outW, outH), new Paint(Paint.FILTER_BITMAP_FLAG));
        // The source is freed before writing, so only the output bitmap is held during
        // compression.
        src.recycle();

        // file uris are written directly to their path, and any other scheme goes through the
        // content resolver.
        OutputStream out = ContentResolver.SCHEME_FILE.equals(output.getScheme())
                ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
        if (out == null) {
            throw new IOException("cannot write " + output);
        }
        try {
            dst.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // Runs even if compress throws, so the stream is closed and the bitmap freed either
            // way.
            out.close();
            dst.recycle();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        // Each call opens a new stream, because the bounds pass has already consumed the first
        // one.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
