/*
 * Row of the Location table that ties one item to one aisle, and through the aisle to a store,
 * with a price for that place. Neither reference may be null.
 */
package com.bramelia.android.GroceryNinja.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Location")
public class Location {
	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField(canBeNull = false, foreign = true)
	Item item;
	
	@DatabaseField(canBeNull = false, foreign = true)
	Aisle aisle;
	
	@DatabaseField
	float price;
	
	@Override
	public String toString() {
		return "(" + item.name + "@" + aisle + ")";
	}
	
	public Location() {}
	
	public Location(Item item, Aisle aisle) {
		this.item = item;
		this.aisle = aisle;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getPrice() {
		return price;		
	}
}
