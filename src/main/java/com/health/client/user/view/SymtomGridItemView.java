/*
 * Renders one symptom cell of a grid: a thumbnail, a name label and a selected marker. setInfo
 * fills the name and sizes the item's first file for thumbnail loading, setThumb shows the bitmap
 * once it is available, and updateBackground mirrors the GridView's checked state for the cell's
 * position.
 */
package com.health.client.user.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.item.FileItem;
import com.health.client.user.R;
import com.health.client.user.item.SymtomGridItem;

import java.util.List;

public class SymtomGridItemView extends FrameLayout 
{
	/* 缩略图 */
	private ImageView mIcon;
	
	/* 文本信息 */
	private TextView mText;
	
	/* 选中标志 */
	private TextView mTvSelected;

	/**
	 * Only the inflation constructor exists, so the view is built from a layout that holds the
	 * three child ids.
	 */
	public SymtomGridItemView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		// Children are looked up once inflation ends; calling the setters before this would reach
		// null fields.
		super.onFinishInflate();
		mIcon = (ImageView) findViewById(R.id.iv_symptom);
		mText = (TextView) findViewById(R.id.tv_symptom);
		mTvSelected = (TextView)findViewById(R.id.tv_selected);
	}

	/**
	 * A null item leaves the cell unchanged.
	 */
	public void setInfo(final SymtomGridItem p)
	{
		if (p != null)
		{
			List<FileItem> fileItemList = p.files;
			if(fileItemList!=null&&!fileItemList.isEmpty())
			{
				FileItem fileItem = fileItemList.get(0);
				if(fileItem!=null)
				{
					Resources res = getResources();
					// Gives the first file a square target size equal to the thumb-height
					// dimension, so the file item carries the pixel size for its thumbnail; any
					// later files are not touched.
					fileItem.displayWidth = res.getDimensionPixelSize(R.dimen.symptom_grid_thumb_height);
					fileItem.displayHeight = fileItem.displayWidth;
				}
			}
			
			if(!TextUtils.isEmpty(p.name))
			{
				mText.setText(p.name);
			}
			else
			{
				// Clears the label so a cell filled earlier for another item does not keep the old
				// name.
				mText.setText("");
			}
		}
	}

	public void setThumb(Bitmap bitmap)
	{
		// A null bitmap keeps whatever image is already shown.
		if (bitmap != null)
		{
			mIcon.setImageBitmap(bitmap);
		}
	}

	public void updateBackground(GridView gridView,int position)
	{
		if(gridView.isItemChecked(position))
		{
			mTvSelected.setVisibility(View.VISIBLE);
		}
		else
		{
			mTvSelected.setVisibility(View.GONE);
		}
	}

}
