/*
 * Popup list that spans the full window width. Construction inflates the layout, configures the
 * popup and immediately dims the host activity to half opacity; dismissal, by tapping above the
 * title or otherwise, restores full opacity. setInfo fills the list with a fixed leading entry
 * followed by the given strings and caps the popup height at a third of the screen. The context is
 * cast to Activity throughout, so it must be an Activity.
 */
package com.health.client.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.health.client.common.utils.ListViewUtil;
import com.health.client.user.R;
import com.health.client.user.utils.Constant;

import java.util.List;

public class ScreenPopwindow extends PopupWindow {

    private Context mContext;
    private View mPopView;
    private TextView mTvTitle;
    private ListView mListView;
    private View mContentView;

    public ScreenPopwindow(Context context) {
        super(context);
        mContext = context;

        init(context);
        setPopupWindow();
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        mPopView = layoutInflater.inflate(R.layout.screen_window, null);
        mTvTitle = (TextView) mPopView.findViewById(R.id.tv_title);
        mListView = (ListView) mPopView.findViewById(R.id.list);

    }

    @SuppressLint("InlinedApi")
    private void setPopupWindow() {
        setContentView(mPopView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        // Transparent background drawable, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));

        mPopView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // An ACTION_UP whose y lies above the title's top edge dismisses the popup, and
                // every touch is consumed by returning true.
                int height = mPopView.findViewById(R.id.tv_title).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                        lp.alpha = 1f;
                        ((Activity) mContext).getWindow().setAttributes(lp);
                    }
                }
                return true;
            }
        });

        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        });

        // Dimming happens at construction, not when the popup is shown, so the host dims as soon
        // as this object exists.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = 0.5f;
        ((Activity) mContext).getWindow().setAttributes(lp);

    }


    public void setInfo(List<String> list) {

        String[] str = null;
        if (list != null) {

            // The array is one longer than the list: index 0 holds the fixed "全部显示" entry and item
            // i moves to i + 1, so ["A","B"] becomes [fixed, "A", "B"].
            str = new String[list.size() + 1];
            str[0] = "全部显示";

            for (int i = 0; i < list.size(); i++) {
                str[i + 1] = list.get(i);
            }

        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.list_item_simple2, str);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item click only shows a tip with the clicked text.
                Constant.showTipInfo(view.getContext(), "点击了---" + adapter.getItem(position));

            }
        });

        int height = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
        int windowHeight = ListViewUtil.getListViewHeight(mListView);
        // The list's measured height is capped to a third of the display height. A 1920-pixel
        // screen caps it at 640, and shorter lists keep the wrap-content height.
        if (windowHeight > height / 3) {
            setHeight(height / 3);
        }


    }


}
