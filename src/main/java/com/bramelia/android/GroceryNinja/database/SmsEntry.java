/*
 * Row of the SmsEntry table holding one name saved through addSmsEntriesSkipFirst.
 */
package com.bramelia.android.GroceryNinja.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SmsEntry")
public class SmsEntry {
	
	@DatabaseField(generatedId = true)
	int id;
	
	@DatabaseField
	String name;

	public String getName() {
		return name;
	}
}
