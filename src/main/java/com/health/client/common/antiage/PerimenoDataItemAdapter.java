/*
 * Binds Record values to rows with a name line and a value line. The format depends on the
 * ParamCode that BaseEngine's param code manager returns for each record's code. Data types 2 and
 * 3 show the name with its English abbreviation, and the result with its unit. Other types show
 * the name followed by the record's description and leave the value line empty. Row taps report
 * the position stored in the view tag to the listener set with setOnItemClickListener.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

import java.util.List;

public class PerimenoDataItemAdapter extends RecyclerView.Adapter<PerimenoDataItemAdapter.MyTypeHolder>
		implements View.OnClickListener {
	private Context mContext;
	private List<Record> mRecordList;
	private LayoutInflater inflater;
	private OnItemClickListener mOnItemClickListener = null;

	public PerimenoDataItemAdapter(Context context, List<Record> itemList) {
		mContext = context;
		mRecordList = itemList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public MyTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_perimeno_layout, parent, false);
		view.setOnClickListener(this);
		MyTypeHolder holder = new MyTypeHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final MyTypeHolder holder, int position) {
		Record record = mRecordList.get(position);
		holder.itemView.setTag(position);

		// The texts are written only when both the record and its ParamCode exist.
		if(record!=null){
			String recordResult = record.getResult();
			String descr = record.getDescr();
			// An empty description becomes "", so the description format never appends the text
			// null.
			if(TextUtils.isEmpty(descr)){
				descr = "";
			}

			ParamCode examInfo = BaseEngine.singleton().getParamCodeMgr().getExamInfo(record.getCode());
			if (examInfo != null) {
				// Types 2 and 3 use the name-with-abbreviation and value-with-unit format; every
				// other type uses the description format.
				if(examInfo.getDataType()==2||examInfo.getDataType()==3){
					if(examInfo!=null){
						//中文名
						if(!TextUtils.isEmpty(examInfo.getChineseName())){
							String englishAbbr = examInfo.getEnglishAbbr();
							if(TextUtils.isEmpty(englishAbbr)){
								englishAbbr = "";
							}
							// The abbreviation is appended with no separator, and adds nothing
							// when empty.
							holder.mTvNameAbbr.setText(examInfo.getChineseName()+englishAbbr);
						}else{
							holder.mTvNameAbbr.setText("");
						}

						//单位
						if(!TextUtils.isEmpty(examInfo.getUnit())){
							// Result and unit are joined by one space, so a result of 12 with unit
							// U shows "12 U". With no unit the line is empty even when a result
							// exists.
							holder.mTvValueUnit.setText(recordResult+" "+examInfo.getUnit());
						}else{
							holder.mTvValueUnit.setText("");
						}
					}
				}else{
					//中文名
					if(!TextUtils.isEmpty(examInfo.getChineseName())){
						// The name is followed by a colon and a line break, then the description.
						// Name N with description D shows "N:" with D on the next line.
						holder.mTvNameAbbr.setText(examInfo.getChineseName()+":\n"+descr);
					}else{
						holder.mTvNameAbbr.setText("");
					}

					//单位
					if(!TextUtils.isEmpty(examInfo.getUnit())){
						// Both branches clear the value line, so these types never show a value.
						holder.mTvValueUnit.setText("");
					}else{
						holder.mTvValueUnit.setText("");
					}
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return mRecordList.size();
	}

	@Override
	public void onClick(View v) {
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
		protected TextView mTvNameAbbr;
		protected TextView mTvValueUnit;

		public MyTypeHolder(View itemView) {
			super(itemView);
			mTvValueUnit = (TextView) itemView.findViewById(R.id.tv_value_unit);
			mTvNameAbbr = (TextView) itemView.findViewById(R.id.tv_name_abbr);
		}
	}
}
