// Stand-in for PictureSelector's entry point (the on-device gallery picker). The picker screen
// (PictureSelectorActivity) returns the files a test queued with queueResult; with none queued the user backs out.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class PictureSelector {

    static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    static final String EXTRA_POSITION = "position";

    private static final Deque<List<LocalMedia>> sQueued = new ArrayDeque<List<LocalMedia>>();

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * mimeType is ignored here; the real picker uses it to choose which kinds of media it lists.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity);
    }

    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        mActivity.startActivity(putIntentResult(new Intent(mActivity, PictureExternalPreviewActivity.class), medias)
                .putExtra(EXTRA_POSITION, position));
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        @SuppressWarnings("unchecked")
        List<LocalMedia> result = data == null ? null : (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT_SELECTION);
        return result != null ? result : new ArrayList<LocalMedia>();
    }

    static Intent putIntentResult(Intent intent, List<LocalMedia> medias) {
        return intent.putExtra(EXTRA_RESULT_SELECTION, new ArrayList<LocalMedia>(medias));
    }

    /** Test hook: the user picks these files in the next picker screen that opens. */
    public static synchronized void queueResult(List<LocalMedia> medias) {
        sQueued.add(new ArrayList<LocalMedia>(medias));
    }

    static synchronized List<LocalMedia> takeQueued() {
        return sQueued.poll();
    }
}
