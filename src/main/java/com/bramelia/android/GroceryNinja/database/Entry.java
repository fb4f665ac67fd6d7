/*
 * ORMLite-mapped shopping list entry for one item, tracking how many are wanted and how many are
 * already in the basket. Only the annotated fields are stored. The aisle label, aisle sort order
 * and location price live only in memory, and StoreHelper.updateLocations fills in the aisle pair.
 */
package com.bramelia.android.GroceryNinja.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Entry")
public class Entry implements GroceryListable {

	public static final String ENTRY_ID = "entry_id";

	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField(canBeNull = false, foreign = true)
	Item item;

	@DatabaseField()
	int number;
	
	@DatabaseField
	int numberInBasket;
	
	@DatabaseField
	String note;
	
	String aisleIdentifier;
	
	int aisleSortOrder;
	
	/** The price of the item at the location where we are shopping (if any) */
	float locationPrice;
	
	public Entry() {
	}

	public Entry(Item item) {
		this.item = item;
		this.number = 1;
		this.numberInBasket = 0;
	}

	/**
	 * With number 3, basket 1 gives 'Milk (1/3)' and basket 0 or 3 gives 'Milk (3)'. With number 1
	 * the result is just the name.
	 */
	@Override
	public String toString() {
		String ret = item.name;
		if(number > 1) {
			if(numberInBasket > 0 && numberInBasket < number) {
				ret = String.format("%s (%d/%d)", item.name, numberInBasket, number);
			} else {
				ret = String.format("%s (%d)", item.name, number);
			}
		}
		return ret;
	}
	
	public int getId() {
		return id;
	}
	
	public String getItemName() {
		return item.name;
	}
	
	public void setAisleIdentifier(String val) {
		aisleIdentifier = val;
	}
	
	public String getAisleIdentifier() {
		return aisleIdentifier;
	}
	
	public void setAisleSortOrder(int val) {
		aisleSortOrder = val;
	}
	
	public int getAisleSortOrder() {
		return aisleSortOrder;
	}

	public boolean isInBasket() {
		return number == numberInBasket;
	}

	public void reset() {
		numberInBasket = 0;
		
	}
	
	/**
	 * Never takes number below 1, and pulls numberInBasket down so it never exceeds number.
	 */
	public void subtractFromNumber() {
		if(number >= 2) {
			number--;
			if(number < numberInBasket)
				numberInBasket = number;
			
		}
	}
	
	public void setNumber(int num) {
		number = num;
		if(number < numberInBasket)
			numberInBasket = number;
	}
	/**
	 * Leaves numberInBasket alone, so an entry that was fully in the basket no longer counts as in
	 * the basket.
	 */
	public void addToNumber() {
		number++;
	}

	/**
	 * Stops at number, so repeated taps can't put more in the basket than are wanted.
	 */
	public void addToBasket() {
		if(numberInBasket < number) {
			numberInBasket++;
		}
		
	}

	public void addAllToBasket() {
		numberInBasket = number;
		
	}

	public int getItemId() {
		return item.id;
	}
	
	@Override
	public boolean isListEntry() {
		return true;
	}

	public int getNumber() {
		return number;
	}

	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	public void setLocationPrice(float price) {
		locationPrice = price;
	}
	
	public float getLocationPrice() {
		return locationPrice;
	}
}
