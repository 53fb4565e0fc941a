/*
 * Pairs a title with an icon drawable. Both are set only in the constructor and read by PopMenu
 * when it builds each grid cell.
 */
package com.health.client.user.view.popMenu;

import android.graphics.drawable.Drawable;

/**
 * 弹出菜单的一项：标题 + 图标
 */
public class PopMenuItem
{
    private String title;
    private Drawable drawable;

    public PopMenuItem(String title, Drawable drawable)
    {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle()
    {
        return title;
    }

    public Drawable getDrawable()
    {
        return drawable;
    }
}
