/*
 * Binds Record values to the rows of the two-column grid built by MensesListItemView, using the
 * item_hormone_layout row. Each row's value comes from the record. Its name and unit come from the
 * ParamCode that BaseEngine's param code manager finds for the record's code. Clicks go through
 * the adapter's own onClick, which reads the position stored as the view tag during binding. It
 * passes that position to the listener set with setOnItemClickListener.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

import java.util.List;

public class MensesDataAdapter extends RecyclerView.Adapter<MensesDataAdapter.MyTypeHolder>
		implements View.OnClickListener {
	private Context mContext;
	private List<Record> mRecordList;
	private LayoutInflater inflater;
	private OnItemClickListener mOnItemClickListener = null;

	public MensesDataAdapter(Context context, List<Record> itemList) {
		mContext = context;
		mRecordList = itemList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public MyTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_hormone_layout, parent, false);
		view.setOnClickListener(this);
		MyTypeHolder holder = new MyTypeHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final MyTypeHolder holder, int position) {
		Record record = mRecordList.get(position);
		// The position is stored on every bind so onClick can report it when the row is tapped.
		holder.itemView.setTag(position);
		holder.mTvValue1.setText(record.getResult());
		ParamCode examInfo = BaseEngine.singleton().getParamCodeMgr().getExamInfo(record.getCode());
		// The lookup uses the record's code; the ParamCode supplies the name and unit shown.
		if (examInfo != null) {
			//中文名
			if (!TextUtils.isEmpty(examInfo.getChineseName())) {
				holder.mTvName1.setText(examInfo.getChineseName());
			} else {
				holder.mTvName1.setText("");
			}

			//单位
			if (!TextUtils.isEmpty(examInfo.getUnit())) {
				holder.mTvUnit1.setText(examInfo.getUnit());
			} else {
				holder.mTvUnit1.setText("");
			}
		} else {
			holder.mTvName1.setText("");
			holder.mTvUnit1.setText("");
		}
	}

	@Override
	public int getItemCount() {
		return mRecordList.size();
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before a listener is registered are ignored.
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(v, (int) v.getTag());
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}

	public class MyTypeHolder extends RecyclerView.ViewHolder {
		protected TextView mTvValue1;
		protected ImageView mIvStatus1;
		protected TextView mTvUnit1;
		protected TextView mTvName1;

		public MyTypeHolder(View itemView) {
			super(itemView);
			mTvValue1 = (TextView) itemView.findViewById(R.id.tv_value1);
			mIvStatus1 = (ImageView) itemView.findViewById(R.id.iv_status1);
			mTvUnit1 = (TextView) itemView.findViewById(R.id.tv_unit1);
			mTvName1 = (TextView) itemView.findViewById(R.id.tv_name1);
		}
	}
}
