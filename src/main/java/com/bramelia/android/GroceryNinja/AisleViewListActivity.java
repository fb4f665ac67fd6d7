/*
 * Lists a store's aisles in sort order and runs in a mode chosen by the edit_mode extra. Tapping a
 * row in edit mode opens a rename-or-delete dialog. Outside edit mode the tap records that aisle
 * as the location of the item from the item_id extra and finishes with RESULT_OK. In either mode
 * the options menu adds, generates or deletes all aisles, and dragging rows reorders them.
 * fillData rebuilds the adapter from the database each time, so bulk changes end by calling it,
 * and a return from AutoGenActivity reloads the same way.
 */
package com.bramelia.android.GroceryNinja;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelia.android.GroceryNinja.database.Aisle;
import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Item;
import com.bramelia.android.GroceryNinja.database.Store;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AisleViewListActivity extends ListActivity {
	
	static public final String EDIT_MODE = "edit_mode";

	AisleAdapter adapter;
	TextView aislesTitle;
	TextView storeName;
	TextView storeLocation;
	
	Store store;
	Item item;
	
	/**
	 * Holds the aisle awaiting the confirmation dialog's answer; both dialog buttons clear it
	 * again.
	 */
	Aisle aisleForDeletion;

	boolean editMode;
	
	TextView rearrangeHint;
	TextView selectHint;
	TextView editHint;
	
	LinearLayout itemLocationBlock;
	TextView itemName;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// The database singleton must be set up before the getInstance calls below, including the
		// item lookup and fillData.
		GroceryNinjaDatabase.initializeInstance(this);

        setContentView(R.layout.aisle_list);

		Bundle extras = getIntent().getExtras();
        editMode = extras != null ? extras.getBoolean(EDIT_MODE) : false;

		storeName = (TextView)findViewById(R.id.name);
		storeLocation = (TextView)findViewById(R.id.location);
		aislesTitle = (TextView)findViewById(R.id.aisles);
		itemLocationBlock = (LinearLayout)findViewById(R.id.itemlocation);
		itemName = (TextView)findViewById(R.id.itemtext);

		store = StoreHelper.getStoreFromIntent(getIntent());
		// Without an item_id extra, item stays null: picking an aisle then saves no location, and
		// the header shows a question mark.
		item = (extras != null && extras.containsKey("item_id")) ? GroceryNinjaDatabase.getInstance().getItem(extras.getInt("item_id")) : null;

		rearrangeHint = (TextView)findViewById(R.id.rearrange_hint);
		selectHint = (TextView)findViewById(R.id.select_hint);
		editHint = (TextView)findViewById(R.id.edit_hint);

		fillData();
		initListeners();
    }
    
    private void fillData() {
		storeName.setText(store.getName());
		storeLocation.setText(store.getDescription());

		List<Aisle> aisles = GroceryNinjaDatabase.getInstance().getAllAisles(store);
		// Orders rows by stored sort order so that a later updateSortOrder only closes gaps. For
		// example, orders 0, 2, 5 become 0, 1, 2, and only the last two aisles are written.
		Collections.sort(aisles,
				new Comparator<Aisle>() {
					@Override
					public int compare(Aisle a1, Aisle a2) {
						return a1.getSortOrder() - a2.getSortOrder();
					}
				});

		// A new adapter is made on every call, so a selected aisle set on the previous adapter is
		// not carried over.
		adapter = new AisleAdapter(this, aisles);
		setListAdapter(adapter);

		if (editMode) {
			aislesTitle.setVisibility(View.VISIBLE);
			itemLocationBlock.setVisibility(View.GONE);
		}
		else {
			aislesTitle.setVisibility(View.GONE);
			itemLocationBlock.setVisibility(View.VISIBLE);

			itemName.setText(item != null ? item.toString() : "?");
		}

		// Hint visibility depends first on whether any aisles exist, and only then on the mode.
		if (aisles.isEmpty()) {
			rearrangeHint.setVisibility(View.GONE);
			selectHint.setVisibility(View.GONE);
			editHint.setVisibility(View.GONE);
		}
		else if (editMode) {
			rearrangeHint.setVisibility(View.VISIBLE);
			selectHint.setVisibility(View.GONE);
			editHint.setVisibility(View.VISIBLE);
		}
		else {
			rearrangeHint.setVisibility(View.GONE);
			selectHint.setVisibility(View.VISIBLE);
			editHint.setVisibility(View.GONE);
		}
    }

	private void initListeners() {
		// The cast requires the layout's list view to be a DragDropListView.
		DragDropListView lv = (DragDropListView)getListView();
		// Drag moves the row in the adapter only. Drop also renumbers and writes the sort orders,
		// so nothing is saved until the row is released.
		lv.setDropListener(new DragDropListView.DragDropListener() {
			@Override
			public void drag(int from, int to) {
				if (from != to)
					moveAisle(from, to, false);
			}

			@Override
			public void drop(int from, int to) {
				if (from != to)
					moveAisle(from, to, true);
			}
		});
	}

	/**
	 * Moves the aisle at fromPosition to toPosition; when finalPosition is false nothing is
	 * written to the database.
	 */
	protected void moveAisle(int fromPosition, int toPosition, boolean finalPosition) {
		Aisle aisle = (Aisle)adapter.getItem(fromPosition);
		adapter.remove(aisle);
		adapter.insert(aisle, toPosition);
		if (finalPosition) {
			adapter.updateSortOrder();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the request code or result, so aisles created by AutoGenActivity show
		// up on return.
		fillData();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Aisle aisle = (Aisle)getListView().getItemAtPosition(position);
		if (editMode) {
			InputDialog inputDialog = new InputDialog();
			inputDialog.getUserInput(
					this,
					"Edit Aisle",
					getResources().getString(R.string.aisle_edit_message),
					aisle.getIdentifier(),
					new AisleInputCallbackListener(aisle),
					"Delete");
		}
		else {
			// Saves the item's location, when an item was passed, before returning RESULT_OK to the caller.
			if (item != null)
				GroceryNinjaDatabase.getInstance().updateItemLocation(item.getId(), aisle);
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Receives the InputDialog text for one aisle, or for a new aisle when built with null. A null
	 * result goes to deleteWithApproval, which does nothing for a null aisle, so in the add dialog
	 * it just closes. Blank text is ignored, and other text is trimmed before it creates or
	 * renames an aisle.
	 */
	private class AisleInputCallbackListener implements InputDialog.InputCallbackListener {
		
		Aisle aisle;
	
		public AisleInputCallbackListener(Aisle aisle) {
			this.aisle = aisle;
		}

		public void callback(String result) {
			if (result == null || result.trim().length() != 0) {
				if (result == null)
					deleteWithApproval(aisle);
				else {
					result = result.trim();
					if (aisle == null) {
						// new
						int sortOrder = adapter.getCount();
						GroceryNinjaDatabase.getInstance().createAisle(store, result, "", sortOrder);
						fillData();
						getListView().setSelection(sortOrder);
					}
					else {
						// update
						aisle.setIdentifier(result);
						GroceryNinjaDatabase.getInstance().update(aisle);
						// A rename changes the aisle in place, so a redraw is enough and no reload
						// is needed.
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}


	private void deleteWithApproval(final Aisle aisle){
		if(aisle != null) {
			// Counts the item locations that point at this aisle; with none, the aisle is deleted
			// without asking.
			int locations = GroceryNinjaDatabase.getInstance().getLocationCountFor(aisle);
			if(locations == 0) {
				deleteAisle(aisle);
			}
			else {
				aisleForDeletion = aisle;

				String title = "Delete " + aisle;

				// With 1 location the text reads "There is 1 item referencing..."; with 3 it reads
				// "There are 3 items referencing...".
				StringBuffer message = new StringBuffer();
				message.append("There ");
				message.append(locations == 1 ? "is ":"are ");
				message.append(locations);
				message.append(" item");
				message.append(locations == 1 ? "":"s");
				message.append(" referencing this aisle.  Those references will be deleted with the aisle.  Are you sure?");

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title)
					.setMessage(message.toString())
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteAisle(aisleForDeletion);
							aisleForDeletion = null;
						}})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							aisleForDeletion = null;
						}});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	
	/**
	 * Reloads from the database, then renumbers the remaining aisles so their orders run from 0
	 * without a gap. The deleted aisle's old sort order then names the row that took its place.
	 */
	private void deleteAisle(Aisle aisle) {
		GroceryNinjaDatabase.getInstance().deleteAisle(aisle);
		fillData();	
		adapter.updateSortOrder();
        getListView().setSelection(aisle.getSortOrder());
	}


	private void deleteAllAisles() {
		// With no aisles there is nothing to confirm, so no dialog is shown.
		int count = adapter.getCount();
		if (count == 0)
			return;

		StringBuffer title = new StringBuffer();
		title.append("Delete all ");
		title.append(count);
		title.append(" aisles?");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title.toString())
			.setMessage(getResources().getString(R.string.aisle_delete_all_message))
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					GroceryNinjaDatabase.getInstance().deleteAllAisles(store);
					fillData();
				}})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// nothing to do
				}});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.aisle_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled = false;

		switch(item.getItemId()) {
			case R.id.menu_generate:
				// AutoGenActivity gets the store id and is started for a result, so its return
				// reaches onActivityResult's reload.
				Intent i = new Intent(this, AutoGenActivity.class);
				i.putExtra("store_id", store.getId());
				startActivityForResult(i, 0);
				handled = true;
				break;

			case R.id.menu_add:
				InputDialog inputDialog = new InputDialog();
				inputDialog.getUserInput(
						this,
						"Add Aisle",
						getResources().getString(R.string.aisle_edit_message),
						null,
						new AisleInputCallbackListener(null),
						"Cancel");
				handled = true;
				break;

			case R.id.menu_remove_all:
				deleteAllAisles();
				handled = true;
				break;

			default:
				handled = super.onMenuItemSelected(featureId, item);
				break;
		}

		return handled;
	}
}
