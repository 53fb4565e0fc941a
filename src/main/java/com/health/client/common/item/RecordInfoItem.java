/*
 * Stores a left and right record and a type string, passing only the view type up to
 * RecordDataItem.
 */
package com.health.client.common.item;

import com.health.core.domain.record.Record;

/**
 * 检验检查记录
 */
public class RecordInfoItem extends RecordDataItem {


    /**
     * These fields hide RecordDataItem's fields of the same names. Code holding this object as a
     * RecordDataItem reads the parent's fields, which stay null here.
     */
    public Record recordLeft;
    public Record recordRight;
    public String recordType;


    public RecordInfoItem(Record mleftRecord, Record mRightRecord, String recordType, int type) {
        super(type);
        if (mleftRecord != null) {
            this.recordLeft = mleftRecord;
        }
        if (mRightRecord != null) {
            this.recordRight = mRightRecord;
        }
        this.recordType = recordType;
    }


}
