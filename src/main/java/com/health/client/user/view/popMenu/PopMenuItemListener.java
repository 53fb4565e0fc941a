/*
 * Single-method callback receiving a menu item, its menu and an integer position.
 */
package com.health.client.user.view.popMenu;

public interface PopMenuItemListener
{
    void onItemClick(PopMenuItem menuItem, PopMenu popMenu, int position);
}
