/*
 * Holds one country entry: its name, number, sort key and photo.
 */
package com.health.client.common.view.country;

import android.graphics.drawable.Drawable;

public class CountryModel {
	public String countryName;
	public String countryNumber;
	public String simpleCountryNumber;
	public String countrySortKey;
	public Drawable contactPhoto;

	public CountryModel(String name, String number, String sortKey) {
		countryName = name;
		countryNumber = number;
		countrySortKey = sortKey;
		
		if (number != null) {
			// Strips hyphens and whitespace, so "+86 10-1234" becomes "+86101234"; a null number
			// leaves this null.
			simpleCountryNumber = number.replaceAll("\\-|\\s", "");
		}	
	}
}
