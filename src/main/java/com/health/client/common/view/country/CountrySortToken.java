/*
 * Groups three text fields, each starting empty rather than null.
 */
package com.health.client.common.view.country;

public class CountrySortToken {
	public String simpleSpell = "";
	public String wholeSpell = "";
	public String chName = "";
}
