/*
 * ORMLite row of the Store table with name, description and current and expanded flags. It also
 * holds totals that are not persisted, computed from entries priced for this store:
 * setLocationEntries keeps the entries and recomputes the sum of all their location prices and the
 * sum of those in the basket.
 */
package com.bramelia.android.GroceryNinja.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "Store")
public class Store implements GroceryListable {	
	public static final String STORE_ID = "store_id";

	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField(index = true)
	String name;

	@DatabaseField
	String description;

	@DatabaseField
	boolean current;

	@DatabaseField
	boolean expanded;

	// not persisted
	List<Entry> locationEntries;
	float locationTotal;
	float basketTotal;

	public Store() {
	}

	public Store(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Compares names case-sensitively, unlike Item's case-insensitive order.
	 */
	public int compareTo(Store store) {
		return name.compareTo(store.name);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean isListEntry() {
		// Always false for stores.
		return false;
	}
	
	public void setExpanded(boolean val) {
		expanded = val;
	}
	
	public boolean isExpanded() {
		return expanded;
	}

	public float getLocationTotal() {
		return locationTotal;
	}

	public float getBasketTotal() {
		return basketTotal;
	}

	public void setLocationEntries(List<Entry> locationEntries) {
		// save the location entries
		this.locationEntries = locationEntries;					
		updateLocationTotal();
	}

	/**
	 * Both totals restart from zero, so repeated calls after prices or basket flags change never
	 * double count. With no entries set, both stay 0. Prices 2.5 and 1.0, with only the second in
	 * the basket, give 3.5 and 1.0.
	 */
	public void updateLocationTotal() {
		// recompute locationTotal & basketTotal
		locationTotal = 0;
		basketTotal = 0;
		if (locationEntries != null) {
			for (Entry entry : locationEntries) {
				float price = entry.getLocationPrice();
				locationTotal += price;
				if (entry.isInBasket())
					basketTotal += price;
			}
		}		
	}
}
