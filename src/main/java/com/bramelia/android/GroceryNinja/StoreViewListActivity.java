/*
 * Lists every store sorted by Store.compareTo and lets the user add, edit, delete or open one.
 * fillData rebuilds the adapter from the database and marks the current store, and it runs again
 * after each return from StoreEditActivity and after each delete. Deleting asks for confirmation
 * only when items still reference the store, keeping the pending store in a field that the dialog
 * buttons read. Deleting the current store moves the current one to the first remaining store.
 */
package com.bramelia.android.GroceryNinja;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Store;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays a list of stores
 */
public class StoreViewListActivity extends ListActivity {
	
	
	/**
	 * Recreated by every fillData call, so any position or count read from it refers to the latest
	 * load.
	 */
	StoreAdapter adapter;
	TextView currentHeader;
	/**
	 * Holds the store only while the delete confirmation dialog is open.
	 */
	Store storeForDeletion;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.store_select);
		
		currentHeader = (TextView) findViewById(R.id.current);
		
		fillData();
		
        registerForContextMenu(getListView());
		
	}
	
	/**
	 * Always builds a new adapter rather than updating the old one, passing the current store id
	 * as it stands in preferences at load time; the header is hidden while there are no stores.
	 */
	private void fillData() {
		List<Store> stores = GroceryNinjaDatabase.getInstance().getAllStores();
		Collections.sort(stores, new Comparator<Store>() {
			@Override
			public int compare(Store s1, Store s2) {
				return s1.compareTo(s2);
			}
		});
		
		adapter = new StoreAdapter(this, stores, StoreHelper.getCurrentStoreId(this));
		setListAdapter(adapter);
		
		currentHeader.setVisibility(stores.size() == 0 ? View.GONE : View.VISIBLE);
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.store_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		boolean ret = true;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_add:
			// No store_id extra, so StoreEditActivity creates a new store instead of editing one.
			Intent i = new Intent(this, StoreEditActivity.class);
			startActivityForResult(i, ACTIVITY_EDIT);
			break;
		default:
			ret =  super.onMenuItemSelected(featureId, item);
		}
		
		return ret;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Store store = (Store)getListView().getItemAtPosition(position);
		
		// A tap opens the aisle list for that store in edit mode rather than editing the store
		// itself.
		Intent i = new Intent(this, AisleViewListActivity.class);
		i.putExtra("store_id", store.getId());
		i.putExtra("edit_mode", true);
		startActivity(i);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		 // Reloads whatever the result code is, including when the edit screen was left without
		 // saving.
		 super.onActivityResult(requestCode, resultCode, intent);
		 // assume that data has changed
		 fillData();
	 }
	
	private static final int ACTIVITY_EDIT=0;

	
	/* functional methods */
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.store_longpress, menu);
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Store store = (Store)getListView().getItemAtPosition(info.position);
		
        switch (item.getItemId()) {
	        case R.id.menu_remove:
	        	deleteWithApproval(store);
	            return true;
	        case R.id.menu_edit:
	        	Intent i = new Intent(this, StoreEditActivity.class);
	            i.putExtra("store_id", store.getId());
	            startActivityForResult(i, ACTIVITY_EDIT);
	            return true;
        }
		return super.onContextItemSelected(item);
	}



	/**
	 * Asks getItemLocationCountFor how many items reference the store, and a count of zero deletes
	 * at once. Otherwise the dialog text is pluralised: count 1 gives 'There is 1 item
	 * referencing...', and count 3 gives 'There are 3 items referencing...'.
	 */
	private void deleteWithApproval(Store store) {
		int count = GroceryNinjaDatabase.getInstance().getItemLocationCountFor(store);
		if(count == 0) { // don't bother with approval if no related items
			deleteStore(store);
			
		} else {
			storeForDeletion = store; // save this to be able to use in the event handler 

	    	String title = "Delete " + store;
	    	StringBuffer sb = new StringBuffer();
	    	sb.append("There ");
	    	sb.append(count==1 ? "is " : "are ");
	    	sb.append(count);
	    	sb.append(" item");
	    	sb.append(count==1 ? "" : "s");
	    	sb.append(" referencing this store.  Those references will be deleted with the store.  Are you sure?");
	    	String message = sb.toString();
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	// Not cancelable, so the dialog closes only through Yes or No, and each of them clears
	    	// storeForDeletion.
	    	builder.setTitle(title)
	    	       .setMessage(message)
	    	       .setCancelable(false)
	    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   deleteStore(storeForDeletion);
	    	        	   storeForDeletion = null;
	    	           }
	    	       })
	    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                storeForDeletion = null;
	    	           }
	    	       });
	    	AlertDialog dialog = builder.create();
	    	dialog.show();
		}
		
	}
	
	/**
	 * Saves the id to preferences and to the adapter, then reloads so the list shows the new
	 * current store.
	 */
	public void setCurrent(int id) {
		StoreHelper.setCurrentStoreId(this, id);
		adapter.setCurrentStoreId(id);
		fillData();
	}
	
	private void deleteStore(Store store) {
		boolean isCurrent = StoreHelper.getCurrentStoreId(this) == store.getId();

		GroceryNinjaDatabase.getInstance().deleteStore(store);
		fillData();
		
		// also set the current to another one if we just deleted the current one
		// if there are any other ones that is
		if(isCurrent && adapter.getCount() > 0) {
			Store s = adapter.getItem(0);
			int id = s.getId();
			setCurrent(id);
			
		}
	}


}
