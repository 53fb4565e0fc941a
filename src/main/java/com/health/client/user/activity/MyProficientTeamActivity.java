/*
 * Shows the specialist doctors held by the doctor manager as a four-column grid, and opens a
 * doctor's detail screen when a cell is tapped. onCreate first draws any list already cached in
 * the manager, then asks the manager for a fresh one. When a successful "/doctor/specialist/show"
 * message arrives, updateList reads the manager's list into mDoctorInfoList. The inner adapter
 * reads that same field for its count and its cells. It reports taps through the
 * OnItemClickLitener set on it, and that listener launches DoctorInfoActivity.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.DoctorMgr;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.doctor.DoctorInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.List;

public class MyProficientTeamActivity extends BaseActivity {
	private RecyclerView mRecyclerView;
	/**
	 * Shared with the adapter: getItemCount and onBindViewHolder read it directly, so it must be
	 * non-null whenever the adapter is attached. updateList attaches an adapter only after seeing
	 * it non-empty.
	 */
	private List<DoctorInfo> mDoctorInfoList;
	private Adapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_gridview);
		initViews();
		DoctorMgr doctorMgr=PTEngine.singleton().getDoctorMgr();
		// Drawing from the cache first lets the grid appear before the request below is answered.
		// A null or empty cache leaves the grid without an adapter until the message arrives.
		if(doctorMgr.getSpecialList()!=null&&doctorMgr.getSpecialList().size()>0){
			updateList();
		}
		PTEngine.singleton().getDoctorMgr().requestSpecialistShow();

	}
	private void initViews(){

		TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
		titleBar.setLeftTool(1);
		titleBar.setTitle(R.string.str_proficients);
		titleBar.setOnBackListener(new TitleBar.OnBackListener(){
			@Override
			public void onBack(View v){
				finish();
			}
		});
		mRecyclerView= (RecyclerView) findViewById(R.id.recycler_view);
	}
	/**
	 * Each call builds a new layout manager and a new adapter instead of notifying the old one, so
	 * every successful refresh rebinds the whole grid. Nothing is attached when the manager's list
	 * is null or empty.
	 */
	private void updateList(){
		mDoctorInfoList=PTEngine.singleton().getDoctorMgr().getSpecialList();
		if(mDoctorInfoList!=null && mDoctorInfoList.size()>0){
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
			mAdapter = new Adapter();
			mRecyclerView.setAdapter(mAdapter);
			mAdapter.setOnItemClickLitener(new OnItemClickLitener() {

				@Override
				public void onItemLongClick(View view, int position) {
				}

				@Override
				public void onItemClick(View view, int position) {
					Intent intent = new Intent(MyProficientTeamActivity.this, DoctorInfoActivity.class);
					// The cast requires DoctorInfo to implement Serializable, or it throws
					// ClassCastException. DoctorInfoActivity receives the object under "data",
					// with "is_expert" set to true.
					intent.putExtra("data", (Serializable) mDoctorInfoList.get(position));
					intent.putExtra("is_expert",true);
					startActivity(intent);
				}


			});
		}
	}
	@Override
	public void onRegisterMsgReceiver() {

		// Only messages that isMsgOK accepts call updateList; any other result leaves the grid as
		// it is.
		registerMsgReceiver("/doctor/specialist/show", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				if (isMsgOK(msg)) {
					updateList();
				}
			}
		});
	}
	class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			MyViewHolder holder = new MyViewHolder(LayoutInflater.from(MyProficientTeamActivity.this).inflate(R.layout.myproficient_team_item, parent, false));
			return holder;
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {
			DoctorInfo doctorInfo = mDoctorInfoList.get(position);
			if(doctorInfo!=null){
				if(!TextUtils.isEmpty(doctorInfo.getName())){
					holder.mTvname.setText(doctorInfo.getName());
				}else{
					// An empty string is written explicitly because holders are recycled, so a
					// cell would otherwise keep the previous doctor's name. The department, title
					// and avatar branches follow the same rule.
					holder.mTvname.setText("");
				}
				if(!TextUtils.isEmpty(doctorInfo.getSpeciality())){
					holder.mTvDepartment.setText(doctorInfo.getSpeciality());
				}else {
					holder.mTvDepartment.setText("");
				}
				if(!TextUtils.isEmpty(doctorInfo.getProfessionalTitle())){
					holder.mTvJob.setText(doctorInfo.getProfessionalTitle());
				}else {
					holder.mTvJob.setText("");
				}
				if(!TextUtils.isEmpty(doctorInfo.getPortrait())){
					// RoundedBitmapDisplayer rounds the corners with a 90-pixel radius. RGB_565
					// stores two bytes per pixel instead of four, which halves bitmap memory. The
					// default avatar shows while loading and on failure.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.mipmap.ic_doctor_default_avatar)
							.showImageOnFail(R.mipmap.ic_doctor_default_avatar)
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.displayer(new RoundedBitmapDisplayer(90))
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
					ImageLoader.getInstance().displayImage(doctorInfo.getPortrait(),holder.mIvThumb,options,new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
				}else{
					holder.mIvThumb.setImageResource(R.mipmap.ic_doctor_default_avatar);
				}

			}
			// The listener is read at bind time, so a listener set after cells are bound would not
			// reach them. updateList sets it in the same call as setAdapter, before any cell is
			// bound.
			if (mOnItemClickLitener != null) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// getLayoutPosition is read when the click happens, not when the cell is
						// bound, so the index matches the cell's current place in the grid.
						int pos = holder.getLayoutPosition();
						mOnItemClickLitener.onItemClick(holder.itemView, pos);
					}
				});
			}
		}



		@Override
		public int getItemCount() {
			return mDoctorInfoList.size();
		}


		class MyViewHolder extends RecyclerView.ViewHolder {

			ImageView mIvThumb;
			TextView mTvname;
			TextView mTvDepartment;
			TextView mTvJob;

			public MyViewHolder(View view) {
				super(view);
				mIvThumb = (ImageView) view.findViewById(R.id.iv_thumb);
				mTvname = (TextView) view.findViewById(R.id.tv_name);
				mTvDepartment = (TextView) view.findViewById(R.id.tv_department);
				mTvJob = (TextView) view.findViewById(R.id.tv_job);
			}
		}

		private OnItemClickLitener mOnItemClickLitener;

		public void setOnItemClickLitener(
				OnItemClickLitener mOnItemClickLitener) {
			this.mOnItemClickLitener = mOnItemClickLitener;
		}
	}

	// 自定义的Item的点击事件
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		/**
		 * Nothing in this adapter calls it, and the activity's implementation is empty.
		 */
		void onItemLongClick(View view, int position);
	}

}
