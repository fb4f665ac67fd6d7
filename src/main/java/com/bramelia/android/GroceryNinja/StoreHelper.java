/*
 * Static helpers shared by the activities for the current store, whose id lives in default shared
 * preferences under store_id. getCurrentStore reads that id and loads the store, updateTitle
 * builds the window title from it, and updateLocations copies aisle labels and sort orders from a
 * store's aisles onto list entries.
 */
package com.bramelia.android.GroceryNinja;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bramelia.android.GroceryNinja.database.Aisle;
import com.bramelia.android.GroceryNinja.database.Entry;
import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Store;

import java.util.ArrayList;
import java.util.List;

public class StoreHelper {
	
	public static void setCurrentStoreId(Activity activity, int id) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("store_id", id);
		editor.commit();
	}

	public static int getCurrentStoreId(Activity activity) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		// -1 means no store has been chosen yet, and getCurrentStore treats any negative id as no
		// store.
		return settings.getInt("store_id", -1);
	}
	
	public static Store getCurrentStore(Activity activity) {
		int id = getCurrentStoreId(activity);
		Store store = null;
		if (id >= 0) {
			GroceryNinjaDatabase.initializeInstance(activity);
			store = GroceryNinjaDatabase.getInstance().getStore(id);
		}
		return store;
	}
	
	public static Store getStoreFromIntent(Intent intent) {
		Store ret = null;
        Bundle extras = intent.getExtras();
        Integer storeId = extras != null ? extras.getInt("store_id") : null;
        if (storeId != null) {
        	ret = GroceryNinjaDatabase.getInstance().getStore(storeId);
        }
		return ret;
	}

	public static void updateTitle(Activity activity) {
		Store store = getCurrentStore(activity);
		
		Resources resources = activity.getResources();
		String str = resources.getString(R.string.app_name);

		if(store == null) {
			activity.setTitle(str);
			
		} else {
			// With a current store the title is the app name, a dash, the store name and its
			// description in parentheses, for example 'App - Main St (downtown)'.
			StringBuffer sb = new StringBuffer();
			sb.append(str);

			sb.append(" - ");
			sb.append(store.getName());
			sb.append(" (");
			sb.append(store.getDescription());
			sb.append(")");
			activity.setTitle(sb.toString());
		}
	}

	/**
	 * Entries whose item has no aisle, or whose aisle has a null identifier, get an empty label
	 * and sort order -1. With emptiesToBottom set they get Integer.MAX_VALUE instead, so an
	 * ascending sort places them after every aisle rather than before. A null store passes null
	 * aisle ids to the lookup.
	 */
	public static void updateLocations(Store store, List<Entry> entries, boolean emptiesToBottom) {
		ArrayList<Integer> aisleIds = null;
		if(store != null) {
			aisleIds = GroceryNinjaDatabase.getInstance().getAllAisleIds(store, false);
		}
		
		for(Entry entry : entries) {
			String aisleIdentifier = "";
			int aisleSortOrder = -1;
			if(emptiesToBottom) {
				aisleSortOrder = Integer.MAX_VALUE;
			}
			// CAREFUL -- you go to the DB once for each entry here!
			Aisle aisle = GroceryNinjaDatabase.getInstance().getAisleFor(aisleIds, entry.getItemId());
			if(aisle != null && aisle.getIdentifier() != null) {
				// Uses Aisle.toString, so a one- or two-character identifier such as 'D' becomes
				// 'Aisle D'.
				aisleIdentifier = aisle.toString();
				aisleSortOrder = aisle.getSortOrder();
			}
			
			entry.setAisleIdentifier(aisleIdentifier);
			entry.setAisleSortOrder(aisleSortOrder);
		}
	}
}
