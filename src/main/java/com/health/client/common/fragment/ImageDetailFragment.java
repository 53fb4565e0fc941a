/*
 * Shows one full-size image page, either loaded asynchronously by URL through the shared Universal
 * Image Loader instance or decoded at once from a Base64 string. Callers build it with
 * newInstance, so both inputs travel in the arguments Bundle, which the framework restores when it
 * recreates the fragment. onCreateView reads them back and picks a branch, managing the progress
 * spinner for each case.
 */
package com.health.client.common.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.health.client.common.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 大图浏览的一页: 图片url(异步加载) 或 Base64编码的图片数据
 */
public class ImageDetailFragment extends Fragment {

    private static final String ARG_IMAGE = "image";
    private static final String ARG_IS_DATA = "is_data";

    /**
     * Use this rather than the constructor, because values stored as arguments survive fragment
     * recreation. isData true means image holds Base64 data; false means it is a URI for the
     * loader.
     */
    public static ImageDetailFragment newInstance(String image, boolean isData) {
        ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, image);
        args.putBoolean(ARG_IS_DATA, isData);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.iv_image_detail);
        final ProgressBar progress = (ProgressBar) v.findViewById(R.id.pb_image_detail);
        String image = getArguments().getString(ARG_IMAGE);
        if (getArguments().getBoolean(ARG_IS_DATA)) {
            // Decoding happens synchronously right here, so the spinner is hidden before any work
            // starts.
            progress.setVisibility(View.GONE);
            try {
                // Malformed Base64 throws IllegalArgumentException, which is only logged and
                // leaves the view empty. Bytes that are not a decodable image make decodeByteArray
                // return null, which also leaves the view empty.
                byte[] bytes = Base64.decode(image, Base64.DEFAULT);
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // The spinner stays visible while loading and is hidden on either the success or the
            // failure callback.
            ImageLoader.getInstance().displayImage(image, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progress.setVisibility(View.GONE);
                }
            });
        }
        return v;
    }
}
