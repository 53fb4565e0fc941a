/*
 * Wraps anti-aging data as a list row whose view kind is the type passed to BaseItem. Each
 * constructor fills only some of the public fields, so a reader must know which constructor built
 * an item before trusting a field; the rest stay null, 0 or, for isExpert, true. Only the
 * AntiAgingInfo-and-index constructor sets key and attaches a FileItem. That constructor and the
 * BaseCategory constructor are the only ones that derive id, and only the two category
 * constructors set title.
 */
package com.health.client.common.item;

import android.text.TextUtils;

import com.health.client.common.utils.BaseConstant;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;
import com.health.core.domain.antiAging.AntiAgingTree;
import com.health.core.domain.common.BaseCategory;

import java.util.ArrayList;

public class AntiAgeProgramItem extends BaseItem {

    /**
     * 一级分类
     */
    public BaseCategory<AntiAgingInfo> mBaseCategory;
    public AntiAgingInfo mAntiAgingInfo;
    public AntiAgingItem mAntiAgingItem;
    public AntiAgingTree mAntiAgingTree;
    public AntiAgingServiceInfo mAgingServiceInfo;
    public String text;
    public int index;
    public boolean isExpert = true;
    public AntiAgingInfo info;
    public String title;
    public String menuId;
    public String categoryId;


    /**
     * Builds a row from a title and category id only; id, key and files keep their defaults.
     */
    public AntiAgeProgramItem(String title,String categoryId, int type) {
        super(type);
        this.categoryId = categoryId;
        this.title = title;
        this.type = type;
    }


    public AntiAgeProgramItem(AntiAgingInfo info, int index, int type) {
        super(type);
        // id is parsed from the info's string id only when that is non-empty, e.g. "42" becomes
        // 42. An absent id leaves 0, and a non-numeric one makes Long.parseLong throw
        // NumberFormatException.
        if (info != null && !TextUtils.isEmpty(info.getId())) {
            id = Long.parseLong(info.getId());
        }
        // The key is built even when info is null, from id 0 and the given index.
        key = BaseConstant.createItemKey(id, index);
        this.type = type;
        this.index = index;
        this.info = info;

        if (info != null) {
            info.getList();
            // The attached FileItem reuses this item's id, type and key at file index 0, and no
            // url is set for it here.
            FileItem fileItem = new FileItem(id, 0, type, key);
            fileItem.loadTag = null;
            fileItem.scaleType = 2;
            fileItem.loadState = 0;
            if (files == null) {
                files = new ArrayList<FileItem>();
            }
            files.add(fileItem);
        }
    }

    public AntiAgeProgramItem(AntiAgingInfo antiAgingInfo, AntiAgingItem antiAgingItem, int type) {
        super(type);
        if (antiAgingItem != null) {
            this.mAntiAgingItem = antiAgingItem;
            this.mAntiAgingInfo = antiAgingInfo;
        }
    }

    public AntiAgeProgramItem(AntiAgingItem antiAgingItem, int type, int index) {
        super(type);
        if (antiAgingItem != null) {
            this.mAntiAgingItem = antiAgingItem;
        }
    }

    public AntiAgeProgramItem(AntiAgingInfo antiAgingInfo, AntiAgingTree antiAgingTree, int type) {
        super(type);
        if (antiAgingTree != null) {
            this.mAntiAgingTree = antiAgingTree;
            this.mAntiAgingInfo = antiAgingInfo;
        }
    }

    public AntiAgeProgramItem(AntiAgingTree antiAgingTree, int index, int type) {
        super(type);
        if (antiAgingTree != null) {
            this.mAntiAgingTree = antiAgingTree;
        }
    }

    public AntiAgeProgramItem(BaseCategory<AntiAgingInfo> baseCategory, int type) {
        super(type);
        // baseCategory must be non-null, since it is dereferenced without a check; an empty id
        // leaves id at 0.
        if (!TextUtils.isEmpty(baseCategory.getId())) {
            id = Long.parseLong(baseCategory.getId());
        }
        this.title = baseCategory.getName();
        this.type = type;
        this.mBaseCategory = baseCategory;
    }

    public AntiAgeProgramItem(AntiAgingTree antiAgingTree, int type) {
        super(type);
        if (antiAgingTree != null) {
            this.mAntiAgingTree = antiAgingTree;
        }
    }

    public AntiAgeProgramItem(AntiAgingInfo antiAgingInfo, AntiAgingServiceInfo antiAgingServiceInfo, int type) {
        super(type);
        if (antiAgingServiceInfo != null) {
            this.mAgingServiceInfo = antiAgingServiceInfo;
        }
        // The info is stored whether or not the service info was null.
        this.mAntiAgingInfo = antiAgingInfo;
    }
}
