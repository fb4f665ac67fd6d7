package com.bramelia.android.GroceryNinja;

import com.bramelia.android.GroceryNinja.database.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroceryNinjaDatabaseTest extends AppFixture {

	@Test
	public void aNewStoreGetsItsDefaultAisle() {
		Store store = db.getStore(db.createNewStore("Corner Market", "Main Street"));
		assertEquals("Main Street", store.getDescription());
		assertNotNull(db.getDefaultAisle(store));
		assertNull(db.getDefaultAisle(store).getIdentifier());
		// The default aisle is not one of the store's named aisles.
		assertTrue(db.getAllAisles(store).isEmpty());
	}

	@Test
	public void anItemWithAnApostropheIsFoundAgainByName() {
		Store store = currentStore("Corner Market", null);
		addToList(store, "Ben's Rice");
		ConfirmItem again = db.getConfirmationItem("Ben's Rice");
		assertFalse(again.isNewEntry());
		assertEquals("Ben's Rice", again.item.getName());
		assertFalse(db.isItemNameUnique("Ben's Rice"));
	}

	private List<String> parse(String input, String delimiter, boolean capitalize) {
		List<String> names = new ArrayList<String>();
		for (ConfirmItem item : db.getConfirmationItems(input, delimiter, capitalize))
			names.add(item.name);
		return names;
	}

	@Test
	public void confirmationItemsAreSplitCapitalizedAndUnique() {
		// A one-character delimiter splits as it is; blanks between delimiters are dropped.
		assertEquals(List.of("milk", "Eggs", "rice"), parse(" milk, Eggs,,rice ", ",", false));
		// It is plain text, not a pattern.
		assertEquals(List.of("yams", "beets"), parse("yams+beets", "+", false));
		// A longer one is a word between spaces, so it does not split inside another word.
		assertEquals(List.of("milk", "sand paper"), parse("milk and sand paper", "and", false));
		// Capitalizing lowers the rest of the name, and a repeat after that is dropped.
		assertEquals(List.of("Milk", "Eggs"), parse("milk,MILK,eggs", ",", true));
		assertEquals(List.of("milk", "MILK"), parse("milk,MILK,milk", ",", false));
		// A name on the list already is not new.
		addToList(currentStore("Corner Market", null), "Milk");
		assertFalse(db.getConfirmationItems("Milk,Tea", ",", true).get(0).isNewEntry());
		assertTrue(db.getConfirmationItems("Milk,Tea", ",", true).get(1).isNewEntry());
	}
}
