/*
 * Shows the grocery items for one store and lets the user add items by typing, by voice or from
 * queued SMS entries, tap an item to put it on or take it off the list, and long-press an item to
 * delete it, rename it or set its aisle. All data goes through the GroceryNinjaDatabase singleton,
 * and each change rebuilds a sorted adapter in fillData that the text watcher filters as the user
 * types. Voice results and SMS entries both go to ConfirmationViewListActivity. Every return in
 * onActivityResult reloads the list, keeps its scroll position and checks for SMS entries again.
 * The SMS listener added in onCreate is removed in onDestroy.
 */
package com.bramelia.android.GroceryNinja;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramelia.android.GroceryNinja.database.Entry;
import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Item;
import com.bramelia.android.GroceryNinja.database.SmsEntry;
import com.bramelia.android.GroceryNinja.database.SmsEntryListener;
import com.bramelia.android.GroceryNinja.database.Store;
import com.bramelia.android.utilities.SdCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemViewListActivity extends ListActivity {
	/**
	 * Request codes for child activities; onActivityResult only handles ACTIVITY_VOICE_INPUT
	 * specially, and any other returning activity just causes a reload.
	 */
	private static final int ACTIVITY_SELECT_AISLE = 2;
	private static final int ACTIVITY_VOICE_INPUT = 3;
	private static final int ACTIVITY_CONFIRM_INPUT = 4;
	/**
	 * Store taken from the launching intent; its id goes to each child activity and it limits the
	 * items when grouping by store is on.
	 */
	Store store;
	/**
	 * Replaced by every fillData call, so the text watcher and callbacks always reach the adapter
	 * currently shown.
	 */
	ItemAdapter adapter;
	/**
	 * Holds the item between opening the delete dialog and pressing Yes, whose listener reads this
	 * field.
	 */
	Item itemForDeletion;
	EditText mSelectText;
	/**
	 * Kept in a field so onDestroy can unregister the same instance it registered.
	 */
	SmsEntryListener listener;
	
    /**
     * Called when the activity is first created. 
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_select);

		// Create a listener for SMS entries.
		listener = new SmsEntryListener() {
			// The callback...
			public void onSmsEntryAdded() {
				// An SMS entry arriving while this activity is open is sent to confirmation right
				// away.
				checkForSmsEntries();
			}
		};
		
		// Listen for SMS entries.
		GroceryNinjaDatabase.getInstance().addSmsEntryListener(listener);
		
		mSelectText = (EditText) findViewById(R.id.select_text);
		
		// Must be set before the header fields and fillData, which read it.
		store = StoreHelper.getStoreFromIntent(getIntent());
		
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(store.getName());
		
		TextView location = (TextView) findViewById(R.id.location);
		location.setText(store.getDescription());

		// Runs before the text watcher is added, because the watcher calls adapter.getFilter and
		// the adapter is null until fillData.
		fillData();
		
		// Text change/update.
		mSelectText.addTextChangedListener(filterTextWatcher);
		
		// Button listeners.
		initListeners();
		
		registerForContextMenu(getListView());
		
		setupSpeechRecognition();
		
		// Picks up SMS entries that arrived while no listener was registered.
		checkForSmsEntries();
	}
	
	@Override
	public void onDestroy() {
		// Stop listening for SMS entries.
		GroceryNinjaDatabase.getInstance().removeSmsEntryListener(listener);
		
		super.onDestroy();
		
		mSelectText.removeTextChangedListener(filterTextWatcher);
	}
	
	private void setupSpeechRecognition() {
		 // Check to see if a recognition activity is present
        PackageManager pm = getPackageManager();
        // An empty result means no activity can handle speech recognition, so the voice button is
        // hidden instead of being wired up.
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        
        ImageButton speak = (ImageButton) findViewById(R.id.add_item_voice_button);
        if (activities.size() != 0) {
        	
            speak.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
	                startVoiceRecognitionActivity();
				}
			});
        } else {
            // Disable the button if there is no recognition available
        	speak.setVisibility(View.GONE);
        }
	}
	
	private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                getClass().getPackage().getName());
        // The prompt is the instructions, a space, the upper-cased delimiter and a colon; with a
        // delimiter of "and" it ends in " AND:", telling the user which spoken word separates
        // items.
        StringBuilder prompt = new StringBuilder(getResources().getString(R.string.speak_instructions));
        prompt.append(" ");
        prompt.append(PreferenceHelper.multiWordDelimiter(this).toUpperCase());
        prompt.append(":");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt.toString());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Only one result is asked for, and onActivityResult uses just the first match.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

        startActivityForResult(intent, ACTIVITY_VOICE_INPUT);
        
    }
	
	private void fillData() {
		List<Item> items;
		// The preference picks between this store's items and every item.
		if (PreferenceHelper.groupItemsByStore(this)) {
			items = GroceryNinjaDatabase.getInstance().getAllItems(store);
		} else {
			items = GroceryNinjaDatabase.getInstance().getAllItems();
		}
		
        Collections.sort(items, new Comparator<Item>() {
			public int compare(Item item1, Item item2) {
				return item1.compareTo(item2);
			}
 	    });
        // A fresh adapter starts unfiltered, which is why the add button clears the text before
        // calling this.
        adapter = new ItemAdapter(this, store, items);
        
        setListAdapter(adapter);
	}
	
    private TextWatcher filterTextWatcher = new TextWatcher() {
    	public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {	}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
	         // Filters the list on each keystroke through the adapter's Filter.
	         adapter.getFilter().filter(s);
	    }
    };
    
	private void initListeners() {
		ImageButton addItem = (ImageButton) findViewById(R.id.add_now);
		addItem.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// saveState reads the text field, so it must run before the text is cleared;
        		// fillData then shows the new items.
        		saveState();
        		mSelectText.setText("");
        		fillData();
        	}
        });
	}
	
	private void saveState() {
		String text = mSelectText.getText().toString();
		// Empty or whitespace-only input adds nothing.
		if (text.trim().length() > 0) {
			addStringAsItems(text);
		}
	}
	
	private void addStringAsItems(String input) {
		
		// The trimmed input, the delimiter and the auto-capitalize setting go to
		// getConfirmationItems; getOrCreateItems turns the result into items, which are then added
		// to this store's list.
		List<ConfirmItem> items = 
			GroceryNinjaDatabase.getInstance().getConfirmationItems(input.trim(), 
					PreferenceHelper.multiWordDelimiter(this), 
					PreferenceHelper.isAutoCapitalize(this));

		Item[] existingItems = GroceryNinjaDatabase.getInstance().getOrCreateItems(this.store, items);
		
		GroceryNinjaDatabase.getInstance().addItemsToList(this.store, existingItems);
	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful voice result is acted on; the best match is sent for confirmation, and
		// that activity's return lands here again under ACTIVITY_CONFIRM_INPUT.
		if (requestCode == ACTIVITY_VOICE_INPUT && resultCode == RESULT_OK) {
			// Take the best match the recognizer returned
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // Let the user confirm the recognized items.
            Intent i = new Intent(this, ConfirmationViewListActivity.class);
    		i.putExtra("store_id", store.getId());
    		i.putExtra("VOICE_INPUT", matches.get(0));
    		startActivityForResult(i, ACTIVITY_CONFIRM_INPUT);
        }
		
		// fillData swaps in a new adapter, which would scroll to the top, so the first visible row
		// and its pixel offset are saved; a row 12 scrolled up by 30 pixels gives index 12 and top
		// -30, restored by setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		this.fillData();
		
		getListView().setSelectionFromTop(index, top);
		super.onActivityResult(requestCode, resultCode, data);
        
        checkForSmsEntries();
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Item item = (Item) this.getListView().getItemAtPosition(position);
		
		// A tap toggles the item: one already on the list has its entry removed, otherwise a new
		// entry is added and stored on the item.
		if (item.isCurrentEntry()) {
			Entry entry = GroceryNinjaDatabase.getInstance().getEntryForItem(item);
			if (entry != null) {
				GroceryNinjaDatabase.getInstance().removeFromList(entry);
				item.setCurrentEntry(null);
			}
		} else {
			List<Entry> entries =  GroceryNinjaDatabase.getInstance().addItemsToList(this.store, new Item[] { item });
			// Only one item is passed, so the first returned entry is the one just made.
			item.setCurrentEntry(entries.get(0));
		}
		
		// Clearing non-empty filter text fires the watcher, which refilters and redraws; with no
		// text, notifyDataSetChanged is needed to redraw the toggled row.
		String text = mSelectText.getText().toString();
		if (text.trim().length() > 0) {
			mSelectText.setText("");
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.item_longpress, menu);
	}
	
	public boolean onContextItemSelected(MenuItem menuItem) {
		boolean handled = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
		// The long-pressed row's position locates the item that every menu choice acts on.
		Item item = (Item) this.getListView().getItemAtPosition(info.position);

		switch (menuItem.getItemId()) {
        case R.id.menu_remove:
	        deleteWithApproval(item);
	        handled = true;
	        break;
		case R.id.menu_set_location:
			setEntryLocation(store, item.getId());
			handled = true;
			break;
		case R.id.menu_edit:
			// The dialog hands the entered name to ItemInputCallbackListener, which applies it to
			// this item.
			InputDialog dialog = new InputDialog();
			
			dialog.getUserInput(this, "Edit Item", 
					getResources().getString(R.string.item_edit_message), 
					item.getName(), new ItemInputCallbackListener(item), "Cancel");
			
			handled = true;
			break;
 		default:
			handled = super.onContextItemSelected(menuItem);

		}
		
		return handled;
	}

	private void setEntryLocation(Store store, int itemId) {
		Intent i = new Intent(this, AisleViewListActivity.class);
		i.putExtra("edit_mode", false);
		i.putExtra("item_id", itemId);
		i.putExtra("store_id", store.getId());
		// ACTIVITY_SELECT_AISLE has no branch of its own; on return the list is just reloaded.
		startActivityForResult(i, ACTIVITY_SELECT_AISLE);
	}
	
	private void deleteWithApproval(Item item) {

		itemForDeletion = item;
		
		// The title uses the item's toString.
		String title = "Delete " + item;
		String message = getResources().getString(R.string.item_delete_message);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
		    .setMessage(message)
		    .setCancelable(false)
		    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	// Deletes the item saved in itemForDeletion, then rebuilds the list without
		        	// it.
		        	GroceryNinjaDatabase.getInstance().deleteItem(itemForDeletion);
		        	fillData();
		        }
		    })
		    .setNegativeButton("No", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            // Do nothing.
		        }
		    });
		
		AlertDialog alert = builder.create();
		alert.show();	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.home_menu, menu);

		return true;
	}
	
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        
        case R.id.menu_settings:
            Intent i = new Intent(this, GroceryNinjaPreferences.class);
            this.startActivity(i);
            handled = true;
            break;

        case R.id.menu_backup:
            // The card must be writable for a backup.
            String message = SdCard.verifySDCardState(false);
            // Each step runs only if the one before returned null, so the first non-null message
            // is the one shown; null all the way through shows nothing.
            if (message == null)
                message = GroceryNinjaDatabase.getInstance().backupToSdCard();
            if (message == null)
                message = GroceryNinjaDatabase.getInstance().verifyBackupFile();
            showMessage(message);
            handled = true;
            break;

        case R.id.menu_restore:
            // The card need only be readable for a restore.
            message = SdCard.verifySDCardState(true);
            if (message == null)
                message = GroceryNinjaDatabase.getInstance().restoreFromSdCard();
            // The list is reloaded only when the restore returned no message.
            if (message == null)
                fillData();
            showMessage(message);
            handled = true;
            break;

        default:
            handled = super.onMenuItemSelected(featureId, item);
        }

        return handled;
    }
    
    /**
     * Shows a message from the backup code; null means there is nothing to tell.
     */
    private void showMessage(String message) {
        if (message != null)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void checkForSmsEntries() {
    	// Get any recent sms messages.
    	List<SmsEntry> sms = GroceryNinjaDatabase.getInstance().getSmsEntries();
    	
    	// The messages are joined with the delimiter and no added spaces, so entries milk and eggs
    	// with a delimiter of "," become "milk,eggs"; each entry is deleted as it is read so the
    	// next check does not send it again.
    	if (!sms.isEmpty()) {
    		// Build a single string from the sms messages.
    		String delim = PreferenceHelper.multiWordDelimiter(this);
    		StringBuilder entries = new StringBuilder();
    		for (SmsEntry entry : sms) {
    			if (entries.length() > 0) {
    				entries.append(delim);
    			}
    			
    			entries.append(entry.getName());
    			GroceryNinjaDatabase.getInstance().deleteSmsEntry(entry);
    		}

    		// All pending messages go to a single confirmation activity.
    		Intent i = new Intent(this, ConfirmationViewListActivity.class);
    		i.putExtra("store_id", store.getId());
    		i.putExtra("VOICE_INPUT", entries.toString());
    		startActivityForResult(i, ACTIVITY_CONFIRM_INPUT);
    	}
    }
    
    /**
     * Receives the new name from the edit dialog for the item given at construction.
     */
    private class ItemInputCallbackListener implements InputDialog.InputCallbackListener {
		Item item;
		
		public ItemInputCallbackListener(Item item) {
			this.item = item;
		}
		
		public void callback(String input) {
			// Null, empty or whitespace-only input is ignored, and a trimmed name is applied only
			// if no other item has it; otherwise nothing changes.
			if (item != null && input != null && input.trim().length() != 0) {
				input = input.trim();
				
				// Make sure the item is unique.
				if (GroceryNinjaDatabase.getInstance().isItemNameUnique(input)) {
					item.setName(input);
					GroceryNinjaDatabase.getInstance().update(item);
					// Redraws the list so the renamed row shows its new name.
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
