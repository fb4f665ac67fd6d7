package com.bramelia.android.GroceryNinja;

import com.bramelia.android.GroceryNinja.database.Entry;

import java.util.Comparator;

public class EntryComparator implements Comparator<Entry> {

	SortType sortType;
	CrossOffType crossOffType;
	
	/**
	 * Construct the comparator by telling it how to sort the items and 
	 * whether you want the items crossed off to sort at the bottom
	 * @param sortType
	 * @param crossOffType
	 */
	public EntryComparator(SortType sortType, 
			CrossOffType crossOffType) {
		this.sortType = sortType;
		this.crossOffType = crossOffType;
	}
	
	/**
	 * Compare two items.
	 * @param e1 The first item
	 * @param e2 The second item
	 * @return a negative value if e1 < e2
	 *          0 if e1 == e2
	 *          a positive value if e1 > e2
	 */
	@Override
	public int compare(Entry e1, Entry e2) {
		
		int ret = 0;
		
		// A null on either side compares equal, so nulls keep no fixed place in the order.
		if (e1==null || e2==null) return 0;
		
		// First compare in-basket value
		if (crossOffType == CrossOffType.ToBottom) {
			// In-basket entries give 1 and others 0, so crossed-off items sort after the rest.
			ret = (e1.isInBasket()? 1 : 0) - (e2.isInBasket()? 1 : 0);
	
		}
		
		if (ret == 0 && sortType == SortType.Aisle) {
			ret = e1.getAisleSortOrder() - e2.getAisleSortOrder();
		}
		
		// The name breaks remaining ties, ignoring case; if either name is null the entries stay
		// equal.
		if (ret == 0
			&& e1.getItemName() != null
			&& e2.getItemName() != null) {
			ret = e1.getItemName().compareToIgnoreCase(e2.getItemName());
		}

		return ret;
	}

}
