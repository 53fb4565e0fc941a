/*
 * RecyclerView adapter that lists AntiAgingServiceInfo entries, using one item_base_service_layout
 * row per entry. A service counts as selected when its quantity is positive. A selected row shows
 * the quantity, a dark name color, a checked icon and an expanded section with price, unit and
 * description. Otherwise each of those views is reset, so recycled holders do not carry over a
 * previous row's values. The constructor keeps the passed list reference, and that list is read on
 * every bind and count.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;

import java.util.List;

public class SpecialServiceDataAdapter extends RecyclerView.Adapter<SpecialServiceDataAdapter.MyTypeHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    private List<AntiAgingServiceInfo> mRecordList;
    /**
     * getItemViewType returns the base class's default instead of either constant, so every row
     * shares one view type.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_ITEM_NAME = 1;


    public SpecialServiceDataAdapter(Context context, List<AntiAgingServiceInfo> itemList) {
        mContext = context;
        mRecordList = itemList;
        inflater = LayoutInflater.from(mContext);
    }

    public class MyTypeHolder extends RecyclerView.ViewHolder {
        protected TextView mTvServiceName;
        protected TextView mTvServiceNumber;
        protected TextView mTvServicePrice;
        protected TextView mTvServiceDesc;
        private LinearLayout mServiceContentLayout;
        private final ImageView mIvCheckStatu;
        /**
         * Captured at construction, before any bind changes the color, so unselected rows can
         * restore the layout's original name colors.
         */
        private final ColorStateList mDefaultNameColors;

        public MyTypeHolder(View itemView) {
            super(itemView);
            mTvServiceName = (TextView) itemView.findViewById(R.id.tv_service_type_name);
            mTvServiceNumber = (TextView) itemView.findViewById(R.id.tv_service_type_number);
            mTvServicePrice = (TextView) itemView.findViewById(R.id.tv_show_price);
            mTvServiceDesc = (TextView) itemView.findViewById(R.id.tv_desc_content);
            mServiceContentLayout = (LinearLayout) itemView.findViewById(R.id.ll_service_content);
            mIvCheckStatu = (ImageView) itemView.findViewById(R.id.iv_unchecked_status);
            mDefaultNameColors = mTvServiceName.getTextColors();
        }
    }



    @Override
    public MyTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_base_service_layout, parent, false);
        MyTypeHolder holder = new SpecialServiceDataAdapter.MyTypeHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyTypeHolder holder, int position) {
        AntiAgingServiceInfo antiAgingServiceInfo = mRecordList.get(position);
        String serviceName = antiAgingServiceInfo.getName();
        if (!TextUtils.isEmpty(serviceName)) {
            holder.mTvServiceName.setText(serviceName);
        } else {
            holder.mTvServiceName.setText("");
        }
        Integer quantity = antiAgingServiceInfo.getQuantity();
        // A null or zero quantity counts as unselected. A quantity of 3, for example, shows "3"
        // and expands the details section.
        if (quantity != null && quantity > 0) {
            holder.mTvServiceNumber.setText(quantity + "");
            holder.mTvServiceName.setTextColor(Color.parseColor("#4D4D4D"));
            holder.mServiceContentLayout.setVisibility(View.VISIBLE);

            //服务信息
            Double price = antiAgingServiceInfo.getPrice();
            String unit = antiAgingServiceInfo.getUnit();
            // Built by string concatenation. For example, price 120.5 and unit "session" give the
            // prefix followed by "120.5 session", and a null price or unit appears as the text
            // "null".
            holder.mTvServicePrice.setText("价格: " + price + " " + unit);
            holder.mIvCheckStatu.setImageResource(R.mipmap.iv_checked);
            holder.mTvServiceDesc.setText(antiAgingServiceInfo.getDescr());
        } else {
            // Each view set in the selected branch is reset here. Removing any of these resets
            // would let a recycled holder show stale values from another service.
            holder.mTvServiceNumber.setText("");
            holder.mTvServiceName.setTextColor(holder.mDefaultNameColors);
            holder.mServiceContentLayout.setVisibility(View.GONE);
            holder.mTvServicePrice.setText("");
            holder.mTvServiceDesc.setText("");
            holder.mIvCheckStatu.setImageResource(R.mipmap.iv_unchecked);
        }


    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Reads the current size of the shared list, so after changing that list, callers must notify
     * the adapter for RecyclerView to stay consistent.
     */
    @Override
    public int getItemCount() {
        return mRecordList.size();
    }
}
