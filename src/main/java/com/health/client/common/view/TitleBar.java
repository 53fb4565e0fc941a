package com.health.client.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.utils.PTLog;

public class TitleBar extends RelativeLayout {

	public static final int TOOL_BACK = 1;
	public static final int TOOL_NEXT = 2;
	public static final int TOOL_USER = 3;
	public static final int TOOL_MSG = 4;
	public static final int TOOL_PREVIOUS = 5;
	public static final int TOOL_IMAGE = 6;
	public static final int TOOL_TWO_IMAGE = 7;
	public static final int TOOL_TEXT_IMAGE = 8;

	private static final String TAG = TitleBar.class.getName();

	private OnBackListener mOnBackListener = null;
	private OnNextListener mOnNextListener = null;
	private OnUserListener mOnUserListener = null;
	private OnMsgListener mOnMsgListener = null;
	private OnPreviousListener mOnPreviousListener = null;
	private OnClickImageListener mOnclickImageListener = null;
	private OnClickTitleListener mOnClickTitleListener = null;
	private OnClickTwoImageListener mOnClickTwoImageListener = null;
	private OnClickTextImageListener mOnClickTextImageListener = null;

	private ViewGroup mGroupLeft;
	private ViewGroup mGroupRight;
	private TextView mTextTitle;

	public static interface OnBackListener {
		void onBack(View v);
	}

	public static interface OnNextListener {
		void onNext(View v);
	}

	public static interface OnUserListener {
		void onUser(View v);
	}

	public static interface OnMsgListener {
		void onMsg(View v);
	}

	public static interface OnPreviousListener {
		void onPrevious(View v);
	}

	public static interface OnClickImageListener {
		void onClickImage(View v);
	}

	public static interface OnClickTitleListener {
		void onClickTitle(View v);
	}

	public static interface OnClickTwoImageListener {
		void onClickImage1(View v);

		void onClickImage2(View v);
	}

	public static interface OnClickTextImageListener {
		void onClickText(View v);

		void onClickImage(View v);
	}

