/*
 * Lists service entries in a RecyclerView, with an optional footer view added as one extra last
 * row. Each normal row shows a name and a count. The footer is kept in mFooterView, and
 * getItemCount, getItemViewType, onCreateViewHolder and the holder constructor all check it.
 * Setting the footer therefore raises the count by one and makes the last position TYPE_FOOTER.
 * Normal rows read mRecordList at the same position, which stays in range because the footer
 * always takes the final position.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;

import java.util.List;

public class BaseServiceDataAdapter extends RecyclerView.Adapter<BaseServiceDataAdapter.MyTypeHolder> {
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_FOOTER = 1;

	private View mFooterView;
	private Context mContext;
	private List<AntiAgingServiceInfo> mRecordList;
	private LayoutInflater inflater;

	public BaseServiceDataAdapter(Context context, List<AntiAgingServiceInfo> itemList) {
		mContext = context;
		mRecordList = itemList;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * The footer is stored first, so getItemCount already includes it and the position notified is
	 * the footer's own. With three records the count becomes four, and position 3 is announced as
	 * inserted.
	 */
	public void setFooterView(View footerView){
		this.mFooterView = footerView;
		notifyItemInserted(getItemCount() - 1);
	}

	@Override
	public MyTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyTypeHolder holder = null;
		// The footer holder wraps the one stored footer view instead of inflating a row layout.
		if ((mFooterView != null) && (viewType == TYPE_FOOTER)) {
			holder = new MyTypeHolder(mFooterView);
		}else{
			View view = inflater.inflate(R.layout.item_base_service_layout, parent, false);
			holder = new MyTypeHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final MyTypeHolder holder, int position) {
		if (getItemViewType(position) == TYPE_NORMAL) {
			if (holder instanceof MyTypeHolder) {
				AntiAgingServiceInfo antiAgingServiceInfo = mRecordList.get(position);
				antiAgingServiceInfo.getType();
				String serviceName = antiAgingServiceInfo.getName();
				if(!TextUtils.isEmpty(serviceName)){
					holder.mTvServiceName.setText(serviceName);
				}else{
					holder.mTvServiceName.setText("");
				}

				Integer quantity = antiAgingServiceInfo.getQuantity();
				// A count of zero or less shows empty text. Otherwise the last character, the unit
				// after the space, is drawn at 80% size. For a quantity of 5 the text has three
				// characters, so the span covers index 2 to 3.
				if(quantity>0){
					String number = quantity+" 次";
					SpannableString spannableString = new SpannableString(number);
					RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
					spannableString.setSpan(sizeSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.mTvServiceNumber.setText(spannableString);
				}else{
					holder.mTvServiceNumber.setText("");
				}
			}
		}else if (getItemViewType(position) == TYPE_FOOTER) {

		}
	}

	@Override
	public int getItemViewType(int position) {
		return (mFooterView != null && position == (getItemCount()-1)) ? TYPE_FOOTER : TYPE_NORMAL;
	}

	@Override
	public int getItemCount() {
		if (mFooterView == null) {
			return mRecordList.size();
		} else if (mFooterView != null) {
			return mRecordList.size() + 1;
		}

		return mRecordList.size();
	}
	
	public class MyTypeHolder extends RecyclerView.ViewHolder {
		protected TextView mTvServiceName;
		protected TextView mTvServiceNumber;

		public MyTypeHolder(View itemView) {
			super(itemView);
			// The footer view has no name or count children, so the lookups are skipped and both
			// fields stay null for it.
			if(itemView != mFooterView)
			{
				mTvServiceName = (TextView)itemView.findViewById(R.id.tv_service_type_name);
				mTvServiceNumber = (TextView)itemView.findViewById(R.id.tv_service_type_number);
			}
		}
	}
}
