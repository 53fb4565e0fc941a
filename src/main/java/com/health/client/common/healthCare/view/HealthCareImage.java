/*
 * Image cell for a health-care item. setInfo stamps a display size on each of the item's file
 * entries, and setThumb shows a loaded bitmap or a flat colour when there is none. The display
 * size comes from the device width read once in the constructor.
 */
package com.health.client.common.healthCare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.health.client.common.R;
import com.health.client.common.item.FileItem;
import com.health.client.common.item.HealthCareItem;
import com.health.client.common.utils.Utils;

import java.util.List;

public class HealthCareImage extends RelativeLayout {

    /**
     * Width-to-height divisor: a 1080-pixel-wide screen gives display sizes of 1080 x 540.
     */
    private static final float RADIO = 2.0f;
    private ImageView mIvImage;
    private int mScreenHeight;
    private int mScreenWidth;

    public HealthCareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = Utils.getDeviceResolution(context)[0];
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvImage = (ImageView) findViewById(R.id.iv_image);

    }

    public void setInfo(HealthCareItem info) {
        if (info != null){
            int width = mScreenWidth;
            // The cast truncates, e.g. a width of 1081 gives 540.5 and then a height of 540.
            int height = (int) (mScreenWidth/RADIO);
            List<FileItem> items = info.getAllFileItems();
            if (items != null && !items.isEmpty()){
                // Null entries are skipped; the item's file entries are changed in place and
                // nothing is drawn here.
                for (FileItem item : items) {
                    if (item != null){
                        item.displayWidth = width;
                        item.displayHeight = height;
                    }
                }
            }
        }
    }
    public void setThumb(Bitmap bitmap){
        if (bitmap != null){
            mIvImage.setImageBitmap(bitmap);
        }else{
            // A null bitmap replaces any previous image with a solid colour, so a reused view does
            // not keep another item's picture.
            mIvImage.setImageDrawable(new ColorDrawable(0xfff8f8f8));
        }
    }
}
