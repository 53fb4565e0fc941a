// Stand-in for PictureSelector's full-screen preview: shows the picture at the given position; a tap closes it.
package com.luck.picture.lib;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows only the chosen picture, with no swiping between pictures as PictureSelector's preview
 * allows.
 */
public class PictureExternalPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setImageURI(Uri.parse(PictureSelector.obtainMultipleResult(getIntent())
                .get(getIntent().getIntExtra(PictureSelector.EXTRA_POSITION, 0)).getPath()));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
    }
}
