package com.bramelia.android.GroceryNinja;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Item;
import com.bramelia.android.GroceryNinja.database.Store;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

	/** The names of the items on the list, sorted. */
	protected List<String> onList() {
		List<String> names = new ArrayList<String>();
		for (Item item : db.getAllItems())
			if (item.isCurrentEntry())
				names.add(item.getName());
		Collections.sort(names);
		return names;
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

	/** Starts the screen that the activity opened last, with the intent it gave, and returns it. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	/** Hands a finished screen's result back to the screen that opened it. */
	protected static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	protected static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Long-presses a row and picks the item of its context menu that has the given id. */
	protected static void longPress(ListView list, int position, int menuItemId) {
		assertTrue(list.showContextMenuForChild(row(list, position)));
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == menuItemId) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no such context menu item");
	}

	/** The dialog shown last: a question or an InputDialog. */
	protected static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Types into the InputDialog shown last, then presses its button. */
	protected static void answer(String text, int button) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		press(button);
	}

	protected static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}
}
