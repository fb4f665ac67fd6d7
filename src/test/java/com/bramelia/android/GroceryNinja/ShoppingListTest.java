/*
 * Drives GroceryListView and the screens it opens under Robolectric, with data put straight into
 * db and settings through setPreference, then reads the list back as text lines through shown().
 * acme() builds the usual store: aisles B and C, four entries across them, one crossed off.
 * Because shown() reads only rows that are laid out, the class asks for a tall screen. Each test
 * reopens the list after changing data or settings, so the new activity loads them.
 */
package com.bramelia.android.GroceryNinja;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bramelia.android.GroceryNinja.database.Entry;
import com.bramelia.android.GroceryNinja.database.Item;
import com.bramelia.android.GroceryNinja.database.Location;
import com.bramelia.android.GroceryNinja.database.Store;
import com.bramelia.android.game.framework.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A tall screen shows every row of these lists.
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest extends AppFixture {

	/** Opens the list with every group expanded, as a user who tapped each header sees it. */
	private GroceryListView openList() {
		// Expansion is read from each stored Store, so it is saved before the activity starts;
		// each call gives a fresh activity with every group open.
		for (Store store : db.getAllStores()) {
			store.setExpanded(true);
			db.update(store);
		}
		return start(GroceryListView.class, null);
	}

	/**
	 * What the list shows, a line a row: a store's name, or an entry indented, "(x)" when struck
	 * out, then its aisle and price where they show.
	 */
	private static List<String> shown(GroceryListView list) {
		List<String> rows = new ArrayList<String>();
		ExpandableListView view = list.getExpandableListView();
		// getChildCount covers only rows on screen, and positions count group headers too: in
		// acme()'s list row 0 is Acme and row 1 its first entry.
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			StringBuilder line = new StringBuilder();
			TextView text = (TextView) row.findViewById(R.id.itemtext);
			// Only group rows carry a totaltext view, which tells headers from entry rows.
			boolean group = row.findViewById(R.id.totaltext) != null;
			line.append(group ? "" : "  ").append(text.getText());
			if ((text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0)
				line.append(" (x)");
			// A visible but empty field still adds a space, which is why an entry with no aisle
			// reads "  Tea " with a trailing space.
			for (int id : group ? new int[] { R.id.totaltext, R.id.totallefttext } : new int[] { R.id.locationtext, R.id.pricetext }) {
				TextView more = (TextView) row.findViewById(id);
				if (more.getVisibility() == View.VISIBLE)
					line.append(" ").append(more.getText());
			}
			rows.add(line.toString());
		}
		return rows;
	}

	private static void tap(GroceryListView list, int row) {
		ExpandableListView view = list.getExpandableListView();
		// The row's view, its flat position and its id go to the click listener, and idle() runs
		// before the caller reads rows.
		view.performItemClick(view.getChildAt(row), row, view.getItemIdAtPosition(row));
		idle();
	}

	private void setPrice(Store store, Item item, float price) {
		Location location = db.getLocationFor(store, item.getId());
		location.setPrice(price);
		db.update(location);
	}

	private Store acme() {
		// Tea gets no aisle, Bread goes to C, and Milk and Apples go to B, with Apples fully in
		// the basket; by aisle this gives Milk, Bread, Tea, then crossed-off Apples.
		Store acme = currentStore("Acme", "Elm Street");
		db.createAisle(acme, "B", "", 0);
		db.createAisle(acme, "C", "", 1);
		Item[] items = addToList(acme, "Tea", "Bread", "Milk", "Apples");
		db.updateItemLocation(items[1].getId(), db.getAllAisles(acme).get(1));
		db.updateItemLocation(items[2].getId(), db.getAllAisles(acme).get(0));
		db.updateItemLocation(items[3].getId(), db.getAllAisles(acme).get(0));
		Entry apples = db.getEntryForItem(items[3]);
		apples.addAllToBasket();
		db.update(apples);
		return acme;
	}

	@Test
	public void groupsListTheCurrentStoreFirstWithItsEntriesSorted() {
		// Bazaar is the only store here, so get(0) puts Soap under it before acme() makes Acme
		// current and listed first.
		db.createNewStore("Bazaar", "");
		addToList(db.getAllStores().get(0), "Soap");
		acme();
		// By aisle, the crossed-off entry last and one without an aisle before it.
		assertEquals(List.of("Acme", "  Milk Aisle B", "  Bread Aisle C", "  Tea ", "  Apples (x) Aisle B", "Bazaar", "  Soap "),
				shown(openList()));

		setPreference(R.string.gn_list_sort_key, false);
		setPreference(R.string.gn_list_cross_key, false);
		setPreference(R.string.gn_show_aisle_key, false);
		// By name, with cross-off in place and aisles hidden, Apples keeps its alphabetical slot,
		// and rows lose the trailing space because the location field no longer shows.
		assertEquals(List.of("Acme", "  Apples (x)", "  Bread", "  Milk", "  Tea", "Bazaar", "  Soap"), shown(openList()));

		// Without grouping, the current store alone, with every entry.
		setPreference(R.string.gn_current_store_key, false);
		assertEquals(List.of("Acme", "  Apples (x)", "  Bread", "  Milk", "  Soap", "  Tea"), shown(openList()));

		// A collapsed group stays collapsed.
		setPreference(R.string.gn_current_store_key, true);
		// start() skips openList's expanding, so tapping the Acme header collapses it, and the
		// next activity still shows it closed while Bazaar stays open.
		tap(start(GroceryListView.class, null), 0);
		assertEquals(List.of("Acme", "Bazaar", "  Soap"), shown(start(GroceryListView.class, null)));
	}

	@Test
	public void tappingCrossesOffAndRestoresInEveryGroup() {
		Store acme = acme();
		Store bazaar = db.getStore(db.createNewStore("Bazaar", ""));
		db.getOrCreateItems(bazaar, db.getConfirmationItems("Milk", ",", true));
		Entry milk = db.getEntryForItem(db.getConfirmationItem("Milk").item);
		milk.setNumber(2);
		db.update(milk);
		GroceryListView list = openList();
		// Milk is one entry under both stores, so crossing it off under Acme also strikes it under
		// Bazaar at row 6, after Acme's four entries and the Bazaar header.
		tap(list, 1);
		assertEquals("  Milk (2) (x) Aisle B", shown(list).get(1));
		assertEquals("  Milk (2) (x) ", shown(list).get(6));
		TextView row = (TextView) list.getExpandableListView().getChildAt(1).findViewById(R.id.itemtext);
		// Crossed-off text also takes the color 0x99999999.
		assertEquals(0x99999999, row.getCurrentTextColor());
		tap(list, 1);
		assertEquals("  Milk (2) Aisle B", shown(list).get(1));
		// Crossing off and restoring leaves the wanted number at 2.
		assertEquals(2, db.getEntryForItem(db.getConfirmationItem("Milk").item).getNumber());

		// With multiples tracked, each tap puts one more in the basket: 1/2 after the first tap,
		// crossed off at 2 after the second, and Acme still has four entries.
		setPreference(R.string.gn_list_multiples_key, true);
		list = openList();
		tap(list, 1);
		assertEquals("  Milk (1/2) Aisle B", shown(list).get(1));
		tap(list, 1);
		assertEquals("  Milk (2) (x) Aisle B", shown(list).get(1));
		assertTrue(db.getAllEntries(acme).size() == 4);
	}

	private static int played(GroceryListView list) {
		// Counts plays through the activity's audio field and the shadow SoundPool's record, both
		// looked up by field name.
		Object pool = ReflectionHelpers.getField(list.audio, "soundPool");
		List<?> played = ReflectionHelpers.getField(shadowOf((android.media.SoundPool) pool), "playedSounds");
		return played.size();
	}

	@Test
	public void crossingOffPlaysASoundWhileNinjaSoundsAreOn() {
		acme();
		GroceryListView list = openList();
		tap(list, 1);
		tap(list, 1);
		tap(list, 2);
		// Three taps cross Milk off, restore it and cross Bread off, and two sounds are expected.
		assertEquals(2, played(list));

		setPreference(R.string.gn_ninja_sounds_key, false);
		list = openList();
		tap(list, 1);
		assertEquals(0, played(list));
	}

	@Test
	public void noSoundPlaysTwiceInARow() {
		final List<String> played = new ArrayList<String>();
		// A fake Sound records its file name instead of playing, so the random picks can be
		// checked.
		NinjaSounds.loadAll(fileName -> new Sound() {
			public void play(float volume) {
				played.add(fileName);
			}
		});
		for (int i = 0; i < 200; i++)
			NinjaSounds.playRandom();
		for (int i = 1; i < played.size(); i++)
			assertNotEquals(played.get(i - 1), played.get(i));
		// Two hundred picks must reach twelve distinct sounds and never repeat one back to back.
		assertEquals(12, new java.util.HashSet<String>(played).size());
	}

	@Test
	public void pricesShowWithTotalsAndWhatIsLeftToBuy() {
		Store acme = acme();
		setPrice(acme, db.getConfirmationItem("Milk").item, 2.5f);
		setPrice(acme, db.getConfirmationItem("Bread").item, 1f);
		setPreference(R.string.gn_show_price_key, true);
		setPreference(R.string.gn_show_aisle_key, false);
		GroceryListView list = openList();
		// Headers show the total of all prices, then what is left: 2.50 + 1.00 = 3.50. Apples is
		// unpriced, so its basket entry takes nothing off, and unpriced rows show ---.
		assertEquals(List.of("Acme $3.50 $3.50", "  Milk $2.50", "  Bread $1.00", "  Tea ---", "  Apples (x) ---"), shown(list));
		tap(list, 1);
		// Crossing Milk off leaves 3.50 - 2.50 = 1.00.
		assertEquals("Acme $3.50 $1.00", shown(list).get(0));

		// Crossed off under one store, the item leaves what is left to buy in every store it is in.
		Store bazaar = db.getStore(db.createNewStore("Bazaar", ""));
		setPrice(bazaar, db.getOrCreateItems(bazaar, db.getConfirmationItems("Tea", ",", true))[0], 2f);
		list = openList();
		assertEquals("Bazaar $2.00 $2.00", shown(list).get(5));
		// In the reopened list Milk has gone to the bottom, so row 2 is Tea; crossing it off drops
		// Bazaar's left-to-buy from 2.00 to 0.00.
		tap(list, 2);
		assertEquals("Bazaar $2.00 $0.00", shown(list).get(5));
	}

	@Test
	public void editingAnEntryStoresQuantityNoteAndPrice() {
		Store acme = acme();
		setPrice(acme, db.getConfirmationItem("Milk").item, 2.5f);
		setPreference(R.string.gn_persist_notes_key, true);
		GroceryListView list = openList();
		longPress(list.getExpandableListView(), 1, R.id.menu_edit_quantity_note);
		// The edit screen is built from the intent the list started, keeping its controller so the
		// test can pause and resume it.
		ActivityController<EntryEditActivity> screen = Robolectric.buildActivity(EntryEditActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		EntryEditActivity edit = screen.get();
		EditText quantity = (EditText) edit.findViewById(R.id.quantity);
		EditText price = (EditText) edit.findViewById(R.id.price);
		assertEquals("Milk", ((TextView) edit.findViewById(R.id.itemtext)).getText().toString());
		assertEquals("1", quantity.getText().toString());
		assertEquals("$2.50", price.getText().toString());
		View minus = edit.findViewById(R.id.minusicon);
		// The minus button hides at quantity 1. Two pluses make 3, a minus makes 2, and clear goes
		// back to 1 with a zero price.
		assertEquals(View.INVISIBLE, minus.getVisibility());
		edit.findViewById(R.id.plusicon).performClick();
		edit.findViewById(R.id.plusicon).performClick();
		assertEquals(View.VISIBLE, minus.getVisibility());
		minus.performClick();
		assertEquals("2", quantity.getText().toString());
		edit.findViewById(R.id.clear_button).performClick();
		assertEquals("1", quantity.getText().toString());
		assertEquals("$0.00", price.getText().toString());
		quantity.setText("3");
		((EditText) edit.findViewById(R.id.note)).setText("organic");
		// A grouping separator in the price is accepted: $1,234.50 is stored as 1234.5.
		price.setText("$1,234.50");
		// Leaving the app and coming back keeps what was typed.
		screen.pause().resume();
		edit.findViewById(R.id.save_button).performClick();
		returnTo(list, edit);
		Entry milk = db.getEntryForItem(db.getConfirmationItem("Milk").item);
		assertEquals(3, milk.getNumber());
		assertEquals("organic", milk.getNote());
		assertEquals(1234.5f, db.getLocationFor(acme, milk.getItemId()).getPrice(), 0);
		assertEquals("  Milk (3) Aisle B", shown(list).get(1));

		// The note comes back when the item is next put on the list.
		db.clearAllEntries();
		addToList(acme, "Milk");
		assertEquals("organic", db.getEntryForItem(db.getConfirmationItem("Milk").item).getNote());
	}

	@Test
	public void aPriceIsReadInTheLocalesFormatAndNoNumberReadsAsZero() {
		Store acme = acme();
		Item milk = db.getConfirmationItem("Milk").item;
		setPrice(acme, milk, 2.5f);
		GroceryListView list = openList();
		longPress(list.getExpandableListView(), 1, R.id.menu_edit_quantity_note);
		EntryEditActivity edit = startNext(list, EntryEditActivity.class);
		((EditText) edit.findViewById(R.id.price)).setText("abc");
		edit.findViewById(R.id.save_button).performClick();
		// Text with no number saves as a zero price rather than keeping 2.50.
		assertEquals(0f, db.getLocationFor(acme, milk.getId()).getPrice(), 0);

		// Where the decimal separator is a comma, the price is read as the field shows it.
		setPrice(acme, milk, 1234.5f);
		RuntimeEnvironment.setQualifiers("+de-rDE");
		longPress(list.getExpandableListView(), 1, R.id.menu_edit_quantity_note);
		edit = startNext(list, EntryEditActivity.class);
		// The field shows 1234.5 with a period grouping the thousands, a comma before the decimals
		// and the euro sign after a non-breaking space.
		assertEquals("1.234,50\u00a0\u20ac", ((EditText) edit.findViewById(R.id.price)).getText().toString());
		edit.findViewById(R.id.save_button).performClick();
		assertEquals(1234.5f, db.getLocationFor(acme, milk.getId()).getPrice(), 0);
	}

	@Test
	public void setLocationFromTheListShowsTheAisleOnTheRow() {
		Store acme = acme();
		GroceryListView list = openList();
		// Row 3 is Tea, the entry without an aisle; picking list row 1 gives it aisle C.
		longPress(list.getExpandableListView(), 3, R.id.menu_set_location);
		AisleViewListActivity picker = startNext(list, AisleViewListActivity.class);
		assertEquals("Tea", ((TextView) picker.findViewById(R.id.itemtext)).getText().toString());
		click(picker.getListView(), 1);
		returnTo(list, picker);
		assertEquals("  Tea Aisle C", shown(list).get(3));

		// Opened with no item, a tap only closes the picker.
		picker = start(AisleViewListActivity.class, new Intent().putExtra("store_id", acme.getId()));
		click(picker.getListView(), 0);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void removeTakesTheEntryOffTheList() {
		acme();
		GroceryListView list = openList();
		longPress(list.getExpandableListView(), 1, R.id.menu_remove);
		// Long-press Remove on Milk drops it from the list and the database, leaving 3 entries.
		assertEquals(List.of("Acme", "  Bread Aisle C", "  Tea ", "  Apples (x) Aisle B"), shown(list));
		assertEquals(3, db.getAllEntries().size());
	}

	@Test
	public void clearingAsksFirst() {
		acme();
		GroceryListView list = openList();
		// Each clear asks first and its negative button changes nothing. Cross-clear's positive
		// button removes only the crossed-off Apples, and clear's empties the list while the
		// current store's header stays.
		shadowOf(list).clickMenuItem(R.id.menu_cross_clear);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(4, db.getAllEntries().size());
		shadowOf(list).clickMenuItem(R.id.menu_cross_clear);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Acme", "  Milk Aisle B", "  Bread Aisle C", "  Tea "), shown(list));
		shadowOf(list).clickMenuItem(R.id.menu_clear);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, db.getAllEntries().size());
		shadowOf(list).clickMenuItem(R.id.menu_clear);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Acme"), shown(list));
	}

	@Test
	public void changedSettingsTakeEffectOnReturn() {
		acme();
		GroceryListView list = openList();
		// SENSOR is the orientation while portrait lock is off.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, list.getRequestedOrientation());
		shadowOf(list).clickMenuItem(R.id.menu_settings);
		GroceryNinjaPreferences settings = startNext(list, GroceryNinjaPreferences.class);
		setPreference(R.string.gn_list_sort_key, false);
		setPreference(R.string.gn_ninja_sounds_key, false);
		setPreference(R.string.gn_portrait_lock_key, true);
		settings.finish();
		// On return the same activity rereads settings: Bread comes first by name, crossed-off
		// Apples stays at the bottom, and the next cross-off makes no sound.
		returnTo(list, settings);
		assertEquals("  Apples (x) Aisle B", shown(list).get(4));
		assertEquals("  Bread Aisle C", shown(list).get(1));
		tap(list, 1);
		assertEquals(0, played(list));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openList().getRequestedOrientation());
	}

	@Test
	public void theTitleNamesTheCurrentStore() {
		acme();
		GroceryListView list = openList();
		// The title joins the app name, the current store and its description in parentheses.
		assertEquals("Grocery Ninja - Acme (Elm Street)", list.getTitle().toString());
		list.findViewById(R.id.store_button).performClick();
		StoreViewListActivity stores = startNext(list, StoreViewListActivity.class);
		// Switching the current store from the store screen changes the title once the list is
		// returned to.
		StoreHelper.setCurrentStoreId(stores, db.createNewStore("Zed's", "Oak Lane"));
		stores.finish();
		returnTo(list, stores);
		assertEquals("Grocery Ninja - Zed's (Oak Lane)", list.getTitle().toString());
	}
}
