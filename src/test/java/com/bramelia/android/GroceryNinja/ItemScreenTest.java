package com.bramelia.android.GroceryNinja;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelia.android.GroceryNinja.database.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemScreenTest extends AppFixture {

	private Store acme;

	/** Opens the item screen from the + icon of the current store's group, as a user does. */
	private ItemViewListActivity openItems() {
		if (acme == null)
			acme = currentStore("Acme", "Elm Street");
		GroceryListView list = start(GroceryListView.class, null);
		list.getExpandableListView().getChildAt(0).findViewById(R.id.addicon).performClick();
		return startNext(list, ItemViewListActivity.class);
	}

	/** Each row as the screen shows it: "[x]" on the list or "[ ]", the name, then the aisle. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			boolean onList = shadowOf(((ImageView) row.findViewById(R.id.checkboxicon)).getDrawable()).getCreatedFromResId() == R.drawable.checkmark;
			rows.add((onList ? "[x] " : "[ ] ") + ((TextView) row.findViewById(R.id.itemtext)).getText()
					+ " " + ((TextView) row.findViewById(R.id.location)).getText());
		}
		return rows;
	}

	private static void type(ItemViewListActivity items, String text) {
		((EditText) items.findViewById(R.id.select_text)).setText(text);
		items.findViewById(R.id.add_now).performClick();
		idle();
	}

	@Test
	public void showsTheStoreAndItsItemsMostUsedFirst() {
		acme = currentStore("Acme", "Elm Street");
		db.createAisle(acme, "4", "", 0);
		addToList(acme, "Apples", "Bread");
		db.updateItemLocation(db.getConfirmationItem("Bread").item.getId(), db.getAllAisles(acme).get(0));
		db.clearAllEntries();
		addToList(acme, "Bread");
		ItemViewListActivity items = openItems();
		assertEquals("Acme", ((TextView) items.findViewById(R.id.name)).getText().toString());
		assertEquals("Elm Street", ((TextView) items.findViewById(R.id.location)).getText().toString());
		assertEquals(List.of("[x] Bread Aisle 4", "[ ] Apples "), rows(items.getListView()));
	}

	@Test
	public void typedNamesAreSplitCapitalizedAndPutOnTheList() {
		ItemViewListActivity items = openItems();
		type(items, "milk, EGGS");
		type(items, "   ");
		type(items, "Milk, tea");
		assertEquals(List.of("Eggs", "Milk", "Tea"), onList());
		assertEquals(3, db.getItemLocationCountFor(acme));
		assertEquals("", ((EditText) items.findViewById(R.id.select_text)).getText().toString());
	}

	@Test
	public void typingFiltersTheRowsIgnoringCase() throws Exception {
		acme = currentStore("Acme", "");
		addToList(acme, "Milk", "Tea", "Oil");
		ItemViewListActivity items = openItems();
		((EditText) items.findViewById(R.id.select_text)).setText("IL");
		// The filter runs on a worker thread, then hands its rows to the main thread.
		ListAdapter rows = items.getListAdapter();
		for (int i = 0; i < 100 && rows.getCount() == 3; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(2, rows.getCount());
		assertEquals("Milk", rows.getItem(0).toString());
		assertEquals("Oil", rows.getItem(1).toString());
	}

	@Test
	public void tappingAnItemPutsItOnTheListOrTakesItOff() {
		acme = currentStore("Acme", "");
		addToList(acme, "Milk");
		ItemViewListActivity items = openItems();
		click(items.getListView(), 0);
		assertTrue(onList().isEmpty());
		assertEquals(List.of("[ ] Milk "), rows(items.getListView()));
		click(items.getListView(), 0);
		assertEquals(List.of("Milk"), onList());
	}

	@Test
	public void editRenamesUnlessBlankOrTaken() {
		acme = currentStore("Acme", "");
		addToList(acme, "Milk", "Tea");
		ListView list = openItems().getListView();
		int milk = list.getItemAtPosition(0).toString().equals("Milk") ? 0 : 1;
		longPress(list, milk, R.id.menu_edit);
		answer(" ", AlertDialog.BUTTON_POSITIVE);
		longPress(list, milk, R.id.menu_edit);
		answer("Tea", AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Milk", "Tea"), onList());
		longPress(list, milk, R.id.menu_edit);
		answer(" Oat milk ", AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Oat milk", "Tea"), onList());
	}

	@Test
	public void setLocationPicksAnAisleThatThenShowsBesideTheItem() {
		acme = currentStore("Acme", "");
		db.createAisle(acme, "Dairy", "", 0);
		addToList(acme, "Milk");
		ItemViewListActivity items = openItems();
		longPress(items.getListView(), 0, R.id.menu_set_location);
		AisleViewListActivity picker = startNext(items, AisleViewListActivity.class);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.select_hint).getVisibility());
		assertEquals("Milk", ((TextView) picker.findViewById(R.id.itemtext)).getText().toString());
		click(picker.getListView(), 0);
		returnTo(items, picker);
		assertEquals(List.of("[x] Milk Dairy"), rows(items.getListView()));
	}

	@Test
	public void removeAsksThenDeletesTheItemWithItsEntryAndLocations() {
		acme = currentStore("Acme", "");
		addToList(acme, "Milk");
		ItemViewListActivity items = openItems();
		longPress(items.getListView(), 0, R.id.menu_remove);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, db.getAllItems().size());
		longPress(items.getListView(), 0, R.id.menu_remove);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(db.getAllItems().isEmpty());
		assertTrue(db.getAllEntries().isEmpty());
		assertEquals(0, db.getItemLocationCountFor(acme));
		assertEquals(0, items.getListView().getCount());
	}

	@Test
	public void theMicShowsOnlyWithARecognizerAndItsResultIsConfirmed() {
		assertEquals(View.GONE, openItems().findViewById(R.id.add_item_voice_button).getVisibility());

		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "speech.recognizer";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		ItemViewListActivity items = openItems();
		View mic = items.findViewById(R.id.add_item_voice_button);
		assertEquals(View.VISIBLE, mic.getVisibility());
		mic.performClick();
		Intent asked = shadowOf(items).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		ArrayList<String> heard = new ArrayList<String>(List.of("milk, tea", "mill tee"));
		shadowOf(items).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		ConfirmationViewListActivity confirm = startNext(items, ConfirmationViewListActivity.class);
		assertEquals(2, confirm.getListView().getCount());
		// Only the best match is read.
		assertEquals("Milk", ((ConfirmItem) confirm.getListView().getItemAtPosition(0)).name);
	}

	private ConfirmationViewListActivity confirm(String input) {
		acme = currentStore("Acme", "");
		addToList(acme, "Milk");
		db.clearAllEntries();
		return start(ConfirmationViewListActivity.class, new Intent().putExtra("store_id", acme.getId()).putExtra("VOICE_INPUT", input));
	}

	@Test
	public void confirmationStrikesOutTappedNamesAndAcceptsTheRest() {
		ConfirmationViewListActivity confirm = confirm("tea, apples, milk");
		ListView list = confirm.getListView();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			shown.add(((TextView) row.findViewById(R.id.itemtext)).getText() + (row.findViewById(R.id.newflag).getVisibility() == View.VISIBLE ? " new" : ""));
		}
		assertEquals(List.of("Apples new", "Milk", "Tea new"), shown);
		TextView tea = (TextView) list.getChildAt(2).findViewById(R.id.itemtext);
		click(list, 2);
		assertTrue((tea.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		click(list, 0);
		click(list, 0);
		confirm.findViewById(R.id.confirm).performClick();
		assertTrue(confirm.isFinishing());
		assertEquals(List.of("Apples", "Milk"), onList());
		assertNull(db.getConfirmationItem("Tea").item);
	}

	@Test
	public void rejectReturnsWithoutWriting() {
		ConfirmationViewListActivity confirm = confirm("tea");
		confirm.findViewById(R.id.reject).performClick();
		assertTrue(confirm.isFinishing());
		assertTrue(onList().isEmpty());
		assertEquals(1, db.getAllItems().size());
	}

	@Test
	public void settingsOpenFromTheMenu() {
		ItemViewListActivity items = openItems();
		shadowOf(items).clickMenuItem(R.id.menu_settings);
		assertTrue(startNext(items, GroceryNinjaPreferences.class).getPreferenceScreen().getPreferenceCount() > 0);
	}
}
