/*
 * ORMLite row of the Item table: a named grocery item with note, use count, last-use date and
 * price columns. It also holds an unpersisted link to its current list entry, which
 * GroceryNinjaDatabase sets when loading items.
 */
package com.bramelia.android.GroceryNinja.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Item")
public class Item {
	public static final String ITEM_ID = "item_id";
	public static final String NAME = "name";
	@DatabaseField(generatedId = true)
	int id;
	@DatabaseField(index = true)
	String name;
	@DatabaseField
	String note;
	@DatabaseField
	int useCount;
	@DatabaseField
	Date lastUseDate;
	@DatabaseField
	float price;
	
	/**
	 * Not a column. Null when the item is not on the list.
	 */
	Entry currentEntry;
	
	/**
	 * Orders by use count descending, then by name ignoring case. Counts 5 and 2 give 2-5 = -3, so
	 * the 5-count item comes first.
	 */
	public int compareTo(Item item) {
		int ret = item.useCount - this.useCount; // list descending from most to least used
		if (ret == 0)
			ret = this.name.compareToIgnoreCase(item.name); // list by name if same use count
		return ret;
	}

	@Override
	public String toString() {
		int count = (currentEntry == null ? 0 : currentEntry.number);
		// Appends the entry's number only when it is above one, as in "Eggs (3)". Otherwise it
		// shows the name alone.
		return count > 1 ? String.format("%s (%d)", name, count) : name;
	}

	public Item() {}

	public Item(String name) {
		this.name = name;		
	}

	public String getName() {
		return name;
	}

	public void setName(String val) {
		name = val;
	}
	
	public int getId() {
		return id;
	}

	public boolean isCurrentEntry() {
		return currentEntry != null;
	}

	public void setCurrentEntry(Entry val) {
		currentEntry = val;
	}

	public Entry getCurrentEntry() {
		return currentEntry;
	}
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
