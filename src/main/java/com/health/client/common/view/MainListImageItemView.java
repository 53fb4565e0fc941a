/*
 * A LinearLayout inflated from XML that shows one record's description and a grid of its images;
 * onFinishInflate looks up the child views by ID. setInfo takes the first Record in the item's
 * RecordSet, splits its image URL string into urlList, and attaches a fresh five-column grid whose
 * Adapter reads urlList directly, so that list is state shared by both. Depending on isClick,
 * tapping either opens ImagePagerActivity on the tapped image or reports the whole item to
 * OnPickerClickListener. A posted runnable then sets the text's line limit and the more marker
 * once the text has been laid out.
 */
package com.health.client.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.ImagePagerActivity;
import com.health.client.common.R;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.ViewUtil;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.util.ArrayList;

public class MainListImageItemView extends LinearLayout {
    Context mContext;
    protected RelativeLayout content;
    protected RecyclerView mRecyclerView;
    public TextView mTvReportDesc;
    private Adapter mAdapter;

    /**
     * Thumbnail size in dp, converted to pixels when each view holder is created.
     */
    private int height = 60;
    private int width = 60;
    private View mMoreData;
    private boolean showMoreDiv = false;
    /**
     * Set when single-line mode cut the image list; only that path assigns it, so once true it
     * stays true for this view.
     */
    private boolean imageMore = false;

    /**
     * Also the column count of the image grid.
     */
    public static final int IMG_MAX_COUNT = 5;

    private OnPickerClickListener mOnPickerClickListener;

    /**
     * Y of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private float motionEventY = 0.0f;
    /**
     * Filled by setInfo, read by the Adapter and passed whole to ImagePagerActivity.
     */
    ArrayList<String> urlList = new ArrayList<String>();

    public MainListImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setOnPickerClickListener(OnPickerClickListener onPickerclickListener) {
        this.mOnPickerClickListener = onPickerclickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = (RelativeLayout) findViewById(R.id.content);
        mRecyclerView = (RecyclerView) findViewById(R.id.image_recycle_view);
        mTvReportDesc = (TextView) findViewById(R.id.tv_report_text);
        mMoreData = findViewById(R.id.more_data);
        // Stores the default 60 by 60 dp; setImageWH(int, int) only affects holders created after
        // it runs.
        setImageWH(60,60);
    }

