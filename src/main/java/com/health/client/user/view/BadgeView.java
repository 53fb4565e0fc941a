/*
 * Provides a small red count badge that starts hidden. setTargetView moves the target into a new
 * FrameLayout at the target's old position, so the badge can sit at that frame's top-end corner.
 * setBadgeCount then shows or hides the badge. The target must already have a parent; otherwise
 * setTargetView returns without placing the badge.
 */
package com.health.client.user.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红点数字角标：挂在目标 View 的右上角
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        // Sizes are given in dp and multiplied by density. At density 2 the height is 32 px and
        // the corner radius 16 px, half the height, which rounds the ends into a pill.
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        setMinWidth((int) (16 * density));
        setHeight((int) (16 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(8 * density);
        setBackgroundDrawable(bg);
        setVisibility(GONE);
    }

    /** 把目标 View 包进 FrameLayout，角标放在其右上角 */
    public void setTargetView(View target) {
        // Detaches the badge from any earlier target first, since a view can have only one parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        // The frame takes the target's index and layout params, so siblings and the parent's
        // layout see no change; the target then fills the frame.
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** 数量 <= 0 时隐藏，超过 99 显示 99+ */
    public void setBadgeCount(int count) {
        if (count <= 0) {
            setVisibility(GONE);
        } else {
            // For example, 7 shows "7", 99 shows "99", and 100 or more shows "99+".
            setText(count < 100 ? String.valueOf(count) : "99+");
            setVisibility(VISIBLE);
        }
    }
}
