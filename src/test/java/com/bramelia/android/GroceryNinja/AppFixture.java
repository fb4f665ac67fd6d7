package com.bramelia.android.GroceryNinja;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Item;
import com.bramelia.android.GroceryNinja.database.Store;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each starts on a new database, as a first run does.
 */
public abstract class AppFixture {

	protected Context app;
	protected GroceryNinjaDatabase db;

	@Before
	public void newDatabase() throws Exception {
		// The singleton outlives a test's application and data folder.
		Field singleton = GroceryNinjaDatabase.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		app = RuntimeEnvironment.getApplication();
		GroceryNinjaDatabase.initializeInstance(app);
		db = GroceryNinjaDatabase.getInstance();
	}

	/** Makes a store the current one, as StoreEditActivity does for a new store. */
	protected Store currentStore(String name, String description) {
		int id = db.createNewStore(name, description);
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("store_id", id).commit();
		return db.getStore(id);
	}

	/** Puts the named items on the list for the store, as typing them on the item screen does. */
	protected Item[] addToList(Store store, String... names) {
		Item[] items = db.getOrCreateItems(store, db.getConfirmationItems(String.join(",", names), ",", false));
		db.addItemsToList(store, items);
		return items;
	}

	protected void setPreference(int keyId, Object value) {
		android.content.SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
		if (value instanceof Boolean)
			editor.putBoolean(app.getString(keyId), (Boolean) value);
		else
			editor.putString(app.getString(keyId), (String) value);
		editor.commit();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen that the activity asked for last, with its intent, and returns it. */
	protected static Activity startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
