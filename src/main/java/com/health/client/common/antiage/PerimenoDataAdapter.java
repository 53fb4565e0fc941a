/*
 * Lists AntiAgingTree nodes as numbered category rows in a RecyclerView. Binding writes each row's
 * position into the view tag. The adapter's own onClick, attached to every row view, reads that
 * tag and passes the position to the listener given to setOnItemClickListener.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.core.domain.antiAging.AntiAgingTree;

import java.util.List;

public class PerimenoDataAdapter extends RecyclerView.Adapter<PerimenoDataAdapter.MyTypeHolder>
		implements View.OnClickListener {
	private Context mContext;
	private List<AntiAgingTree> mRecordList;
	private LayoutInflater inflater;
	private OnItemClickListener mOnItemClickListener = null;

	public PerimenoDataAdapter(Context context, List<AntiAgingTree> itemList) {
		mContext = context;
		mRecordList = itemList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public MyTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_perimenopause_layout, parent, false);
		view.setOnClickListener(this);
		MyTypeHolder holder = new MyTypeHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final MyTypeHolder holder, int position) {
		AntiAgingTree antiAgingTree = mRecordList.get(position);
		holder.itemView.setTag(position);
		// The number is the position plus one, so position 0 with name A shows the prefix followed
		// by "1: A".
		holder.tvItemType.setText("分类"+(position+1)+": "+antiAgingTree.getName());
	}

	@Override
	public int getItemCount() {
		return mRecordList.size();
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a click does nothing.
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(v, (int) v.getTag());
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	/**
	 * Callback for category taps; onClick calls onItemClick with the row's position.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}

	public class MyTypeHolder extends RecyclerView.ViewHolder {
		protected TextView tvItemType;

		public MyTypeHolder(View itemView) {
			super(itemView);
			tvItemType = (TextView) itemView.findViewById(R.id.tv_type_item);
		}
	}
}
