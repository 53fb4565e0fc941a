/*
 * Shows a list of doctors taken from the doctor manager for the cache type a subclass chooses,
 * with an optional trailing "more" row. updateList rebuilds mItems from the manager's whole list
 * and reuses existing items whose ids match. onMoreDoctors appends a fetched page after removing
 * the old more row. Both methods either create the shared inner adapter or refresh it, and for
 * type 0 they record mLastId. The adapter inflates a doctor row or a more row according to item
 * type. A click either returns the chosen doctor id as the result, when isFromSelect is set, or
 * opens the doctor detail screen.
 */
package com.health.client.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.FileItem;
import com.health.client.common.view.RefreshableView;
import com.health.client.user.activity.DoctorInfoActivity;
import com.health.client.user.engine.Config;
import com.health.client.user.engine.DoctorMgr;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.item.DoctorListItem;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.DoctorListItemView;
import com.health.core.domain.doctor.DoctorInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class DoctorListBaseActivity extends BaseListActivity implements RefreshableView.RefreshListener {
	/**
	 * Passed as the "data" extra to DoctorInfoActivity when a doctor is opened.
	 */
	protected boolean isMoreDoctor = false;
	/**
	 * When true, rows show their select view and a click returns the doctor as this screen's
	 * result instead of opening details.
	 */
	protected boolean isFromSelect = false;
	
	/**
	 * These values are compared with BaseItem.type; getMoreType reports TYPE_MORE to the base
	 * list.
	 */
	public static final int TYPE_DOCTOR = 0;
	
	public static final int TYPE_MORE = 1;
	
	/**
	 * Reads the activity's mItems directly, so replacing mItems and then calling
	 * notifyDataSetChanged is how the list updates.
	 */
	private class Adapter extends BaseAdapter {
		private Context mContext;
		
		public Adapter(Context context) {
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return (mItems == null ? 0 : mItems.size());
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position gives null, which onListItemClick relies on after
			// subtracting header views.
			if (mItems != null && position >= 0 && position < mItems.size()) {
				return mItems.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Each item's type is used as its view type, so it must stay below the count of 4
			// returned below.
			BaseItem item = (BaseItem) getItem(position);
			return item.type;
		}
		
		@Override
		public int getViewTypeCount() {
			return 4;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			BaseItem item = (BaseItem) getItem(position);
			if (item != null) {
				// Only a fresh more row gets a holder tag; recycled views keep the tag they
				// already have.
				if (convertView == null) {
					if (item.type == 0) {
						view = LayoutInflater.from(mContext).inflate(R.layout.doctor_list_item, parent, false);
					} else {
						view = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
						
						Constant.MoreItemHolder moreHolder =  new Constant.MoreItemHolder();
						moreHolder.progressBar = view.findViewById(R.id.more_item_progress);
						view.setTag(moreHolder);
					}
				} else {
					view = convertView;
				}
				// Doctor rows assume the view is a DoctorListItemView; any failure while filling
				// one is caught below.
				if (item.type == 0) {
					DoctorListItem doctorItem = (DoctorListItem) item;
					Bitmap b;
					try {
						((DoctorListItemView) view).setInfo(doctorItem);		
						if (isFromSelect) {
							((DoctorListItemView) view).setSelectView();
						}
						b = null;
						List<FileItem> fileItems = doctorItem.getAllFileItems();
						if (fileItems != null && !fileItems.isEmpty()) {
							FileItem fileItem = fileItems.get(0);
							
							if (fileItem != null) {
								// while scrolling only use the cached bitmap
								if (mIsScrolling) {
									// With no cached file, the row gets a null thumbnail while
									// scrolling.
									if (!TextUtils.isEmpty(fileItem.cachedFile)) {
										b = BaseEngine.singleton().getImageLoader().getCacheBitmap(fileItem.cachedFile, fileItem.displayWidth, fileItem.displayHeight,
																0, fileItem.scaleType);
									} else {
										b = null;
									}
								} else {
									b = loadImage(fileItem);
								}
								
								// The load state changes only when a bitmap was actually obtained;
								// a null result leaves it as it was.
								if (b != null) {
									fileItem.loadState = 2;
								}
							}
						}
						((DoctorListItemView) view).setThumb(b);
					} catch (Exception e) {
						// The exception is printed and the view is still returned, possibly
						// without its thumbnail updated.
						e.printStackTrace();
					}
				} else {
					Constant.MoreItemHolder holder = (Constant.MoreItemHolder) view.getTag();
					if (holder != null) {
						// mIsGetMore, from the base list, decides whether the more row shows its
						// spinner.
						if (mIsGetMore) {
							holder.progressBar.setVisibility(View.VISIBLE);
						} else {
							holder.progressBar.setVisibility(View.GONE);
						}
					}
				}
			}

			return view;
		}
	}
	
	protected Adapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDoRefresh(RefreshableView view) {
		
	}
	
	/**
	 * Chooses which list the doctor manager returns; only type 0 tracks mLastId and gets a more
	 * row.
	 */
	protected abstract int getCacheType();
	
	protected void onListItemClick(AdapterView<?> l, View v, int position, long id) {
		// The click position counts header views, so they are subtracted to index mItems; a click
		// on a header gives a negative index and getItem returns null.
		int pos = position - mListView.getHeaderViewsCount();
		if (mAdapter == null || mAdapter.getItem(pos) == null) {
			return;
		}
		
		BaseItem item = (BaseItem) mAdapter.getItem(pos);
		if (item.type == TYPE_DOCTOR) {
			if (isFromSelect) {
				Intent intent = new Intent();
				// In select mode the result carries the cache type and the doctor id, and this
				// screen closes.
				intent.putExtra("type", getCacheType());
				intent.putExtra("doctor_id", (item.id));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent(this, DoctorInfoActivity.class);
				intent.putExtra("type", getCacheType());
				intent.putExtra("doctor_id", (item.id));
				intent.putExtra("data", isMoreDoctor);
				startActivityForResult(intent, 201);
			}
		}
	}
	
	protected void updateList() {
		int type = getCacheType();
		DoctorMgr doctorMgr = PTEngine.singleton().getDoctorMgr();
		List<DoctorInfo> list = doctorMgr.getDoctorList(type);
		List<BaseItem> items = new ArrayList<BaseItem>();

		boolean hasMore = false;
		if (list != null) {
			// For type 0 the last doctor's id becomes mLastId; an id that is not numeric leaves
			// the previous mLastId in place.
			if (type == 0 && list.size() > 0) {
				try {
					mLastId = Long.parseLong(list.get(list.size() - 1).getDoctorId());
				} catch (Exception e) {
					
				}
			}
			
			// A list of 20 or more is taken to have another page: 20 entries add the more row, 19
			// do not.
			if (list.size() >= 20) {
				hasMore = true;
			} else {
				hasMore = false;
			}
			
			for (int i = 0; i < list.size(); i++) {
				DoctorInfo info = list.get(i);
				
				if (info != null) {
					DoctorListItem item = null;
					long did = -1;
					// A doctor without an id gets -1 as its id.
					if (info.getDoctorId() != null) {
						did = Long.parseLong(info.getDoctorId());
					}
					
					// reuse an existing item for the same doctor
					if (mItems != null) {
						// A matching old item is updated with its new position and reused, then
						// removed from mItems so it cannot match a second doctor.
						for (int j = 0; j < mItems.size(); j++) {
							if (mItems.get(j) != null && mItems.get(j).type == 0) {
								DoctorListItem exist = (DoctorListItem) mItems.get(j);
								if (exist.id == did) {
									exist.update(info, i);
									item = exist;
 									mItems.remove(j);
									break;
								}
							}
						}
					}				
				
					if (item == null) {
						item = new DoctorListItem(info, i, TYPE_DOCTOR);
					}
					items.add(item);
				}
			}
		}
		
		// The more row is added only for type 0, with a non-empty list that reached the page size.
		if (type == 0 && items.size() > 0 && hasMore) {
			items.add(mMoreItem);
		}

		stopImageLoad();

		mItems = items;
		// The first call creates the adapter and attaches it; later calls only notify it.
		if (mAdapter == null) {
			mAdapter = new Adapter(this);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// An empty result shows the empty view and a non-empty one hides it.
		if (mItems != null && mItems.size() > 0) {
			setEmptyVisible(false, false);
		} else {
			setEmptyVisible(true, false);
		}
	}
	
	protected void onMoreDoctors(List<DoctorInfo> list, boolean isAppend) {
		int i = 0;
		
		if (mItems == null) {
			mItems = new ArrayList<BaseItem>();
		} else {
			// Scans from the end and removes only the last more row found, so the new page follows
			// the last doctor.
			if (mItems.size() > 0) {
				for (i = mItems.size() - 1; i >= 0; i--) {
					BaseItem item = mItems.get(i);
					
					if (item != null && item.type == TYPE_MORE) {
						mItems.remove(i);
						break;
					}
				}
			}
		}
		// Positions continue after the existing rows: with 20 doctors already shown, the first new
		// doctor gets position 20.
		int lastCount = mItems.size();
		
		int type = getCacheType();
		if (list != null) {
			if (type == 0 && list.size() > 0) {
				try {
					mLastId = Long.parseLong(list.get(list.size() - 1).getDoctorId());
				} catch (Exception e) {
					
				}
			}
			
			for (i = 0; i < list.size(); i++) {
				final DoctorInfo info = list.get(i);
				if (info != null) {
					DoctorListItem item = new DoctorListItem(info, i + lastCount, TYPE_DOCTOR);
					mItems.add(item);
				}
			}
		}

		// For type 0 the more row comes back only when the caller reports that another page
		// exists.
		if (type == 0 && isAppend) {
			mItems.add(mMoreItem);
		} 

		stopImageLoad();
		
		if (mAdapter == null) {
			mAdapter = new Adapter(this);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected int getMoreType() {
		return TYPE_MORE;
	}
	
	@Override
	protected void onImageLoaded(View v, int type, String url, int index, Bitmap b) {
	}
	
	@Override
	protected void onAvatarLoaded(View v, int type, String url, Bitmap b) {
		// Thumbnails are applied only to doctor row views of type 0.
		if (v != null && type == 0 && v instanceof DoctorListItemView) {
			((DoctorListItemView) v).setThumb(b);
		}		
	}
	
	@Override
	protected String getLocalCacheDir() {
		return Config.getDoctorCachePath();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the adapter and clearing the manager's cache for this type means a new screen
		// reloads the list.
		mAdapter = null;
		PTEngine.singleton().getDoctorMgr().clearDoctorCache(getCacheType());
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
