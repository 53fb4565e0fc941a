/*
 * Holds one exam parameter and up to three records of it. The detail row views read mRecord1,
 * mRecord2 and mRecord3 into the first, second and third value columns. Any record slot may be
 * null, and the views show a null slot as a blank cell.
 */
package com.health.client.common.healthrecord.item;

import com.health.client.common.item.BaseItem;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

public class HealthArchivesDetailItem extends BaseItem {
	
	public HealthArchivesDetailItem(String code,ParamCode examInfo,Record record1,Record record2,Record record3,int itemType) {
		super(itemType);
		this.code=code;
		mExamInfo=examInfo;
		mRecord1=record1;
		mRecord2=record2;
		mRecord3=record3;
	}

	public String code;
	
	public Record mRecord1;
	public Record mRecord2;
	public Record mRecord3;
	public ParamCode mExamInfo;
	/**
	 * @param mRecord2 the mRecord2 to set
	 */
	public void addRecord2(Record mRecord2) {
		// Despite its name, this overwrites whatever record is already in the second slot; it does
		// not append. addRecord3 works the same way for the third slot.
		this.mRecord2 = mRecord2;
	}
	/**
	 * @param mRecord3 the mRecord3 to set
	 */
	public void addRecord3(Record mRecord3) {
		this.mRecord3 = mRecord3;
	}
	public ParamCode getExamInfo(){
		return mExamInfo;
	
	}
}
