/*
 * Shows a settings screen built from the grocery preferences resource. The list screen opens it
 * and rebuilds afterward.
 */
package com.bramelia.android.GroceryNinja;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class GroceryNinjaPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.grocery_preferences);
	}

}
