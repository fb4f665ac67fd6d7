package com.bramelia.android.GroceryNinja.database;

/**
 * Entry implements this interface and returns true from isListEntry.
 */
public abstract interface GroceryListable {
	public abstract boolean isListEntry();
}
