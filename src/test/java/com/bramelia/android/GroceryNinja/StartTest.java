/*
 * Launches GroceryListView with the package's launcher intent and checks the first screen, both on
 * a fresh install and after a store with entries is made current.
 */
package com.bramelia.android.GroceryNinja;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;

import com.bramelia.android.GroceryNinja.database.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppFixture {

	private GroceryListView launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = start(GroceryListView.class, intent);
		// Fails if the manifest's launcher stops naming GroceryListView.
		assertEquals(GroceryListView.class.getName(), intent.getComponent().getClassName());
		return (GroceryListView) activity;
	}

	@Test
	public void firstRunOpensOnAnEmptyList() {
		GroceryListView list = launch();
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		// With no current store the title carries no store suffix.
		assertEquals("Grocery Ninja", list.getTitle().toString());
	}

	@Test
	public void showsTheStoreAndItsEntries() {
		Store store = currentStore("Corner Market", "Main Street");
		addToList(store, "Milk", "Bread");
		ExpandableListAdapter adapter = launch().getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertEquals("Corner Market", adapter.getGroup(0).toString());
		assertEquals(2, adapter.getChildrenCount(0));
		// Child order within the group is not pinned here, only that a child is one of the two
		// names.
		assertTrue(adapter.getChild(0, 0).toString().matches("Bread|Milk"));
	}
}
