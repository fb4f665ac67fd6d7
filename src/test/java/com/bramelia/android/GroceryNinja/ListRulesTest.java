/*
 * Checks list rules that run without Android: the order EntryComparator gives for each pairing of
 * SortType and CrossOffType, how an Entry's wanted count and basket count bound each other, and
 * how a Store totals prices.
 */
package com.bramelia.android.GroceryNinja;

import com.bramelia.android.GroceryNinja.database.Entry;
import com.bramelia.android.GroceryNinja.database.Item;
import com.bramelia.android.GroceryNinja.database.Store;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ListRulesTest {

	private static Entry entry(String name, int aisleOrder, boolean inBasket) {
		Entry entry = new Entry(new Item(name));
		entry.setAisleSortOrder(aisleOrder);
		if (inBasket)
			entry.addAllToBasket();
		return entry;
	}

	private static List<String> sorted(SortType sort, CrossOffType crossOff) {
		List<Entry> entries = new ArrayList<Entry>();
		// Milk sits alone at aisle 0 and tea at 1, while bread ties with Apples at 2, where only
		// Apples is in the basket.
		entries.add(entry("tea", 1, false));
		entries.add(entry("Apples", 2, true));
		entries.add(entry("bread", 2, false));
		entries.add(entry("Milk", 0, false));
		Collections.sort(entries, new EntryComparator(sort, crossOff));
		List<String> names = new ArrayList<String>();
		for (Entry entry : entries)
			names.add(entry.getItemName());
		return names;
	}

	@Test
	public void entryComparatorOrders() {
		// Cross-off to bottom sends Apples last. In place it keeps its aisle-2 tie with bread,
		// which the name settles. Name order ignores case, putting bread before Milk.
		assertEquals(List.of("Milk", "tea", "bread", "Apples"), sorted(SortType.Aisle, CrossOffType.ToBottom));
		assertEquals(List.of("Milk", "tea", "Apples", "bread"), sorted(SortType.Aisle, CrossOffType.InPlace));
		assertEquals(List.of("bread", "Milk", "tea", "Apples"), sorted(SortType.Name, CrossOffType.ToBottom));
		assertEquals(List.of("Apples", "bread", "Milk", "tea"), sorted(SortType.Name, CrossOffType.InPlace));
	}

	@Test
	public void entryCountsStayInBounds() {
		Entry milk = entry("Milk", 0, false);
		milk.addToNumber();
		milk.addToBasket();
		assertEquals("Milk (1/2)", milk.toString());
		// Basket adds stop at the wanted 2, and lowering then stops at 1 with Milk still in the
		// basket. Raising to 3 takes it out, and reset clears the basket but keeps 3.
		milk.addToBasket();
		milk.addToBasket();
		assertTrue(milk.isInBasket());
		assertEquals("Milk (2)", milk.toString());
		milk.subtractFromNumber();
		milk.subtractFromNumber();
		assertEquals(1, milk.getNumber());
		assertTrue(milk.isInBasket());
		milk.setNumber(3);
		assertFalse(milk.isInBasket());
		milk.reset();
		assertEquals("Milk (3)", milk.toString());
	}

	@Test
	public void storeTotalsCountWhatIsInTheBasket() {
		Entry milk = entry("Milk", 0, false);
		milk.setLocationPrice(2.5f);
		Entry bread = entry("Bread", 0, true);
		bread.setLocationPrice(1f);
		Store store = new Store("Acme");
		store.setLocationEntries(new ArrayList<Entry>(List.of(milk, bread)));
		// All prices give 2.5 + 1 = 3.5, while the basket holds only bread's 1. After milk is
		// basketed, updateLocationTotal recomputes before the check.
		assertEquals(3.5f, store.getLocationTotal(), 0);
		assertEquals(1f, store.getBasketTotal(), 0);
		milk.addAllToBasket();
		store.updateLocationTotal();
		assertEquals(3.5f, store.getBasketTotal(), 0);
	}
}
