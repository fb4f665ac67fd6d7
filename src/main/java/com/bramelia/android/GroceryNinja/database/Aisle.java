/*
 * ORMLite-mapped aisle belonging to one store, with an identifier label and an integer sort order
 * that StoreHelper copies onto list entries.
 */
package com.bramelia.android.GroceryNinja.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Aisle")
public class Aisle {
	
	public static final String AISLE_ID = "aisle_id";
	public static final String IDENTIFIER = "identifier";
	
	@DatabaseField(generatedId = true)
	int id;
	
	@DatabaseField(canBeNull = false, foreign = true)
	Store store;
	
	@DatabaseField(index = true)
	String identifier; // for example: 'D'
	
	@DatabaseField
	String description; // for example: 'Frozen Foods - Pizza, Waffles, Fish Sticks, Ice Cream'

	/**
	 * Not set by either constructor, so it stays 0 until setSortOrder is called.
	 */
	@DatabaseField()
	int sortOrder;
	
	public Aisle() {
	}
	
	public Aisle(Store store, String identifier, String description) {
		this.store = store;
		this.identifier = identifier;
		this.description = description;
	}
	
	/**
	 * Identifiers of one or two characters get an 'Aisle ' prefix, so 'D' shows as 'Aisle D'.
	 * Longer ones such as 'Bakery' show as they are, and null gives an empty string.
	 */
	@Override
	public String toString() {
		String ret = identifier;
		if(identifier != null && identifier.length() <= 2) {
			ret = "Aisle " + identifier;
		} else if (identifier == null) {
			ret = "";
		}
		
		return ret;
	}

	public void setIdentifier(String val) {
		identifier = val;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public void setSortOrder(int val) {
		sortOrder = val;
	}
	
	public int getSortOrder() {
		return sortOrder;
	}
	
}
