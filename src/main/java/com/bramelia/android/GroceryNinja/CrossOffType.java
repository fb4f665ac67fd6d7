package com.bramelia.android.GroceryNinja;

/**
 * Determines whether the cross off button will leave a crossed-off
 * item in place or move it to the bottom of the list.
 */
public enum CrossOffType {
	/**
	 * Crossed-off item keeps its position in the list.
	 */
	InPlace,
	ToBottom
}
