/*
 * Holds one anti-aging entry for a list row: the tree node, its position and the related info are
 * stored together, and only when the tree node is non-null. Every other public field keeps its
 * default, with isExpert starting as true.
 */
package com.health.client.common.item;

import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingTree;

public class AntiAgePeriItem extends BaseItem
{
    public AntiAgingTree mAntiAgingTree;
    public String text;
    public int index;
    public AntiAgingInfo mAntiAgingInfo;
    public boolean isExpert = true;
    public AntiAgingInfo info;
    public String title;
    public String menuId;
    public String categoryId;

    public AntiAgePeriItem(AntiAgingInfo antiAgingInfo, AntiAgingTree antiAgingTree, int index, int type)
    {
        super(type);
        if (antiAgingTree != null)
        {
            this.mAntiAgingTree = antiAgingTree;
            this.index = index;
            mAntiAgingInfo = antiAgingInfo;
        }
    }
}
