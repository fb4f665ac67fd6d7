/*
 * Shows the shopping list as an expandable list with one group per store and its entries as
 * children, and lets the user cross entries off, edit or remove them, set their aisle, and clear
 * the list. fillData builds the data through getPreparedList and addToList, then restores each
 * store's saved expanded state. Every change made here, and every return from a screen started
 * here, goes back through fillData to rebuild the list. Tapping an entry moves it and its
 * duplicates into or out of the basket, and refreshes store totals when their unbasketed price
 * changes. Preferences decide sort order, grouping, orientation lock and whether sounds play.
 */
package com.bramelia.android.GroceryNinja;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.bramelia.android.GroceryNinja.database.Entry;
import com.bramelia.android.GroceryNinja.database.GroceryListable;
import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Store;
import com.bramelia.android.game.framework.impl.AndroidAudio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroceryListView extends ExpandableListActivity {

	/**
	 * Request codes for the screens this activity starts. onActivityResult treats every code the
	 * same way, by rebuilding the list.
	 */
	private static final int ACTIVITY_EDIT_ITEM = 1;
	private static final int ACTIVITY_SELECT_AISLE = 2;
	private static final int ACTIVITY_SET_PREFS = 4;
	private static final int ACTIVITY_STORE = 5;
	/**
	 * Replaced on each fillData call. Positions from context menus and clicks index into whichever
	 * adapter is current.
	 */
	ExpandableEntryAdapter adapter;
	AndroidAudio audio;
	/**
	 * Read in onCreate and again after each returned screen, so a sound setting changed in
	 * preferences takes effect once that screen closes.
	 */
	boolean playSounds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry_list);
		// Must run before fillData, which reads every store on a first run, with no current store.
		GroceryNinjaDatabase.initializeInstance(this);
		fillData();
		registerForContextMenu(getExpandableListView());

		audio = new AndroidAudio(this);
		NinjaSounds.loadAll(audio);
		
		ImageButton button = (ImageButton) findViewById(R.id.store_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(GroceryListView.this, StoreViewListActivity.class);
				startActivityForResult(i, ACTIVITY_STORE);	
			}
		});
		
		if (PreferenceHelper.isPortraitLock(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    } else {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    }
		playSounds = PreferenceHelper.isNinjaSounds(this);
		StoreHelper.updateTitle(this);
	}

	/**
	 * Builds a flat list in which each store is followed by its sorted entries. Grouping by store,
	 * or having no current store, lists every store with the current one first. Otherwise only the
	 * current store is listed.
	 */
	private List<GroceryListable> getPreparedList(boolean groupItemsByStore){
		SortType sort = PreferenceHelper.getSortType(this);
		CrossOffType cot = PreferenceHelper.getCrossOffType(this);
		boolean emptiesToBottom = PreferenceHelper.sortNonAisleToBottom(this);
		List<GroceryListable> list = new ArrayList<GroceryListable>();
		Store current = StoreHelper.getCurrentStore(this);
		if (groupItemsByStore || current==null){
			//first determine if we can move current store to front of the list
			List<Store> stores = GroceryNinjaDatabase.getInstance().getAllStores();
			List<Store> sorted = new ArrayList<Store>();
			if (current != null) sorted.add(current);
			// For example, stores with ids 3, 7 and 9 and a current store with id 7 give the order
			// 7, 3, 9. The match is by id, so the current store's own object is the one listed,
			// not its copy from getAllStores.
			for (Store store : stores){
				if (current != null && (current.getId() == store.getId())){
					//skip
					continue;
				}
				sorted.add(store);
			}

			for (Store store : sorted){
				List<Entry> entries = GroceryNinjaDatabase.getInstance().getAllEntries(store);
				GroceryNinjaDatabase.getInstance().addStorePriceToEachEntry(store, entries);
				store.setLocationEntries(entries);
				addToList(list, store, entries, sort, cot, emptiesToBottom);
			}
		}else{
			//default to the current store
			if (!current.isExpanded()){
				current.setExpanded(true);
				GroceryNinjaDatabase.getInstance().update(current);
			}
			List<Entry> entries = GroceryNinjaDatabase.getInstance().getAllEntries();
			GroceryNinjaDatabase.getInstance().addStorePriceToEachEntry(current, entries);
			current.setLocationEntries(entries);
			addToList(list, current, entries, sort, cot, emptiesToBottom);
		}
		return list;
	}

	/**
	 * Appends the store and then its entries. Entry locations are updated with emptiesToBottom
	 * before the entries are sorted by the chosen sort and cross-off types.
	 */
	private void addToList(List<GroceryListable> list, Store store, List<Entry> entries,
							SortType sort, CrossOffType cot, boolean emptiesToBottom){
		list.add(store);
		StoreHelper.updateLocations(store, entries, emptiesToBottom);
		EntryComparator ec = new EntryComparator(sort, cot);
		Collections.sort(entries, ec);
		list.addAll(entries);
	}

	/**
	 * Recreates the adapter rather than updating it, so any change to the list or to preferences
	 * is picked up. Every group the adapter returns is cast to Store.
	 */
	private void fillData() {
		boolean groupItemsByStore = PreferenceHelper.groupItemsByStore(this);
		adapter = new ExpandableEntryAdapter(this,getPreparedList(groupItemsByStore));
		setListAdapter(adapter);
		int groupCount = adapter.getGroupCount();
		//restore each store's saved expand-state
		for (int groupPos = 0; groupPos < groupCount; groupPos++){
			Store store = (Store)adapter.getGroup(groupPos);
			if (store.isExpanded()){
				getExpandableListView().expandGroup(groupPos);
			}else{
				getExpandableListView().collapseGroup(groupPos);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		// Only entry rows get the long-press menu. Store headers get none.
		if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.entry_longpress, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			// The packed position is decoded into group and child indices, which pick the entry
			// and the store it is listed under.
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
			Entry entry = (Entry)adapter.getChild(groupPos, childPos);
			Store store = (Store)adapter.getGroup(groupPos);

			switch(item.getItemId()) {
			case R.id.menu_set_location:
				setEntryLocation(store, entry);
				return true;
			case R.id.menu_edit_quantity_note:
				Intent i = new Intent(this, EntryEditActivity.class);
				// Both ids are passed, so the edit screen gets the entry together with the store
				// it was opened from.
				i.putExtra("entry_id", entry.getId());
				i.putExtra("store_id", store.getId());
				startActivityForResult(i, ACTIVITY_EDIT_ITEM);
				return true;
			case R.id.menu_remove:
				// After removal the whole list is rebuilt, instead of removing just one row.
				GroceryNinjaDatabase.getInstance().removeFromList(entry);
				fillData();
				return true;

			}
		}
		return super.onContextItemSelected(item);
	}

	private void setEntryLocation(Store store, Entry entry){
		Intent i = new Intent(this, AisleViewListActivity.class);
		i.putExtra("edit_mode", false);
		// Sends the item id rather than the entry id, with edit_mode false. The chosen aisle shows
		// up after onActivityResult rebuilds the list.
		i.putExtra("item_id", entry.getItemId());
		i.putExtra("store_id", store.getId());
		startActivityForResult(i, ACTIVITY_SELECT_AISLE);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id){
		Entry entry = (Entry)adapter.getChild(groupPosition, childPosition);
		List<Entry> duplicates = adapter.getDuplicateEntries(entry);
		boolean trackMultiples = PreferenceHelper.trackMultiples(this);
		// A price counts toward its store's total only while the entry is not in the basket. The
		// totals are recomputed only when that changes for the entry or a duplicate under another
		// store. For example, 2.50 before and 0 after a cross-off means a recompute, but an entry
		// still not fully in the basket leaves 2.50 and skips it.
		float before = 0;
		for (Entry dup : duplicates) before += dup.isInBasket() ? 0 : dup.getLocationPrice();
		// A basketed entry resets all its duplicates. Otherwise each duplicate is added with
		// addToBasket when trackMultiples is on, or addAllToBasket when it is off. A sound plays
		// only when adding.
		if (entry.isInBasket()){
			for (Entry dup : duplicates){
				dup.reset();
			}
		}else{
			for (Entry dup : duplicates){
				if (trackMultiples){
					dup.addToBasket();
				}else{
					dup.addAllToBasket();
				}
			}
			if (playSounds){
				NinjaSounds.playRandom();
			}
		}
		float after = 0;
		for (Entry dup : duplicates) after += dup.isInBasket() ? 0 : dup.getLocationPrice();
		if (before != after){
			// Every store is recomputed, since duplicates may sit under any of them.
			for (int groupPos = 0; groupPos < adapter.getGroupCount(); groupPos++){
				Store store = (Store)adapter.getGroup(groupPos);
				store.updateLocationTotal();
			}
		}

		// Only the tapped entry is saved here, not its duplicates.
		GroceryNinjaDatabase.getInstance().update(entry);
		adapter.notifyDataSetChanged();

		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		//capture index of top entry to restore approximate position
		int idx=getExpandableListView().getFirstVisiblePosition();
		View vfirst = getExpandableListView().getChildAt(0);
		int pos=0;
		// pos is the top row's pixel offset and stays 0 when no row is shown. setSelectionFromTop
		// then puts the same row back at the same height.
		if (vfirst != null) pos = vfirst.getTop();
		fillData();
		// From Honeycomb on, the options menu is rebuilt after each returned screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
		getExpandableListView().setSelectionFromTop(idx, pos);
		playSounds = PreferenceHelper.isNinjaSounds(this);
		// The current store may have changed in the store list.
		StoreHelper.updateTitle(this);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.entry_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_clear:
			clearListWithApproval(ClearType.All);
			return true;
		case R.id.menu_cross_clear:
			clearListWithApproval(ClearType.CrossedOnly);
			return true;
		case R.id.menu_settings:
			Intent i = new Intent(this, GroceryNinjaPreferences.class);
			startActivityForResult(i, ACTIVITY_SET_PREFS);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Kept in a field so that the Yes listener reads the type chosen when the dialog was opened.
	 */
	private ClearType lastClearType;
	private void clearListWithApproval(ClearType type){
		lastClearType = type;
		String s = (type == ClearType.All) ? "Clear grocery list?" : "Clear crossed off items?";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so only Yes or No closes it. No does nothing, while Yes
		// clears the entries and rebuilds the list.
		builder
		.setTitle("Clear List")
		.setMessage(s)
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (lastClearType == ClearType.All) {
					GroceryNinjaDatabase.getInstance().clearAllEntries();
				}else {
					GroceryNinjaDatabase.getInstance().clearCrossedEntries();
				}
				fillData();
			}})
		.setNegativeButton("No",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	enum ClearType {All, CrossedOnly}

}
