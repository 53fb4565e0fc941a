/*
 * Shows an order whose consult creation failed and lets the user retry it. setInfo applies the
 * failure texts and formats the order time. It then builds title and doctor lines from the order's
 * first goods entry, keeping that entry's goods id and supplier id in fields. Tapping the row
 * opens ConsultInfoActivity with the goods id, and tapping retry runs createDicussion. That method
 * looks the doctor up again by supplier id and asks RongIM to create a discussion. On success it
 * registers a ConsultPipe with the consult manager and reports the discussion id and row position
 * to OnConsultInfoListener, which must be set beforehand.
 */
package com.health.client.user.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.OrderItem;
import com.health.client.user.R;
import com.health.client.user.activity.ConsultInfoActivity;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.consult.ConsultPipe;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.im.IMUserInfo;
import com.health.core.domain.order.OrderGoodsInfo;
import com.health.core.domain.order.OrderInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FailUploadConsultView extends LinearLayout {
	private Context mContext;

	private TextView mTvConsultTitle;
	private TextView mTvProfession;
	private TextView mTvStatus;
	private TextView mTvDelete;
	private TextView mTvUploadAgain;
	protected TextView mTvTitle;
	protected TextView mTvTime;
	private OrderInfo orderInfo;
	private String consultId;
	private String disName;
	private ConsultPipe mConsultPipe;
	private DoctorInfo mDoctorInfo;
	private String supplierId;
	/**
	 * Row index from the latest setInfo call, handed back to the listener after a successful
	 * retry.
	 */
	private int position;
	/**
	 * Holds the discussion id from the last successful RongIM creation; it stays empty until one
	 * succeeds.
	 */
	String targetId = "";
	OnConsultInfoListener mOnConsultInfoListener;

	public FailUploadConsultView(Context context,
								 @Nullable AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setOnConsultInfoListener(
			OnConsultInfoListener onConsultInfoListener) {
		mOnConsultInfoListener = onConsultInfoListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mTvConsultTitle = (TextView) findViewById(R.id.tv_consult_title);
		mTvProfession = (TextView) findViewById(R.id.tv_profession);
		mTvStatus = (TextView) findViewById(R.id.tv_status);
		mTvDelete = (TextView) findViewById(R.id.tv_delete);
		mTvUploadAgain = (TextView) findViewById(R.id.tv_upload_again);
		mTvTitle = (TextView) findViewById(R.id.tv_name);
		mTvTime = (TextView) findViewById(R.id.tv_time);
	}

	/**
	 * The failure labels, hidden delete button and title styling are applied before any null
	 * check, so even a null item leaves the row showing its failed state.
	 */
	public  void setInfo(OrderItem item, int pos) {
		position = pos;
		mTvStatus.setText(R.string.str_create_fail);
		mTvUploadAgain.setText(R.string.str_create_again);
		mTvDelete.setVisibility(View.INVISIBLE);
		mTvTitle.setTextColor(Color.parseColor("#99a9cb"));
		mTvTitle.setText(R.string.str_create_consult_title);
		if (item != null) {
			orderInfo = item.mOrderInfo;
			if (orderInfo != null) {
				if (!TextUtils.isEmpty(orderInfo.getOrderTime())) {
					// One data_format_1 pattern both parses and reformats, so the time only shows
					// when getOrderTime already matches it; a parse failure prints the stack trace
					// and leaves mTvTime with its previous text.
					SimpleDateFormat sdf = new SimpleDateFormat(
							this.getResources().getString(
									R.string.data_format_1));
					try {
						String consultTime = sdf.format(sdf.parse(orderInfo
								.getOrderTime()));
						mTvTime.setText(consultTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mTvTime.setText("");
				}

				// Both lines start from a resource prefix: the title gets the goods name appended,
				// and the profession line gets the doctor's name and then a title or duty.
				String proTxt = this.getResources().getString(
						R.string.str_order_consult_profession);
				String consultTitle = this.getResources().getString(
						R.string.str_order_consult_title);

				// Only the first goods entry is read; when the list is empty, consultId and
				// supplierId keep whatever an earlier setInfo call on this view stored.
				if (orderInfo.getOrderGoodsList() != null
						&& orderInfo.getOrderGoodsList().size() > 0) {

					OrderGoodsInfo orderGoods = (OrderGoodsInfo) orderInfo.getOrderGoodsList()
							.get(0);
					if (orderGoods != null) {
						if (!TextUtils.isEmpty(orderGoods.getName())) {
							consultTitle += orderGoods.getName();
						}
						consultId = orderGoods.getGoodsId();
						supplierId = orderGoods.getSupplierId();
						if (!TextUtils.isEmpty(supplierId)) {
							DoctorInfo doctorInfo = PTEngine.singleton()
									.getDoctorMgr().getSpecialById(supplierId);
							if (doctorInfo != null) {
								if (!TextUtils.isEmpty(doctorInfo.getName())) {
									proTxt += doctorInfo.getName();
								}

								// The professional title takes precedence over the duty, so the
								// duty is appended only when the title is empty.
								if (doctorInfo.getProfessionalTitle() != null
										|| doctorInfo.getDuty() != null) {
									if (!TextUtils.isEmpty(doctorInfo
											.getProfessionalTitle())) {
										proTxt += "，"
												+ doctorInfo
														.getProfessionalTitle();
									} else if (!TextUtils.isEmpty(doctorInfo
											.getDuty())) {
										proTxt += "," + doctorInfo.getDuty();
									}
								}

							}
						}
					}
				}

				mTvConsultTitle.setText(consultTitle);
				mTvProfession.setText(proTxt);

				// The click handler reads orderInfo and consultId from fields when tapped, so it
				// uses whatever the latest setInfo stored; status 1 or 2 adds the tag extra as
				// true.
				this.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, ConsultInfoActivity.class);
						intent.putExtra("id", consultId);
						if (orderInfo.getStatus() == 1
								|| orderInfo.getStatus() == 2) {
							intent.putExtra("tag", true);
						}
						mContext.startActivity(intent);
					}
				});

			}
			// Retry is bound for every non-null item, also when mOrderInfo is null, and
			// createDicussion then works from the current consultId and supplierId fields.
			mTvUploadAgain.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createDicussion(consultId);
				}
			});
		}
	}

	/**
	 * Returns without doing anything when no supplier id is stored or the doctor manager has no
	 * match, so no discussion is created and the listener is not called.
	 */
	private void createDicussion(final String consultId) {
		List<String> startDisList = new ArrayList<String>();
		mDoctorInfo = TextUtils.isEmpty(supplierId) ? null : PTEngine.singleton().getDoctorMgr()
				.getSpecialById(supplierId);
		if (mDoctorInfo == null) {
			return;
		}
		// Discussion members are the configured IM doctor's user id followed by the consult
		// doctor's IM user id.
		startDisList.add(PTEngine.singleton().getConfig().getIMDoctorInfo()
				.getImUserId());

		startDisList.add(mDoctorInfo.getImUserInfo().getImUserId());
		SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
		sdf.format(new Date());
		String useName = BaseEngine.singleton().getBaseConfig()
				.getPatientInfo().getName();
		String proficientname = mDoctorInfo.getName();
		String professionalTitle = "";
		if (mDoctorInfo.getProfessionalTitle() != null) {
			professionalTitle = mDoctorInfo.getProfessionalTitle();
		}
		// The discussion name joins the patient's name, fixed Chinese text, ">>", the doctor's
		// name, a space and the professional title, which is empty when unset.
		disName = useName + "的" + "咨询" + ">>" + proficientname + " "
				+ professionalTitle;
		// Creation is asynchronous; the callbacks read mDoctorInfo and disName from fields when
		// they run, not when this call was made.
		RongIM.getInstance().createDiscussion(disName, startDisList,
				new RongIMClient.CreateDiscussionCallback() {

					@Override
					public void onSuccess(String discussionId) {
						Log.e("disc", "onSuccess" + discussionId);
						// The pipe ties the consult id to the new discussion and lists three IM
						// users: the configured user, the configured doctor and the consult
						// doctor. It is sent to the consult manager before the listener gets the
						// discussion id and then the position.
						mConsultPipe = new ConsultPipe();
						mConsultPipe.setConsultId(consultId);
						List<IMUserInfo> userList = new ArrayList<IMUserInfo>();
						userList.add(PTEngine.singleton().getConfig()
								.getIMUserInfo());
						userList.add(PTEngine.singleton().getConfig()
								.getIMDoctorInfo());
						userList.add(mDoctorInfo.getImUserInfo());
						mConsultPipe.setImUserList(userList);
						mConsultPipe.setDiscussionId(discussionId);
						mConsultPipe.setName(disName);
						targetId = discussionId;
						PTEngine.singleton().getConsultMgr()
								.requestConsultPideAdd(mConsultPipe);
						mOnConsultInfoListener.setDiscusstion(targetId,
								consultId);
						mOnConsultInfoListener.setPostion(position);
					}

					@Override
					public void onError(RongIMClient.ErrorCode e) {
						// Errors are only logged with the error code's value; the listener is not
						// called, so the row keeps its failed state.
						Log.e("disc", "" + e.getValue());
					}
				});
	}

	/**
	 * Implemented by the host to react to a successful retry: setDiscusstion receives the new
	 * discussion id and the consult id, and setPostion receives the row index.
	 */
	public interface OnConsultInfoListener {

		public void setDiscusstion(String targetId, String consultId);

		public void setPostion(int position);
	}

}
