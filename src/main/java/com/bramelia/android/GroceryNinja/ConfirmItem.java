/*
 * One confirmation-screen entry: a name, whether the user rejected it, and its existing item, null
 * when the entry is new.
 */
package com.bramelia.android.GroceryNinja;

import com.bramelia.android.GroceryNinja.database.Item;

public class ConfirmItem {

	public String name;
	public boolean rejected = false;

	public Item item;

	public boolean isNewEntry() {
		return (item == null);
	}
}
