/*
 * Lets subclasses pick an avatar. A two-item dialog leads either to the camera, after a CAMERA
 * permission check, or to a gallery picker, and either image then goes to the crop screen.
 * onActivityResult chains the steps by request code: a capture or gallery pick leads to cropping,
 * and a finished crop leads to the takeAvatarDone hook. The camera photo and the cropped avatar
 * live at two fixed files in the capture temp folder, and their paths survive recreation through
 * the saved state. Subclasses start the flow with showAvavarSelectionDlg and override
 * takeAvatarDone to use mAvatarFile.
 */
package com.health.client.user.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;

import com.health.client.common.BaseActivity;
import com.health.client.common.view.BaseDialog;
import com.health.client.user.R;
import com.health.client.user.engine.Config;
import com.health.client.user.mediapicker.CropImage;
import com.health.client.user.utils.Constant;

import java.io.File;

public class AddPhotoBaseActivity extends BaseActivity {

    /**
     * Dialog labels built in onCreate; the click handler matches on their text, not their
     * position.
     */
    private String[] mDlgItems = null;
    private static final int TAKE_PHOTO_FOR_AVATAR = 4001;
    private static final int TAKE_CAPTURE_FOR_AVATAR = 4002;
    private static final int CROP_CAPTURE_FOR_AVATAR = 4003;

    /**
     * Absolute path where the camera writes its photo, which is then used as the crop source.
     */
    protected String mCaptureFile;
    /**
     * Absolute path where the crop screen writes the final 640x640 avatar.
     */
    protected String mAvatarFile;
    /**
     * Default display width in pixels, captured at creation for subclasses.
     */
    protected int mScreenWidth;

    protected int mUploadAvatarId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        mScreenWidth = display.getWidth();
        // After recreation, the saved paths are kept so a pending camera or crop result is found
        // again. A fresh start deletes leftover files so that existAvatar only sees an avatar made
        // in this session.
        if (savedInstanceState != null) {
            mCaptureFile = savedInstanceState.getString("capture_file");
            mAvatarFile = savedInstanceState.getString("avatar_file");
        } else {
            File tmpCaptureFile = new File(Config.getCaptureTempPath(), "capture.jpg");
            if (tmpCaptureFile.exists()) {
                tmpCaptureFile.delete();
            }
            mCaptureFile = tmpCaptureFile.getAbsolutePath();
            
            File tmpAvatarFile = new File(Config.getCaptureTempPath(), "avatar.jpg");
            if (tmpAvatarFile.exists()) {
                tmpAvatarFile.delete();
            }
            mAvatarFile = tmpAvatarFile.getAbsolutePath();
        }
        mDlgItems = new String[] {getString(R.string.str_add_photo_dialog_take),
                getString(R.string.str_add_photo_dialog_choose)};
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so the paths outlive recreation while the camera or crop screen is in front.
        outState.putString("capture_file", mCaptureFile);
        outState.putString("avatar_file", mAvatarFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK at any step is ignored, and the chain stops there.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_FOR_AVATAR:
                    try {
                        // A gallery pick returns its URI in the result intent; any exception here,
                        // such as a null intent, silently drops the pick.
                        cropAvatar(data.getData());
                    } catch (Exception e) {
                    }
                    break;
                case TAKE_CAPTURE_FOR_AVATAR:
                    // The camera was told to write to mCaptureFile, so that path is read instead
                    // of the result intent.
                    cropAvatar(Uri.fromFile(new File(mCaptureFile)));
                    break;
                case CROP_CAPTURE_FOR_AVATAR:
                    takeAvatarDone();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true only when a path is set and a file exists at it.
     */
    protected boolean existAvatar() {
        boolean isExist = false;
        if (mAvatarFile != null) {
            File file = new File(mAvatarFile);
            isExist = file.exists();
        }
        return isExist;
    }

    protected void takeAvatarFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCaptureFile)));
        try {
            // If no camera app exists, a tip is shown; a SecurityException is swallowed and
            // nothing happens.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.capture_photo)),
                    TAKE_CAPTURE_FOR_AVATAR);
        } catch (ActivityNotFoundException e) {
            Constant.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
        }
    }

    protected void takeAvatarFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_photo)),
                    TAKE_PHOTO_FOR_AVATAR);
        } catch (ActivityNotFoundException e) {
            Constant.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
        }
    }

    /**
     * Requests a 1:1 crop scaled to 640x640 and written to mAvatarFile; its result comes back as
     * CROP_CAPTURE_FOR_AVATAR.
     */
    private void cropAvatar(Uri uri) {
        Intent intent = new Intent(this, CropImage.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //压缩
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mAvatarFile)));
        intent.putExtra("hideGestureAndAd", true);
        try {
            startActivityForResult(intent, CROP_CAPTURE_FOR_AVATAR);
        } catch (ActivityNotFoundException e) {
            Constant.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
        }
    }

    /**
     * Called after a successful crop; subclasses override it to read mAvatarFile.
     */
    protected void takeAvatarDone() {
        // do nothing
    }

    protected void showAvavarSelectionDlg() {

        BaseDialog
                .showListDialog(this,
                        getResources().getString(R.string.str_please_select_operation), mDlgItems,
                        true, new BaseDialog.OnDlgListItemClickListener() {
                            @Override
                            public void onListItemClick(int which) {
                                // The which < length check keeps an out-of-range index from
                                // reading past mDlgItems.
                                if (which < mDlgItems.length
                                        && getResources().getString(
                                                R.string.str_add_photo_dialog_take).equals(
                                                mDlgItems[which])) {
                                    checkPermissions();
                                } else if (which < mDlgItems.length
                                        && getResources().getString(
                                                R.string.str_add_photo_dialog_choose).equals(
                                                mDlgItems[which])) {
                                    takeAvatarFromGallery();
                                }
                            }
                        });
    }
    
    /**
     * Camera capture needs CAMERA at runtime; if it is missing, the flow continues in
     * onRequestPermissionsResult once the user answers.
     */
    private void checkPermissions(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    0X66);
        } else {
            takeAvatarFromCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 0X66 is the code checkPermissions uses; a denied or empty result does nothing, so
            // the user has to choose the camera again.
            case 0X66: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeAvatarFromCamera();
                }
                break;
            }
        }
    }
}
