/*
 * Pairs an indicator category with one recorded value and the id of its record, as a list item of
 * the given type. All three arguments are stored as passed, nulls included.
 */
package com.health.client.user.item;

import com.health.client.common.item.BaseItem;
import com.health.core.domain.param.ParamCode;

public class ParamCodeItem extends BaseItem {
    public ParamCode mParamCode;//指标分类
    public String value;//指标值
    public String recordId;//记录id


    public ParamCodeItem(ParamCode paramCode, String recordId, String value, int type) {
        super(type);
        mParamCode = paramCode;
        this.value = value;
        this.recordId = recordId;
    }
}
