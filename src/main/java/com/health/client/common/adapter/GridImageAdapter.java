/*
 * Drives a RecyclerView grid of picked images with a trailing add tile. The cell count is the
 * picture count plus one while under mSelectMax, and the cell just past the last picture is the
 * add tile. Binding either sets the add icon and the add callback, or shows a picture through
 * Universal Image Loader with a delete button that removes the entry from the shared list and
 * refreshes the following cells. Picture taps report the holder's current position to the item
 * listener.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.health.client.common.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片网格：末尾带一个“添加”格（未达上限时），每张图可删除、可点击预览
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final LayoutInflater mInflater;
    private List<LocalMedia> mList = new ArrayList<>();
    /**
     * Upper bound on pictures, 9 unless changed; once the list reaches it, the add tile is no
     * longer counted.
     */
    private int mSelectMax = 9;
    private final onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener onAddPicClickListener) {
        mInflater = LayoutInflater.from(context);
        mOnAddPicClickListener = onAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        mSelectMax = selectMax;
    }

    /** 与调用方共用同一个列表，删除会直接反映到调用方 */
    public void setList(List<LocalMedia> list) {
        // No copy is made: mList is the caller's list, so a delete here removes the entry there
        // too.
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: with max 9, three pictures give four cells, the last being the add tile; nine
        // pictures give nine cells and no add tile.
        return mList.size() < mSelectMax ? mList.size() + 1 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position mList.size() is the add tile, and that position exists only while the list
        // is under the limit.
        return position == mList.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.widgets_grid_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // A recycled holder may still have a picture load pending; cancelling it keeps that
            // load from replacing the add icon.
            ImageLoader.getInstance().cancelDisplayTask(holder.mIvImage);
            holder.mIvImage.setImageResource(R.drawable.widgets_ic_add_image);
            holder.mIvDelete.setVisibility(View.INVISIBLE);
            holder.mIvImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddPicClickListener != null) {
                        mOnAddPicClickListener.onAddPicClick();
                    }
                }
            });
            return;
        }
        holder.mIvDelete.setVisibility(View.VISIBLE);
        holder.mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because earlier deletions shift rows after
                // binding; NO_POSITION or an index past the list does nothing.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < mList.size()) {
                    mList.remove(index);
                    notifyItemRemoved(index);
                    // Cells from the removed index to the end are rebound so their positions, and
                    // the add tile, follow the shortened list.
                    notifyItemRangeChanged(index, getItemCount() - index);
                }
            }
        });
        LocalMedia media = mList.get(position);
        String path = !TextUtils.isEmpty(media.getCompressPath()) ? media.getCompressPath() : media.getPath();
        if (path != null && path.startsWith("/")) {
            path = "file://" + path;
        }
        ImageLoader.getInstance().displayImage(path, holder.mIvImage);
        holder.mIvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvImage;
        ImageView mIvDelete;

        ViewHolder(View view) {
            super(view);
            mIvImage = (ImageView) view.findViewById(R.id.widgets_iv_image);
            mIvDelete = (ImageView) view.findViewById(R.id.widgets_iv_delete);
        }
    }
}
