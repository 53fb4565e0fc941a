/*
 * Binds one anti-aging service entry to a row view that shows its name, a price field, a
 * description and a check icon. onFinishInflate must run first, because it looks up every child
 * view that the two setInfo overloads later use. The first overload makes an entry with quantity
 * zero or below toggleable by tapping its name, and writes typed price and description straight
 * back into the item's AntiAgingServiceInfo. An entry with a positive quantity is only displayed.
 * The second overload displays an AntiAgeProgramItem, shows or hides the price and content
 * sections by its expert flag, and opens a details screen with the description on tap.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.AntiAgeProgramItem;
import com.health.client.common.view.CheckableLayout;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;

import java.util.List;

public class SpecialServiceListItemListItemView extends CheckableLayout {
  private TextView mTvServiceName;
  private LinearLayout mInputLayout;
  private ImageView mIvCheckStatus;
  private CheckBox mCheckBox;
  private EditText etInputPrice;
  private TextView etInputContent;
  /**
   * Last text seen by the price and content watchers, updated on every edit.
   */
  private String mStrPrice,mStrContent;
  /**
   * Kept so that the next setInfo call can detach them before it binds new data.
   */
  private TextWatcher mPriceWatcher, mContentWatcher;
  private RelativeLayout mRlContent;
  private RelativeLayout mRlContentLayout;
  private LinearLayout mPriceLayout;
  public Context mContext;
  private static final String TAG = "SpecialServiceListItem";

  private OnChangedTextListener onChangedTextListener;

  private OnItemClickListener mOnItemClickListener = null;

  public interface OnItemClickListener {
    void onItemClick(List<AntiAgingServiceInfo> mSpecialServiceInfos);

    void onItemLongClick(View childAt, int position);
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.mOnItemClickListener = listener;
  }

  public SpecialServiceListItemListItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;
  }

  interface OnChangedTextListener {
    void onChangedTextListener(int position, String content);
  }

  public void setOnChangedTextListener(
      OnChangedTextListener onChangedTextListener) {
    this.onChangedTextListener = onChangedTextListener;
  }

  /**
   * Caches child view references once the layout has been inflated; both setInfo overloads
   * dereference these fields, so neither may be called before this has run.
   */
  protected void onFinishInflate() {
    super.onFinishInflate();
    mTvServiceName = (TextView) findViewById(R.id.tv_service_type_name);
    mInputLayout = (LinearLayout) findViewById(R.id.ll_input_layout);
    mIvCheckStatus = (ImageView) findViewById(R.id.iv_check_status);
    etInputPrice = (EditText) findViewById(R.id.et_input_price);
    etInputContent = (TextView) findViewById(R.id.tv_desc_content);
    mRlContent = (RelativeLayout) findViewById(R.id.rl_content);
    mRlContentLayout = (RelativeLayout) findViewById(R.id.rl_content_layout);
    mRlContent = (RelativeLayout) findViewById(R.id.rl_content);
    mPriceLayout = (LinearLayout) findViewById(R.id.ll_price_layout);
  }

  public void setInfo(SpecialServiceListItem specialServiceListItem, final List<AntiAgingServiceInfo> infoList) {
    // Detaching the old watchers first matters when the view is reused for another item; otherwise
    // edits, and the setText calls below, would still write into the previous item's info object.
    if (mPriceWatcher != null) {
      etInputPrice.removeTextChangedListener(mPriceWatcher);
      mPriceWatcher = null;
    }
    if (mContentWatcher != null) {
      etInputContent.removeTextChangedListener(mContentWatcher);
      mContentWatcher = null;
    }
    if (specialServiceListItem == null) {
      return;
    }
    final AntiAgingServiceInfo serviceInfo = new AntiAgingServiceInfo();
    final AntiAgingServiceInfo antiAgingServiceInfo = specialServiceListItem.mAntiAgingServiceInfo;
    if(antiAgingServiceInfo == null){
      return;
    }
    final String serviceInfoName = antiAgingServiceInfo.getName();
    Integer quantity = antiAgingServiceInfo.getQuantity();
    // Concatenating with "" gives the price's string form, e.g. 12.5 becomes "12.5".
    String price = antiAgingServiceInfo.getPrice()+"";
    String content = antiAgingServiceInfo.getDescr();
    if(quantity == null){
      return;
    }
    // A positive quantity shows the entry as chosen: input area and check icon visible, price not
    // editable by touch. No watchers are attached in this branch, so nothing typed here is written
    // back.
    if(quantity > 0){
      mTvServiceName.setText(serviceInfoName);
      mInputLayout.setVisibility(View.VISIBLE);
      mIvCheckStatus.setVisibility(View.VISIBLE);
      etInputPrice.setText(price+"");
      etInputPrice.setFocusableInTouchMode(false);
      etInputPrice.clearFocus();
      etInputContent.setText(content);
    }else {
      if(!TextUtils.isEmpty(serviceInfoName)){
        mTvServiceName.setText(serviceInfoName);
      }
      // Tapping the name toggles the choice on the shared info object: hiding the input area sets
      // quantity to 0 and showing it sets quantity to 1, so a caller can read the choice from
      // quantity.
      mTvServiceName.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          if (mInputLayout.getVisibility() == VISIBLE){
            mInputLayout.setVisibility(GONE);
            mIvCheckStatus.setVisibility(View.GONE);
            antiAgingServiceInfo.setQuantity(0);
          }else {
            mInputLayout.setVisibility(VISIBLE);
            mIvCheckStatus.setVisibility(View.VISIBLE);
            serviceInfo.setPlanId(antiAgingServiceInfo.getPlanId());
            serviceInfo.setUserId(antiAgingServiceInfo.getUserId());
            serviceInfo.setServiceId(antiAgingServiceInfo.getServiceId());
            serviceInfo.setQuantity(1);
            antiAgingServiceInfo.setQuantity(1);
          }
        }
      });

      mPriceWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        // Each edit reparses the whole field, e.g. typing "12.5" stores 12.5 as the price.
        @Override public void afterTextChanged(Editable editable) {
          mStrPrice = editable.toString();
          try {
            antiAgingServiceInfo.setPrice(Double.valueOf(mStrPrice));
          } catch (NumberFormatException e) {
            // incomplete input such as "" or "."; keep the previous price
          }
        }
      };
      etInputPrice.addTextChangedListener(mPriceWatcher);

      mContentWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        // Every change, including clearing the field, replaces the stored description with the
        // current text.
        @Override public void afterTextChanged(Editable editable) {
         mStrContent = editable.toString();
          antiAgingServiceInfo.setDescr(mStrContent);
        }
      };
      etInputContent.addTextChangedListener(mContentWatcher);

    }
  }

  /**
   * Display-only binding: unlike the other overload, it attaches no watchers and does not change
   * quantity.
   */
  public void setInfo(AntiAgeProgramItem antiAgeProgramItem){
    if(antiAgeProgramItem == null){
      return;
    }
    // Section visibility is set from the expert flag before the null checks, so it is updated even
    // when the item carries no service info.
    if(antiAgeProgramItem.isExpert){
      mRlContent.setVisibility(View.VISIBLE);
      mRlContentLayout.setVisibility(View.VISIBLE);
      mPriceLayout.setVisibility(View.VISIBLE);
    }else {
      mRlContent.setVisibility(View.GONE);
      mPriceLayout.setVisibility(View.GONE);
      mRlContentLayout.setVisibility(View.GONE);
    }
    final AntiAgingServiceInfo antiAgingServiceInfo = antiAgeProgramItem.mAgingServiceInfo;
    if(antiAgingServiceInfo == null){
      return;
    }
    String serviceInfoName = antiAgingServiceInfo.getName();
    final String descr = antiAgingServiceInfo.getDescr();
    Integer quantity = antiAgingServiceInfo.getQuantity();
    if(quantity == null){
      return;
    }
    // Same read-only display as the first overload; otherwise the input area and check icon are
    // hidden.
    if(quantity > 0){
      mTvServiceName.setText(serviceInfoName);
      mInputLayout.setVisibility(View.VISIBLE);
      mIvCheckStatus.setVisibility(View.VISIBLE);
      etInputPrice.setText(antiAgingServiceInfo.getPrice()+"");
      etInputPrice.setFocusableInTouchMode(false);
      etInputPrice.clearFocus();
      etInputContent.setText(descr);
    }else {
      mInputLayout.setVisibility(View.GONE);
      mIvCheckStatus.setVisibility(View.GONE);
      if(!TextUtils.isEmpty(serviceInfoName)){
        mTvServiceName.setText(serviceInfoName);
      }else {
        // Setting an empty name explicitly stops a reused view from showing a name left over from
        // an earlier bind.
        mTvServiceName.setText("");
      }
    }
    // Attached only once quantity is non-null; it passes the description captured at bind time to
    // the details screen under the "Summary" extra.
    mRlContentLayout.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(mContext,AntiAgingSeeDetailsActivity.class);
        intent.putExtra("Summary",descr);
        mContext.startActivity(intent);
      }
    });

  }
}
