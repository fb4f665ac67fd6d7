/*
 * Fired once after a batch of new SMS entry names has been saved.
 */
package com.bramelia.android.GroceryNinja.database;

import java.util.EventListener;

public interface SmsEntryListener extends EventListener {
	void onSmsEntryAdded();
}
