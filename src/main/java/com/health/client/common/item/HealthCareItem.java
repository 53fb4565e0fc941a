/*
 * Wraps health-care data as a list row of the given type, built from plain strings, a
 * HealthCareInfo at a position, a first-level category, or a HealthCareTree node. Each constructor
 * fills only some of the fields. Those given an info, category or tree parse id from its string id
 * when that is non-empty.
 */
package com.health.client.common.item;

import android.text.TextUtils;

import com.health.client.common.utils.BaseConstant;
import com.health.core.domain.antiAging.HealthCareInfo;
import com.health.core.domain.antiAging.HealthCareTree;
import com.health.core.domain.common.BaseCategory;

public class HealthCareItem extends BaseItem {

    /**
     * 一级分类
     */
    public BaseCategory<HealthCareInfo> mBaseCategory;
    public HealthCareInfo info;
    public String text;
    public int index;
    public String title;
    public String categoryId;
    public HealthCareTree subInfo;

    public HealthCareItem(String title, String categoryId, int type) {
        super(type);
        this.categoryId = categoryId;
        this.title = title;
        this.type = type;
    }


    public HealthCareItem(HealthCareInfo info, int index, int type) {
        super(type);
        // A null info or an empty id leaves id at 0; a non-numeric id makes Long.parseLong throw.
        if (info != null && !TextUtils.isEmpty(info.getId())) {
            id = Long.parseLong(info.getId());
        }
        key = BaseConstant.createItemKey(id, index);
        this.type = type;
        this.index = index;
        this.info = info;
    }

    public HealthCareItem(BaseCategory<HealthCareInfo> baseCategory, int type) {
        super(type);
        // baseCategory must be non-null, because it is read without a check.
        if (!TextUtils.isEmpty(baseCategory.getId())) {
            id = Long.parseLong(baseCategory.getId());
        }
        this.title = baseCategory.getName();
        this.type = type;
        this.mBaseCategory = baseCategory;
    }

    public HealthCareItem(HealthCareTree subHealthTree, int type, int position) {
        super(type);
        // Same id rule as the info constructor: "7" gives 7, while a null tree or empty id gives
        // 0.
        if (subHealthTree != null && !TextUtils.isEmpty(subHealthTree.getId())) {
            id = Long.parseLong(subHealthTree.getId());
        }
        key = BaseConstant.createItemKey(id, index);
        this.type = type;
        this.subInfo = subHealthTree;
    }


}
