/*
 * Shows entries parsed from voice or SMS text so the user can accept or reject them before they go
 * on a store's list. The text comes from the VOICE_INPUT extra, or from SMS_INPUT when that is
 * absent. The database turns it into ConfirmItems using the multi-word delimiter and
 * auto-capitalize preferences, and the list is sorted by name. Tapping a row toggles its rejected
 * flag. Confirm passes the whole list to getOrCreateItems and adds what comes back to the store's
 * list, while Reject just finishes.
 */
package com.bramelia.android.GroceryNinja;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Item;
import com.bramelia.android.GroceryNinja.database.Store;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConfirmationViewListActivity extends ListActivity {
	
	static final String VOICE_INPUT = "VOICE_INPUT";
	static final String SMS_INPUT = "SMS_INPUT";
	
	ConfirmAdapter adapter;
	List<ConfirmItem> list;

    Store store;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confirmation_list);

		// The intent must carry extras holding one of these two strings; a null input makes the
		// trim below throw.
		String input = getIntent().getExtras().getString(VOICE_INPUT);
		if (input == null) {
			input = getIntent().getExtras().getString(SMS_INPUT);
		}

		store = StoreHelper.getStoreFromIntent(getIntent());

		list = GroceryNinjaDatabase.getInstance().getConfirmationItems(
				input.trim(),
				PreferenceHelper.multiWordDelimiter(this),
				PreferenceHelper.isAutoCapitalize(this));
		Collections.sort(list,
			new Comparator<ConfirmItem>() {
				@Override
				public int compare(ConfirmItem i1, ConfirmItem i2) {
					return i1.name.compareTo(i2.name);
				}
			});

		fillData();
		initListeners();
    }
    
    private void fillData() {
		adapter = new ConfirmAdapter(this, list);
		setListAdapter(adapter);
    }

	private void initListeners() {
		Button button = (Button)findViewById(R.id.confirm);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full list is passed, rejected entries included, and only a non-empty result
				// is added to the store's list.
				Item[] items = GroceryNinjaDatabase.getInstance().getOrCreateItems(store, list);

				if (items.length > 0)
					GroceryNinjaDatabase.getInstance().addItemsToList(store, items);
				finish();
			}
		});

		button = (Button)findViewById(R.id.reject);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ConfirmItem confirmItem = (ConfirmItem)getListView().getItemAtPosition(position);
		// Toggling changes only the in-memory flag; the redraw shows or clears the strike-through.
		confirmItem.rejected = !confirmItem.rejected;
		adapter.notifyDataSetChanged();
	}
}
