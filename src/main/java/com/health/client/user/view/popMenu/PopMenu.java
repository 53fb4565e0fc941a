/*
 * Builds a full-screen overlay holding a grid of icon-and-title cells, three per row, and adds it
 * to the activity's decor view. Builder collects the activity, the items and the listener, and
 * build passes them to the private constructor. show creates the view on first use, reuses it
 * afterwards and fades it in, while hide removes it. The mShowing flag makes repeated show or hide
 * calls do nothing. A background tap hides the menu; a cell tap hides it and then reports the
 * item, the menu and the item's index to the listener.
 */
package com.health.client.user.view.popMenu;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖在 Activity 上的九宫格弹出菜单，点空白处关闭
 */
public class PopMenu
{
    private static final int COLUMNS = 3;

    private final Activity mActivity;
    private final List<PopMenuItem> mMenuItems;
    private final PopMenuItemListener mListener;
    /**
     * Built on the first show and cached, so later changes to the item list do not reach an
     * already built view.
     */
    private FrameLayout mRootView;
    private boolean mShowing;

    private PopMenu(Builder builder)
    {
        mActivity = builder.activity;
        // This is the builder's own list, not a copy, so items added through the builder after
        // build but before the first show still appear.
        mMenuItems = builder.itemList;
        mListener = builder.listener;
    }

    public void show()
    {
        if (mShowing) {
            return;
        }
        if (mRootView == null) {
            mRootView = buildView();
        }
        // Adding the overlay to the decor view places it above all of the window's content.
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        decorView.addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Only showing is animated; hide removes the view at once.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(200);
        mRootView.startAnimation(fadeIn);
        mShowing = true;
    }

    public void hide()
    {
        if (!mShowing) {
            return;
        }
        // The parent is looked up rather than assumed, so an overlay that is already detached is
        // skipped without error.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        mShowing = false;
    }

    public boolean isShowing()
    {
        return mShowing;
    }

    private FrameLayout buildView()
    {
        FrameLayout root = new FrameLayout(mActivity);
        root.setBackgroundColor(Color.parseColor("#F2FFFFFF"));
        // A clickable root consumes taps so they do not reach the activity beneath; any tap
        // outside a cell lands here and hides the menu.
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        GridLayout grid = new GridLayout(mActivity);
        grid.setColumnCount(COLUMNS);
        // Each cell takes a third of the screen width in pixels, for example 1080 / 3 = 360;
        // integer division drops any remainder.
        int cellWidth = mActivity.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        for (int i = 0; i < mMenuItems.size(); i++) {
            grid.addView(buildItemView(mMenuItems.get(i), i), cellWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The grid sits centered at the bottom, lifted 60 dp from the edge.
        lp.bottomMargin = dp(60);
        root.addView(grid, lp);
        return root;
    }

    private View buildItemView(final PopMenuItem item, final int position)
    {
        LinearLayout cell = new LinearLayout(mActivity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, dp(12), 0, dp(12));

        ImageView icon = new ImageView(mActivity);
        icon.setImageDrawable(item.getDrawable());
        cell.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));

        TextView title = new TextView(mActivity);
        title.setText(item.getTitle());
        title.setTextSize(13);
        title.setTextColor(Color.parseColor("#666666"));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(6), 0, 0);
        cell.addView(title);

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding first means the listener runs with the menu already closed and may call
                // show again.
                hide();
                if (mListener != null) {
                    mListener.onItemClick(item, PopMenu.this, position);
                }
            }
        });
        return cell;
    }

    private int dp(int value)
    {
        // Adding 0.5 makes the int cast round to nearest. For example, 6 dp at density 2.75 is
        // 16.5, plus 0.5 gives 17, where plain truncation would give 16.
        return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class Builder
    {
        private Activity activity;
        private final List<PopMenuItem> itemList = new ArrayList<>();
        private PopMenuItemListener listener;

        public Builder attachToActivity(Activity activity)
        {
            this.activity = activity;
            return this;
        }

        public Builder addMenuItem(PopMenuItem menuItem)
        {
            itemList.add(menuItem);
            return this;
        }

        public Builder setOnItemClickListener(PopMenuItemListener listener)
        {
            this.listener = listener;
            return this;
        }

        /**
         * No checks are made here; attachToActivity must have been called, since the menu uses the
         * activity when it builds and shows.
         */
        public PopMenu build()
        {
            return new PopMenu(this);
        }
    }
}
