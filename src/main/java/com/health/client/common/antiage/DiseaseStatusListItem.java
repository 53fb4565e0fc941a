/*
 * Carries one ArchivesInfo record with its list-item type, for DiseaseStatusListItemView to
 * display.
 */
package com.health.client.common.antiage;

import com.health.client.common.item.BaseItem;
import com.health.core.domain.archives.ArchivesInfo;

public class DiseaseStatusListItem extends BaseItem {
	public ArchivesInfo mArchivesInfo;

	public DiseaseStatusListItem(ArchivesInfo archivesInfo, int type, int position) {
		super(type);
		mArchivesInfo = archivesInfo;
	}
}
