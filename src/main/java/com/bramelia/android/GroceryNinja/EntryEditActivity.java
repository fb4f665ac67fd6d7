/*
 * An editing screen for one shopping-list entry. onCreate binds the quantity, note and price
 * fields and wires the buttons. The first onResume then reads the entry id from the launching
 * intent, looks up the entry and its item's location in the intent's store, and fills the fields.
 * The plus and minus icons and getQuantity keep the quantity at 1 or more, and getPrice turns the
 * price text into a non-negative float. Saving writes the quantity and note to the entry, the note
 * to the item when the persist-notes preference is on, and the price to the location, then
 * finishes with RESULT_OK.
 */
package com.bramelia.android.GroceryNinja;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramelia.android.GroceryNinja.database.Entry;
import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Item;
import com.bramelia.android.GroceryNinja.database.Location;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class EntryEditActivity extends Activity {

	TextView mItemText;
	EditText mNoteField;
	EditText mQuantityField;
	ImageView minusImage;
	ImageView plusImage;
	EditText mPriceField;
	/**
	 * Null until initializeFromIntent reads the "entry_id" extra; it stays null when the intent
	 * has no extras, and populateFields and saveState then skip the entry entirely.
	 */
	Integer entryId;
	/**
	 * Price record for the entry's item at the intent's store; while null the price field is
	 * neither filled nor saved.
	 */
	Location location;
	
	// Are we allowed to consider the note field to be persistent?
	boolean persistNotes;
	
	/**
	 * The locale's separators: getPrice strips the grouping one and reads the decimal one as a point.
	 */
	DecimalFormatSymbols separators = DecimalFormatSymbols.getInstance();

	/**
	 * Regex character class of the locale's currency symbol, grouping separator and spaces, which
	 * getPrice strips before parsing; with "$", "$1,234.50" becomes "1234.50".
	 */
	String replaceable = String.format("[%s%s\\s\\u00a0]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol(), separators.getGroupingSeparator());

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry_edit);

		// Do we need to worry about copying notes to items?
		persistNotes = PreferenceHelper.isPersistNotes(this);
		
		mItemText = (TextView)findViewById(R.id.itemtext);
		mQuantityField = (EditText)findViewById(R.id.quantity);
		mQuantityField.setRawInputType(Configuration.KEYBOARD_12KEY);
		mNoteField = (EditText)findViewById(R.id.note);
		mPriceField = (EditText)findViewById(R.id.price);
		mPriceField.setRawInputType(Configuration.KEYBOARD_12KEY);
		mPriceField.addTextChangedListener(new PriceWatcher(mPriceField));
		initListeners();
	}

	@Override
	protected void onResume() {
		// The fields are filled from the database on the first resume only, so a later one keeps
		// unsaved edits; initializeFromIntent must come first because populateFields reads entryId
		// and location.
		super.onResume();

		if (entryId == null) {
			initializeFromIntent();
			populateFields();
		}
	}

	private void initializeFromIntent() {
		if (entryId == null) {
			Bundle extras = getIntent().getExtras();
			// Bundle.getInt returns 0 for a missing key, so a bundle without "entry_id" yields 0
			// rather than null.
			entryId = extras != null ? extras.getInt("entry_id") : null;
		}
		if (location == null) {
			if (entryId != null) {
				Entry entry = GroceryNinjaDatabase.getInstance().getEntryFromId(entryId);
				// The location is keyed by the store carried in the intent plus the entry's item
				// id, so the same item can hold a different price in each store.
				location = GroceryNinjaDatabase.getInstance().getLocationFor(
						StoreHelper.getStoreFromIntent(getIntent()), 
						entry.getItemId()
					);
			}
		}
	}
	
	private void populateFields() {
		if (entryId != null) {
			Entry entry = GroceryNinjaDatabase.getInstance().getEntryFromId(entryId);
			mItemText.setText(entry.getItemName());
			mQuantityField.setText(String.valueOf(entry.getNumber()));
			mNoteField.setText(entry.getNote());
			refreshVisibility();
		}
		if (location != null) {
			// Shows two decimals, so a price of 3.5 appears as "3.50".
			mPriceField.setText(String.format("%.2f", location.getPrice()));
		}
	}
	
	private void initListeners() {
		Button clearButton = (Button) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quantity resets to 1, the lowest value getQuantity accepts, and price to 0.
				mQuantityField.setText("1");
				mNoteField.setText("");
				mPriceField.setText("0");
			}
		});

		Button saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rows are written before finish so the calling screen sees the new values
				// when it handles RESULT_OK.
				saveState();
				setResult(RESULT_OK);
				finish();
			}
		});

		minusImage = (ImageView)findViewById(R.id.minusicon);
		minusImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addQuantity(-1);
			}
		});
		
		plusImage = (ImageView)findViewById(R.id.plusicon);
		plusImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addQuantity(1);
			}
		});
		
		Button zeroButton = (Button)findViewById(R.id.zero_button);
		zeroButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPriceField.setText("0");
			}
		});
	}

	private void addQuantity(int delta) {
		// Going through getQuantity means unparseable text counts as 1; pressing minus on "1"
		// gives 0, which the next line clamps back to 1.
		int quant = getQuantity();
		quant += delta;
		if (quant < 1) quant = 1;
		mQuantityField.setText(String.valueOf(quant));
		refreshVisibility();
	}
	
	private void refreshVisibility() {
		int quant = getQuantity();
		// getQuantity never returns less than 1, so minus shows only from 2 upward and the plus
		// condition holds in every case.
		minusImage.setVisibility(quant > 1? View.VISIBLE :View.INVISIBLE);
		plusImage.setVisibility(quant != 0? View.VISIBLE: View.INVISIBLE);		
	}

	private int getQuantity() {
		String val = mQuantityField.getText().toString();
		int quant = 1;
		try {
			// Empty or non-numeric text throws and leaves the default of 1; zero or negative input
			// is raised to 1 just below.
			quant = Integer.valueOf(val);
		} catch (NumberFormatException e) {
			// Use default
		}
		if (quant < 1) quant = 1;
		return quant;
	}
	
	private float getPrice() {
		String val = mPriceField.getText().toString();
		// After stripping, the locale's monetary decimal separator becomes a point; in a locale
		// using '.' for grouping and ',' for decimals, "1.234,50" becomes "1234,50" and then
		// "1234.50".
		val = val.replaceAll(replaceable, "").replace(separators.getMonetaryDecimalSeparator(), '.');
		float price = 0.0f;
		try {
			price = Float.valueOf(val);
		} catch (NumberFormatException e) {
			// Use default
		}
		// Negative prices are clamped to 0, the same value unparseable text gets.
		if (price < 0.0f) price = 0.0f;
		return price;
	}
	
	private void saveState() {
		if (entryId != null) {
			Entry entry = GroceryNinjaDatabase.getInstance().getEntryFromId(entryId);
			entry.setNumber(getQuantity());
			entry.setNote(mNoteField.getText().toString());
			GroceryNinjaDatabase.getInstance().update(entry);
			// The note is copied to the item as well, from the same field text, so the item row
			// and the entry carry matching notes.
			if (persistNotes) {
				Item item = GroceryNinjaDatabase.getInstance().getItem(entry.getItemId());
				item.setNote(mNoteField.getText().toString());
				GroceryNinjaDatabase.getInstance().update(item);
			}
		}
		// The price is saved independently of the entry, so it is written even when entryId is
		// null.
		if (location != null) {
			location.setPrice(getPrice());
			GroceryNinjaDatabase.getInstance().update(location);
		}
	}
}
