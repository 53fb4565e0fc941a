// Stand-in for PictureSelector's picker screen: answers at once with the files a test queued
// (PictureSelector.queueResult), at most maxSelectNum of them; none queued means the user backed out.
// Compression is not done: a file's compressed path is the file itself.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PictureSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<LocalMedia> picked = PictureSelector.takeQueued();
        if (picked == null) {
            setResult(RESULT_CANCELED);
        } else {
            int max = getIntent().getIntExtra(PictureSelectionModel.EXTRA_MAX_SELECT_NUM, picked.size());
            picked = picked.subList(0, Math.min(max, picked.size()));
            if (getIntent().getBooleanExtra(PictureSelectionModel.EXTRA_COMPRESS, false)) {
                for (LocalMedia media : picked) {
                    if (media.getCompressPath() == null) {
                        media.setCompressPath(media.getPath());
                    }
                }
            }
            setResult(RESULT_OK, PictureSelector.putIntentResult(new Intent(), picked));
        }
        finish();
    }
}