    /**
     * item.mRecordSet must hold at least one record, since only the first one is read; isSingLine
     * caps the images at IMG_MAX_COUNT and the text at two lines.
     */
    public void setInfo(final RecordDataItem item, final boolean isClick, final boolean isSingLine) {
        if (item != null) {
            RecordSet recordSet = item.mRecordSet;
            Record mRecord = (Record) recordSet.getList().get(0);
            // Cleared first so a reused view does not keep the previous record's images.
            urlList.clear();
            String descr = mRecord.getDescr();
            if (!TextUtils.isEmpty(descr)) {
                mTvReportDesc.setText(descr);
            } else {
                mTvReportDesc.setText("");
            }

            String imageUrl = mRecord.getImageUrl();
            mRecord.getThumbnailUrl();
            if(!TextUtils.isEmpty(imageUrl)) {
                // URLs are joined by the literal separator <![HM]>, escaped here for the regex;
                // "a.jpg<![HM]>b.jpg" gives two entries.
                String[] allUrl = imageUrl.split("<!\\[HM\\]>");
                int allUrlLeng = allUrl.length;
                // With 7 URLs in single-line mode only the first 5 are used and imageMore is set;
                // exactly 5 also sets it, since the test is >=.
                if(isSingLine && allUrlLeng >= IMG_MAX_COUNT) {
                    allUrlLeng = IMG_MAX_COUNT;
                    imageMore = true;
                }
                for (int i=0;i<allUrlLeng;i++){
                    // Empty pieces are skipped but still count toward the cap, so urlList can end
                    // up shorter than allUrlLeng.
                    if (!allUrl[i].equals(null) && !allUrl[i].equals("")) {
                        urlList.add(allUrl[i]);
                    }
                }
                mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, IMG_MAX_COUNT));
                mAdapter = new Adapter();
                mRecyclerView.setAdapter(mAdapter);
                if(!isClick) {
                    // Returns false so the RecyclerView still scrolls. A tap counts only when the
                    // up Y equals the down Y exactly; a drag of even one pixel reports nothing.
                    mRecyclerView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if(motionEvent.getAction()==MotionEvent.ACTION_UP && motionEventY==motionEvent.getY()){
                                if(mOnPickerClickListener!=null){
                                    mOnPickerClickListener.onPickerClicked(item);
                                }
                            }
                            if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                                motionEventY = motionEvent.getY();
                            }
                            return false;
                        }
                    });
                } else {
                    // Puts the tapped position and the whole urlList in the intent as image_index
                    // and image_urls.
                    mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if(isClick) {
                                Intent intent = new Intent(view.getContext(), ImagePagerActivity.class);
                                intent.putExtra("image_index", position);
                                intent.putExtra("image_urls", urlList);
                                view.getContext().startActivity(intent);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    });
                }
            } else if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // Posted so it runs after layout; getLineCount gives 0 before the text has a layout.
            mTvReportDesc.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = mTvReportDesc.getLineCount();
                    // The more marker appears only in single-line mode when the text runs past two
                    // lines and no images were cut; e.g. 4 lines with 3 images shows it, 4 lines
                    // with 6 images hides it.
                    if(lineCount > 2 && imageMore == false && isSingLine) {
                        showMoreDiv = true;
                    } else {
                        showMoreDiv = false;
                    }
                    if(isSingLine) {
                        mTvReportDesc.setMaxLines(2);
                        mTvReportDesc.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        mTvReportDesc.setMaxLines(99);
                        mTvReportDesc.setEllipsize(null);
                    }
                    if(showMoreDiv) {
                        if (mMoreData != null) {
                            mMoreData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(mMoreData != null) {
                            mMoreData.setVisibility(View.GONE);
                        }
                    }
                    Log.e("--------lineCount",""+lineCount);
                }
            });
        } 
    }

    /**
     * Converts the stored dp size to pixels through ViewUtil.dip2px.
     */
    protected void setImageWH(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = ViewUtil.dip2px(mContext, height);
        lp.width = ViewUtil.dip2px(mContext, width);
        view.setLayoutParams(lp);
    }

    /**
     * Takes height first, then width, and only stores them.
     */
    protected void setImageWH(int h, int w) {
        height = h;
        width = w;
    }
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
    class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder>  {
        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
        {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.image_browse_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            String imageUrl = urlList.get(position);
            if(!TextUtils.isEmpty(imageUrl)) {
                try{
                // URLs without BaseConstant.OSS_URL_HEAD are read as local file paths and decoded
                // at full size on the UI thread; others go to ImageLoader with memory and disk
                // caching. Any exception, such as a missing file, is caught and leaves the view
                // unchanged.
                if(!imageUrl.contains(BaseConstant.OSS_URL_HEAD)){ //本地图片
                    FileInputStream fis = new FileInputStream(imageUrl);
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                    holder.mIvThumb.setImageBitmap(bitmap);
                }else{  //网络图片
                    // RGB_565 uses two bytes per pixel instead of four; ic_photo shows while
                    // loading and when loading fails.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.ic_photo)
                            .showImageOnFail(R.mipmap.ic_photo)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    ImageLoader.getInstance().displayImage(imageUrl, holder.mIvThumb, options);
                }
            } catch (Exception ex){}
            }
            // Without a listener the item gets no click handler, which is the case in picker mode.
            if(mOnItemClickLitener!=null)
            {
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads the position at click time instead of the bound position, so it
                        // stays right if items have moved.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return urlList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            ImageView mIvThumb;
            /**
             * Sizes the thumbnail once, when the holder is created, using the current height and
             * width.
             */
            public MyViewHolder(View view) {
                super(view);
                mIvThumb = (ImageView) view.findViewById(R.id.iv_thumb);
                setImageWH(mIvThumb);
            }
        }

    }

    /**
     * Receives the whole item, not the index of the tapped image.
     */
    public interface OnPickerClickListener {
        void onPickerClicked(RecordDataItem item);
    }

}
