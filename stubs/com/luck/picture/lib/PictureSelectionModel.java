// Stand-in for PictureSelector's PictureSelectionModel: the picker's options, chained as the callers do. Display
// options (theme, columns, camera, animation, thumbnail size) and the preselection do not change what a test picks;
// the most files and whether to compress go to the picker screen.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Keeps only the maximum count (9 by default) and the compress flag, and passes them as extras
 * when forResult starts the picker; every other option is accepted and ignored, unlike
 * PictureSelector, which applies them to its picker.
 */
public class PictureSelectionModel {

    static final String EXTRA_MAX_SELECT_NUM = "max_select_num";
    static final String EXTRA_COMPRESS = "compress";

    private final Activity mActivity;
    private int mMaxSelectNum = 9;
    private boolean mCompress;

    PictureSelectionModel(Activity activity) {
        mActivity = activity;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mMaxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel compressGrade(int compressGrade) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        mCompress = compress;
        return this;
    }

    public PictureSelectionModel compressMode(int compressMode) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        return this;
    }

    public PictureSelectionModel compressMaxKB(int kb) {
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(new Intent(mActivity, PictureSelectorActivity.class)
                .putExtra(EXTRA_MAX_SELECT_NUM, mMaxSelectNum)
                .putExtra(EXTRA_COMPRESS, mCompress), requestCode);
    }
}
