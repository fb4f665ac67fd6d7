/*
 * Lets list code ask whether an object is a list entry, and Entry answers true.
 */
package com.bramelia.android.GroceryNinja.database;

public interface GroceryListable {
	public boolean isListEntry();
}
