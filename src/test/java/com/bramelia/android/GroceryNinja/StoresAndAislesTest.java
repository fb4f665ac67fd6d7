/*
 * Drives the store list, the store editor, a store's aisle list and the aisle generator under
 * Robolectric, reaching each as a user would from GroceryListView's store button. Results are read
 * back from db, with aisles() ordering a store's aisles by sort order. They are also read from
 * rows on screen, where storeRow() marks the current store with an asterisk. Dialogs are answered
 * through the fixture's press() and answer(), and touch() feeds raw motion events to test
 * dragging.
 */
package com.bramelia.android.GroceryNinja;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bramelia.android.GroceryNinja.database.Aisle;
import com.bramelia.android.GroceryNinja.database.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoresAndAislesTest extends AppFixture {

	private StoreViewListActivity openStores() {
		GroceryListView list = start(GroceryListView.class, null);
		list.findViewById(R.id.store_button).performClick();
		return startNext(list, StoreViewListActivity.class);
	}

	private static String storeRow(ListView list, int position) {
		View row = row(list, position);
		ImageView icon = (ImageView) row.findViewById(R.id.active_icon);
		// The current store is the row whose icon was made from the checkmark drawable.
		boolean current = shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.checkmark;
		return (current ? "* " : "  ") + ((android.widget.TextView) row.findViewById(R.id.itemtext)).getText();
	}

	private List<String> aisles(Store store) {
		List<Aisle> aisles = db.getAllAisles(store);
		// Sorted here by sort order so checks do not rest on the order the database returns.
		Collections.sort(aisles, new Comparator<Aisle>() {
			public int compare(Aisle a1, Aisle a2) {
				return a1.getSortOrder() - a2.getSortOrder();
			}
		});
		List<String> names = new ArrayList<String>();
		for (Aisle aisle : aisles)
			names.add(aisle.getIdentifier());
		return names;
	}

	@Test
	public void storeListSortsByNameAndTheIconMakesAStoreCurrent() {
		currentStore("Zed's", "");
		db.createNewStore("Acme", "");
		StoreViewListActivity stores = openStores();
		ListView list = stores.getListView();
		// Rows are by name, so Acme precedes Zed's even though Zed's is current.
		assertEquals("  Acme", storeRow(list, 0));
		assertEquals("* Zed's", storeRow(list, 1));
		row(list, 0).findViewById(R.id.active_icon).performClick();
		idle();
		// Tapping the icon, not the row, makes Acme current and moves the mark.
		assertEquals("Acme", StoreHelper.getCurrentStore(stores).getName());
		assertEquals("* Acme", storeRow(stores.getListView(), 0));
	}

	@Test
	public void addingAStoreMakesItCurrentAndABlankNameSavesNothing() {
		StoreViewListActivity stores = openStores();
		shadowOf(stores).clickMenuItem(R.id.menu_add);
		StoreEditActivity edit = startNext(stores, StoreEditActivity.class);
		// Saving with an empty name stores no store.
		edit.findViewById(R.id.save_button).performClick();
		assertTrue(db.getAllStores().isEmpty());

		shadowOf(stores).clickMenuItem(R.id.menu_add);
		edit = startNext(stores, StoreEditActivity.class);
		((EditText) edit.findViewById(R.id.nametext)).setText(" Acme ");
		((EditText) edit.findViewById(R.id.descriptiontext)).setText("Elm Street");
		// The spaced name shows trimmed as Acme on the row.
		edit.findViewById(R.id.save_button).performClick();
		returnTo(stores, edit);
		Store acme = db.getAllStores().get(0);
		assertEquals("Elm Street", acme.getDescription());
		assertEquals(acme.getId(), StoreHelper.getCurrentStoreId(stores));
		// A new store becomes current and gets a default aisle.
		assertTrue(db.getDefaultAisle(acme) != null);
		assertEquals("* Acme", storeRow(stores.getListView(), 0));
	}

	@Test
	public void editingAStoreStartsFromItsFields() {
		Store acme = currentStore("Acme", "Elm Street");
		StoreViewListActivity stores = openStores();
		longPress(stores.getListView(), 0, R.id.menu_edit);
		// Built from the editor's intent to keep the controller for pause and resume.
		ActivityController<StoreEditActivity> screen = Robolectric.buildActivity(StoreEditActivity.class, shadowOf(stores).getNextStartedActivity()).setup();
		StoreEditActivity edit = screen.get();
		EditText name = (EditText) edit.findViewById(R.id.nametext);
		assertEquals("Acme", name.getText().toString());
		assertEquals("Elm Street", ((EditText) edit.findViewById(R.id.descriptiontext)).getText().toString());
		name.setText("Acme Foods");
		// Leaving the app and coming back keeps what was typed.
		screen.pause().resume();
		assertEquals("Acme Foods", name.getText().toString());
		edit.findViewById(R.id.save_button).performClick();
		returnTo(stores, edit);
		assertEquals("Acme Foods", db.getStore(acme.getId()).getName());
		// Saving an edit renames the store without adding another.
		assertEquals(1, db.getAllStores().size());
	}

	@Test
	public void deletingAStoreWithItemsAsksFirstAndMovesCurrent() {
		Store acme = currentStore("Acme", "");
		db.createNewStore("Zed's", "");
		addToList(acme, "Milk");
		StoreViewListActivity stores = openStores();
		longPress(stores.getListView(), 0, R.id.menu_remove);
		// The message counts the items at the store; here Milk makes it 1.
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("There is 1 item referencing this store."));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, db.getAllStores().size());

		longPress(stores.getListView(), 0, R.id.menu_remove);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, db.getAllStores().size());
		// Deleting the current store hands current to the one left, and Milk stays among the
		// items.
		assertEquals("Zed's", StoreHelper.getCurrentStore(stores).getName());
		assertTrue(db.getAllItems().get(0).getName().equals("Milk"));
		assertTrue(db.getAllStores().get(0).getName().equals("Zed's"));
	}

	@Test
	public void aStoresAislesAreAddedRenamedAndDeleted() {
		Store acme = currentStore("Acme", "");
		AisleViewListActivity aisles = openAisles();
		// An empty store shows the aisle list but hides the edit hint.
		assertEquals(View.VISIBLE, aisles.findViewById(R.id.aisles).getVisibility());
		assertEquals(View.GONE, aisles.findViewById(R.id.edit_hint).getVisibility());

		shadowOf(aisles).clickMenuItem(R.id.menu_add);
		answer("Bakery", AlertDialog.BUTTON_POSITIVE);
		shadowOf(aisles).clickMenuItem(R.id.menu_add);
		// A blank name adds nothing, so only Bakery and 7 exist.
		answer("  ", AlertDialog.BUTTON_POSITIVE);
		shadowOf(aisles).clickMenuItem(R.id.menu_add);
		answer("7", AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Bakery", "7"), aisles(acme));
		assertEquals(View.VISIBLE, aisles.findViewById(R.id.edit_hint).getVisibility());
		assertEquals(View.VISIBLE, aisles.findViewById(R.id.rearrange_hint).getVisibility());

		// Tapping an aisle asks for a new name: 12 replaces 7, and an empty answer keeps 12.
		click(aisles.getListView(), 1);
		answer("12", AlertDialog.BUTTON_POSITIVE);
		click(aisles.getListView(), 1);
		answer("", AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Bakery", "12"), aisles(acme));

		// An aisle no item uses goes at once, and the rest close up; one in use asks first.
		shadowOf(aisles).clickMenuItem(R.id.menu_add);
		answer("Deli", AlertDialog.BUTTON_POSITIVE);
		// In the dialog a tap opens, the negative button deletes, as 12 disappearing shows. Deli
		// then sits at sort order 1 and the new Fish at 2.
		click(aisles.getListView(), 1);
		press(AlertDialog.BUTTON_NEGATIVE);
		shadowOf(aisles).clickMenuItem(R.id.menu_add);
		answer("Fish", AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Bakery", "Deli", "Fish"), aisles(acme));
		assertEquals(2, db.getAllAisles(acme).get(2).getSortOrder());
		assertEquals(1, db.getAllAisles(acme).get(1).getSortOrder());
		addToList(acme, "Bread");
		db.updateItemLocation(db.getAllItems().get(0).getId(), db.getAllAisles(acme).get(0));
		// Bakery now holds Bread, so deleting it brings a confirmation whose negative button
		// cancels.
		click(aisles.getListView(), 0);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("There is 1 item referencing this aisle.  Those references will be deleted with the aisle.  Are you sure?",
				shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(List.of("Bakery", "Deli", "Fish"), aisles(acme));

		// Remove-all also asks first; confirmed, it empties the store's aisles and hides the
		// rearrange hint.
		shadowOf(aisles).clickMenuItem(R.id.menu_remove_all);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, aisles(acme).size());
		shadowOf(aisles).clickMenuItem(R.id.menu_remove_all);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(aisles(acme).isEmpty());
		assertEquals(View.GONE, aisles.findViewById(R.id.rearrange_hint).getVisibility());
	}

	private static void touch(ListView list, long downTime, int action, int position) {
		View row = row(list, position);
		// Every event shares the gesture's downTime and hits x 20 at the middle of the target row,
		// so the list sees one continuous gesture; recycle returns the event to its pool.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 20, row.getTop() + row.getHeight() / 2, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void draggingAnAisleStoresTheNewOrder() {
		Store acme = currentStore("Acme", "");
		for (int i = 0; i < 4; i++)
			db.createAisle(acme, "A" + i, "", i);
		StoreViewListActivity stores = openStores();
		click(stores.getListView(), 0);
		ListView list = startNext(stores, AisleViewListActivity.class).getListView();
		long down = SystemClock.uptimeMillis();
		// Down on A0, moved across rows 1 and 2, up on row 2: A0 lands third, giving A1, A2, A0,
		// A3.
		touch(list, down, MotionEvent.ACTION_DOWN, 0);
		touch(list, down, MotionEvent.ACTION_MOVE, 1);
		touch(list, down, MotionEvent.ACTION_MOVE, 2);
		touch(list, down, MotionEvent.ACTION_UP, 2);
		idle();
		assertEquals(List.of("A1", "A2", "A0", "A3"), aisles(acme));
		// The drag was no tap, which would have asked for a new name.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Opened again, the list comes in the stored order.
		click(stores.getListView(), 0);
		ListView again = startNext(stores, AisleViewListActivity.class).getListView();
		// Rows print as Aisle and the identifier.
		assertEquals("Aisle A1", again.getItemAtPosition(0).toString());
		assertEquals("Aisle A0", again.getItemAtPosition(2).toString());
	}

	private AisleViewListActivity openAisles() {
		StoreViewListActivity stores = openStores();
		// Taps the first store row, which in each test using this is the only store.
		click(stores.getListView(), 0);
		return startNext(stores, AisleViewListActivity.class);
	}

	/**
	 * Clicks the button the given number of times, so range limits can be pushed past.
	 */
	private static void press(Activity screen, int buttonId, int times) {
		for (int i = 0; i < times; i++)
			screen.findViewById(buttonId).performClick();
	}

	@Test
	public void generatedAislesSkipExistingOnesAndGoAfterThem() {
		Store acme = currentStore("Acme", "");
		db.createAisle(acme, "2", "", 0);
		db.createAisle(acme, "Dairy", "", 1);
		AisleViewListActivity aisles = openAisles();
		shadowOf(aisles).clickMenuItem(R.id.menu_generate);
		AutoGenActivity generate = startNext(aisles, AutoGenActivity.class);
		press(generate, R.id.number_down_button, 17);
		// Seventeen steps down narrow the number range to 1 to 3.
		assertEquals("1 to 3", ((RadioButton) generate.findViewById(R.id.number_option)).getText().toString());
		((CheckBox) generate.findViewById(R.id.produce_option)).setChecked(true);
		((CheckBox) generate.findViewById(R.id.dairy_option)).setChecked(true);
		generate.findViewById(R.id.confirm).performClick();
		returnTo(aisles, generate);
		// Existing aisles keep their places and generated ones follow them. 2 and Dairy are
		// skipped as already present, and Produce comes after the numbers.
		assertEquals(List.of("2", "Dairy", "1", "3", "Produce"), aisles(acme));
		// The aisle list already shows all five on return.
		assertEquals(5, aisles.getListView().getCount());
	}

	@Test
	public void generatorRangesStayInTheirBounds() {
		Store acme = currentStore("Acme", "");
		AutoGenActivity generate = start(AutoGenActivity.class, new Intent().putExtra("store_id", acme.getId()));
		RadioButton numbers = (RadioButton) generate.findViewById(R.id.number_option);
		RadioButton letters = (RadioButton) generate.findViewById(R.id.letter_option);
		press(generate, R.id.number_down_button, 25);
		// Numbers stop at 1 going down and at 50 going up, and letters stop at A and Z.
		assertEquals("1 to 1", numbers.getText().toString());
		press(generate, R.id.number_up_button, 60);
		assertEquals("1 to 50", numbers.getText().toString());
		press(generate, R.id.letter_up_button, 10);
		assertEquals("A to Z", letters.getText().toString());
		// Moving the letter range also selects the letter option, so confirming generates letters,
		// here only A.
		assertTrue(letters.isChecked());
		press(generate, R.id.letter_down_button, 30);
		assertEquals("A to A", letters.getText().toString());
		generate.findViewById(R.id.confirm).performClick();
		assertEquals(List.of("A"), aisles(acme));
	}

	@Test
	public void aisleAdapterRenumbersSortOrders() {
		Store acme = currentStore("Acme", "");
		db.createAisle(acme, "A", "", 0);
		db.createAisle(acme, "B", "", 2);
		db.createAisle(acme, "C", "", 5);
		// updateSortOrder rewrites the gapped orders 0, 2, 5 as 0, 1, 2 and stores them, as
		// reading them back from db shows.
		new AisleAdapter(app, db.getAllAisles(acme)).updateSortOrder();
		List<Integer> orders = new ArrayList<Integer>();
		for (Aisle aisle : db.getAllAisles(acme))
			orders.add(aisle.getSortOrder());
		assertEquals(List.of(0, 1, 2), orders);
	}
}
