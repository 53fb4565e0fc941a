/*
 * Wraps a RecordSet and up to three Record values, kept as left, middle and right fields, as a
 * list row. Constructors given a non-null RecordSet copy its type into recordType. Only the
 * two-record and set-only constructors also parse its id.
 */
package com.health.client.common.item;

import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

public class RecordDataItem extends BaseItem {
    public Record recordLeft;
    public Record recordRight;
    public Record recordMiddle;
    public RecordSet mRecordSet;
    public String recordType;
    public boolean isExpert = true;
    public boolean isPicker;

    /**
     * Unlike the two-record and set-only constructors, this one never sets id, so it stays 0.
     */
    public RecordDataItem(RecordSet mRecordSet, Record mleftRecord, Record mMiddleRecord, Record mRightRecord, int type) {
        super(type);
        if (mleftRecord != null) {
            this.recordLeft = mleftRecord;
        }
        if (mRightRecord != null) {
            this.recordRight = mRightRecord;
        }
        if (mMiddleRecord != null) {
            this.recordMiddle = mMiddleRecord;
        }
        if (mRecordSet != null) {

            recordType = mRecordSet.getType();
            this.mRecordSet = mRecordSet;
        }
    }

    public RecordDataItem(RecordSet mRecordSet, Record mleftRecord, Record mRightRecord, int type) {
        super(type);
        if (mleftRecord != null) {
            this.recordLeft = mleftRecord;
        }
        if (mRightRecord != null) {
            this.recordRight = mRightRecord;
        }
        if (mRecordSet != null) {
            recordType = mRecordSet.getType();
            this.mRecordSet = mRecordSet;
            // A null set id leaves 0; an empty or non-numeric one makes Long.parseLong throw.
            if (mRecordSet.getId() != null) {
                id = Long.parseLong(mRecordSet.getId());
            }
        }
    }


    public RecordDataItem(RecordSet mRecordSet, int type) {
        super(type);
        if (mRecordSet != null) {
            this.mRecordSet = mRecordSet;
            if (mRecordSet.getId() != null) {
                id = Long.parseLong(mRecordSet.getId());
            }
            recordType = mRecordSet.getType();
        }
    }

    /**
     * Builds a row with only its type; RecordInfoItem uses it as its super call.
     */
    public RecordDataItem(int type) {
        super(type);
    }


}
