/*
 * Edits one store's name and description, or creates a new store when started without a store_id
 * extra. onResume reads the id from the intent and fills the fields from the database, and the
 * save button writes them back through saveState, returns RESULT_OK and closes the screen.
 */
package com.bramelia.android.GroceryNinja;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Store;

public class StoreEditActivity extends Activity {

	/**
	 * Null until onResume reads the intent, and stays null for a new store until saveState creates
	 * one.
	 */
	Integer storeId = null;
	
	EditText mNameField;
	EditText mDescriptionField;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.store_edit);
		
		// Text Fields
		mNameField = (EditText) findViewById(R.id.nametext);
		mDescriptionField = (EditText) findViewById(R.id.descriptiontext);
		
		//Initialize Listeners
		initListeners();

	}
	
	private void initListeners() {
		Button saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveState();
				setResult(RESULT_OK);
				finish();
			}
		});
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The fields are filled on the first resume only, so a later one keeps unsaved edits.
		if (storeId == null) {
			setStoreIdFromIntent();
			populateFields();
		}
	}
	
    /**
     * Leaves storeId null only when the intent carries no extras at all.
     */
    private void setStoreIdFromIntent() {
    	if(storeId == null) {
	        Bundle extras = getIntent().getExtras();
	        storeId = extras != null ? extras.getInt("store_id") : null;
    	}
    }

	private void populateFields() {
		if (storeId != null) {
			Store store = GroceryNinjaDatabase.getInstance().getStore(storeId);
			mNameField.setText(store.getName());
			mDescriptionField.setText(store.getDescription());
			
		}
	}

	/**
	 * A name that is blank after trimming saves nothing, yet the click handler still finishes with
	 * RESULT_OK. A newly created store also becomes the current store in preferences, so other
	 * screens pick it up.
	 */
	private void saveState() {
		String name = mNameField.getText().toString().trim();
		String description = mDescriptionField.getText().toString().trim();
		
		if (name.length() != 0)  {
			
			if (storeId != null) { 
				Store store = GroceryNinjaDatabase.getInstance().getStore(storeId);
				store.setName(name);
				store.setDescription(description);
				GroceryNinjaDatabase.getInstance().update(store);
				
			} else { // add a new store if one doesn't exist
				storeId = GroceryNinjaDatabase.getInstance().createNewStore(name, description);
				// now set this store as the current
				StoreHelper.setCurrentStoreId(this, storeId);
			}
		}
	}


}
