package com.bramelia.android.GroceryNinja;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the settings of GroceryNinjaPreferences from the default shared preferences. The defaults
 * here are the defaults of R.xml.grocery_preferences.
 */
public class PreferenceHelper {

	private static boolean getBoolean(Context context, int keyId, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(keyId), defaultValue);
	}

	public static SortType getSortType(Context context) {
		return getBoolean(context, R.string.gn_list_sort_key, true) ? SortType.Aisle : SortType.Name;
	}

	public static CrossOffType getCrossOffType(Context context) {
		return getBoolean(context, R.string.gn_list_cross_key, true) ? CrossOffType.ToBottom : CrossOffType.InPlace;
	}

	public static boolean sortNonAisleToBottom(Context context) {
		return getBoolean(context, R.string.gn_empty_sort_key, true);
	}

	public static boolean groupItemsByStore(Context context) {
		return getBoolean(context, R.string.gn_current_store_key, true);
	}

	public static boolean trackMultiples(Context context) {
		return getBoolean(context, R.string.gn_list_multiples_key, false);
	}

	public static String multiWordDelimiter(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.gn_item_delimiter_key), ",");
	}

	public static boolean isAutoCapitalize(Context context) {
		return getBoolean(context, R.string.gn_capitalize_key, true);
	}

	public static boolean isShowAisles(Context context) {
		return getBoolean(context, R.string.gn_show_aisle_key, true);
	}

	public static boolean isShowPrice(Context context) {
		return getBoolean(context, R.string.gn_show_price_key, false);
	}

	public static boolean isPersistNotes(Context context) {
		return getBoolean(context, R.string.gn_persist_notes_key, false);
	}

	public static boolean isPortraitLock(Context context) {
		return getBoolean(context, R.string.gn_portrait_lock_key, false);
	}

	public static boolean isNinjaSounds(Context context) {
		return getBoolean(context, R.string.gn_ninja_sounds_key, true);
	}

	public static boolean isReceiveSms(Context context) {
		return getBoolean(context, R.string.gn_receivesms_key, false);
	}
}
