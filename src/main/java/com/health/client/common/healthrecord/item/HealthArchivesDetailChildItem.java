/*
 * Pairs one exam record with the parameter that describes its exam, as a list entry; the item type
 * goes to the BaseItem constructor.
 */
package com.health.client.common.healthrecord.item;

import com.health.client.common.item.BaseItem;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

public class HealthArchivesDetailChildItem extends BaseItem {

	public Record mRecord;
	public ParamCode mExamInfo;
	public HealthArchivesDetailChildItem(Record record,ParamCode examInfo,int itemType) {
		super(itemType);
		mRecord=record;
		mExamInfo=examInfo;
	}

}
