/*
 * Lists two sort orders, by aisle and by name.
 */
package com.bramelia.android.GroceryNinja;

public enum SortType {
	Aisle,
	Name
}