	public TitleBar(Context context) {
		super(context);
		init();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			mTextTitle = (TextView) findViewById(R.id.title_bar_title);
			mTextTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickTitleListener != null) {
						mOnClickTitleListener.onClickTitle(v);
					}
				}
			});
			mGroupLeft = (ViewGroup) findViewById(R.id.title_bar_left);
			mGroupRight = (ViewGroup) findViewById(R.id.title_bar_right);
		} catch (Resources.NotFoundException e) {
			PTLog.e(TAG, "Can't find necessary layout elements for TitleBar");
		}
	}

	public void setOnBackListener(OnBackListener l) {
		mOnBackListener = l;
	}

	public void setOnNextListener(OnNextListener l) {
		mOnNextListener = l;
	}

	public void setOnUserListener(OnUserListener l) {
		mOnUserListener = l;
	}

	public void setOnMsgListener(OnMsgListener l) {
		mOnMsgListener = l;
	}

	public void setOnPreviousListener(OnPreviousListener l) {
		mOnPreviousListener = l;
	}

	public void setOnClickImageListener(OnClickImageListener l) {
		mOnclickImageListener = l;
	}

	public void setOnClickTitleListener(OnClickTitleListener l) {
		mOnClickTitleListener = l;
	}

	public void setOnClickTwoImageListener(OnClickTwoImageListener l) {
		mOnClickTwoImageListener = l;
	}

	public void setOnClickTextImageListener(OnClickTextImageListener l) {
		mOnClickTextImageListener = l;
	}

	public void setTitle(int resId) {
		mTextTitle.setText(resId);
	}

	public void setTitle(CharSequence title) {
		mTextTitle.setText(title);
	}

	public void setTitleColor(int color) {
		mTextTitle.setTextColor(color);
	}

	public String getTitle() {
		String str = null;
		try {
			str = mTextTitle.getText().toString();
		} catch (Exception e) {
		}
		return str;
	}

	public View setLeftTool(int toolId) {
		mGroupLeft.removeAllViews();
		return addTool(mGroupLeft, toolId);
	}

	public View setRightTool(int toolId) {
		mGroupRight.removeAllViews();
		return addTool(mGroupRight, toolId);
	}

	public View setRightTool(int toolId, int imgidOrNum) {
		mGroupRight.removeAllViews();
		return addTool(mGroupRight, toolId, imgidOrNum);
	}

	public View setRightTextImageTool(int toolId, int imgidOrNum1,
			int imgidOrNum2) {
		mGroupRight.removeAllViews();
		return addTool(mGroupRight, toolId, imgidOrNum1, imgidOrNum2);
	}

	public View setRightTwoTool(int toolId, int imgidOrNum1,
			int imgidOrNum2) {
		mGroupRight.removeAllViews();
		return addTool(mGroupRight, toolId, imgidOrNum1, imgidOrNum2);
	}

	private View addTool(ViewGroup parent, int toolId) {
		View v = null;
		switch (toolId) {
		case TOOL_BACK:
			v = addBack(parent);
			break;
		case TOOL_NEXT:
			v = addNext(parent);
			break;
		case TOOL_USER:
			v = addUser(parent);
			break;
		case TOOL_PREVIOUS:
			v = addPrevious(parent);
			break;
		}
		return v;
	}

	private View addTool(ViewGroup parent, int toolId, int imgidOrNum) {
		View v = null;
		switch (toolId) {
		case TOOL_MSG:
			v = addMsg(parent, imgidOrNum);
			break;
		case TOOL_IMAGE:
			v = addImage(parent, imgidOrNum);
			break;
		}
		return v;
	}

	private View addTool(ViewGroup parent, int toolId, int imgidOrNum1,
			int imgiidOrNum2) {
		View v = null;
		switch (toolId) {
		case TOOL_TWO_IMAGE:
			v = addImage(parent, imgidOrNum1, imgiidOrNum2);
			break;
		case TOOL_TEXT_IMAGE:
			v = addTextImage(parent, imgidOrNum1, imgiidOrNum2);
			break;
		}
		return v;
	}

	private View addNext(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.title_bar_next, parent, false);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnNextListener != null) {
					mOnNextListener.onNext(TitleBar.this);
				}
			}
		});
		v.setTag(TOOL_NEXT);
		parent.addView(v);
		return v;
	}

	private View addBack(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.title_bar_back, parent, false);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnBackListener != null) {
					mOnBackListener.onBack(TitleBar.this);
				}
			}
		});
		v.setTag(TOOL_BACK);
		parent.addView(v);
		return v;
	}

	private View addUser(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.title_bar_user, parent, false);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnUserListener != null) {
					mOnUserListener.onUser(TitleBar.this);
				}
			}
		});
		v.setTag(TOOL_USER);
		parent.addView(v);
		return v;
	}

	private View addMsg(ViewGroup parent, int number) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.title_bar_msg, parent, false);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnMsgListener != null) {
					mOnMsgListener.onMsg(TitleBar.this);
				}
			}
		});
		TextView mUnreadNum = (TextView) v.findViewById(R.id.tv_unread_count);
		if (number > 0) {
			mUnreadNum.setVisibility(View.VISIBLE);
			if (number < 100) {
				mUnreadNum.setText(number + "");
			} else {
				mUnreadNum.setText(R.string.im_many_unread_number);
			}
		} else {
			mUnreadNum.setVisibility(View.INVISIBLE);
		}
		v.setTag(TOOL_MSG);
		parent.addView(v);
		return v;
	}

	private View addPrevious(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.title_bar_previous, parent, false);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnPreviousListener != null) {
					mOnPreviousListener.onPrevious(TitleBar.this);
				}
			}
		});
		v.setTag(TOOL_PREVIOUS);
		parent.addView(v);
		return v;
	}

	private View addImage(ViewGroup parent, int imageId) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.title_bar_image, parent, false);
		ImageView iv = (ImageView) v;
		iv.setImageResource(imageId);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnclickImageListener != null) {
					mOnclickImageListener.onClickImage(TitleBar.this);
				}
			}
		});
		v.setTag(TOOL_IMAGE);
		parent.addView(v);
		return v;
	}

	private View addImage(ViewGroup parent, int imageId1, int imageId2) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		RelativeLayout v = (RelativeLayout) inflater.inflate(
				R.layout.title_bar_two_image, parent, false);

		ImageView imageView1 = (ImageView) v.findViewById(R.id.iv_image1);
		ImageView imageView2 = (ImageView) v.findViewById(R.id.iv_image2);
		imageView1.setImageResource(imageId1);
		imageView2.setImageResource(imageId2);

		imageView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClickTwoImageListener != null) {
					mOnClickTwoImageListener.onClickImage1(v);
				}
			}
		});

		imageView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClickTwoImageListener != null) {
					mOnClickTwoImageListener.onClickImage2(v);
				}
			}
		});

		v.setTag(TOOL_TWO_IMAGE);
		parent.addView(v);
		return v;
	}

	private View addTextImage(ViewGroup parent, int text, int imageId2) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		RelativeLayout v = (RelativeLayout) inflater.inflate(
				R.layout.title_bar_text_image, parent, false);

		TextView textView = (TextView) v.findViewById(R.id.tv_text);

		ImageView imageView2 = (ImageView) v.findViewById(R.id.iv_image);
		if (text != -1) {
			textView.setText(text);
		} else {
			textView.setText("");
		}
		imageView2.setImageResource(imageId2);

		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClickTextImageListener != null) {
					mOnClickTextImageListener.onClickText(v);
				}
			}
		});

		imageView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClickTextImageListener != null) {
					mOnClickTextImageListener.onClickImage(v);
				}
			}
		});
		v.setTag(TOOL_TEXT_IMAGE);
		parent.addView(v);
		return v;
	}
}
