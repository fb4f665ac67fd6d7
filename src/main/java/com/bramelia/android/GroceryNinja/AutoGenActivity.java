/*
 * Creates a batch of aisles for the store named in the intent. It makes either numbers from 1 to
 * numberMax or letters from A to letterMax, plus each checked department name. The arrow buttons
 * move those limits within 1 to 50 and A to Z, check the matching radio button and refresh its
 * label through fillData. Confirm runs generateAisles and then finishes. Names the store already
 * has are skipped, and new aisles get sort orders after the existing ones.
 */
package com.bramelia.android.GroceryNinja;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.bramelia.android.GroceryNinja.database.Aisle;
import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Store;

import java.util.ArrayList;
import java.util.List;

public class AutoGenActivity extends Activity {

	static final int MIN_NUMBER = 1;
	static final int MAX_NUMBER = 50;
	
	static final char MIN_LETTER = 'A';
	static final char MAX_LETTER = 'Z';


	RadioButton numberOption;
	RadioButton letterOption;
	CheckBox[] otherOptions;

	Store store;

	int numberMax = 20;
	char letterMax = 'T';
	/**
	 * otherOptionNames and otherOptionBoxes pair up by index: checking the box at an index creates
	 * an aisle with the name at that index.
	 */
	String[] otherOptionNames = { "Produce", "Bakery", "Deli", "Meat", "Dairy", "Pharmacy" };
	int[] otherOptionBoxes = { R.id.produce_option, R.id.bakery_option, R.id.deli_option, R.id.meat_option, R.id.dairy_option, R.id.pharmacy_option };

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auto_gen_setup);

		numberOption = (RadioButton)findViewById(R.id.number_option);
		letterOption = (RadioButton)findViewById(R.id.letter_option);

		store = StoreHelper.getStoreFromIntent(getIntent());

		otherOptions = new CheckBox[otherOptionNames.length];
		for (int i = 0 ; i < otherOptionNames.length; i++) {
			otherOptions[i] = (CheckBox)findViewById(otherOptionBoxes[i]);
		}

		fillData();
		initListeners();
	}

	private void fillData() {
		// Labels show the current range, for example "1 to 20" and "A to T" at the defaults.
		numberOption.setText(String.format("1 to %d", numberMax));
		letterOption.setText(String.format("A to %c", letterMax));
	}

	private void initListeners() {
		ImageButton button = (ImageButton)findViewById(R.id.number_down_button);
        button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (numberMax > MIN_NUMBER)
					numberMax--;

				numberOption.setChecked(true);
				fillData();
			}
        });

		button = (ImageButton)findViewById(R.id.number_up_button);
        button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (numberMax < MAX_NUMBER)
					numberMax++;

				numberOption.setChecked(true);
				fillData();
			}
        });

		button = (ImageButton)findViewById(R.id.letter_down_button);
        button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (letterMax > MIN_LETTER)
					letterMax--;

				letterOption.setChecked(true);
				fillData();
			}
        });

		button = (ImageButton)findViewById(R.id.letter_up_button);
        button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (letterMax < MAX_LETTER)
					letterMax++;

				letterOption.setChecked(true);
				fillData();
			}
        });

		Button confirmbutton = (Button)findViewById(R.id.confirm);
		confirmbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				generateAisles();
				finish();
			}
		});
	}

	private void generateAisles() {
		// Without a store there is nothing to attach aisles to, so nothing is created.
		if (store == null)
			return;

		List<Aisle> aisles = GroceryNinjaDatabase.getInstance().getAllAisles(store);
		ArrayList<String> aisleNames = new ArrayList<String>();
		for (Aisle a : aisles) {
			aisleNames.add(a.getIdentifier());
		}

		String aisleIdentifier;
		// Sort orders continue after the existing aisles. With 5 aisles, numbers 1 to 3 and "2"
		// already present, "1" gets 5 and "3" gets 6.
		int sortOrder = aisles.size();
		// Letters are used whenever the number option is unchecked, including when neither radio
		// button is checked.
		if (numberOption.isChecked()) {
			for (int a = MIN_NUMBER; a <= numberMax; a++) {
				aisleIdentifier = String.valueOf(a);
				// Matching uses String equality, so it is case-sensitive: an existing "a" does not
				// block "A".
				if (!aisleNames.contains(aisleIdentifier)) {
					GroceryNinjaDatabase.getInstance().createAisle(store, aisleIdentifier, "Generated", sortOrder++);
				}
			}
		}
		else {
			for (char a = MIN_LETTER; a <= letterMax; a++) {
				aisleIdentifier = String.valueOf(a);
				if (!aisleNames.contains(aisleIdentifier)) {
					GroceryNinjaDatabase.getInstance().createAisle(store, aisleIdentifier, "Generated", sortOrder++);
				}
			}
		}

		for (int i = 0; i < otherOptionNames.length; i++) {
			if (otherOptions[i].isChecked()) {
				aisleIdentifier = otherOptionNames[i];
				if (!aisleNames.contains(aisleIdentifier)) {
					GroceryNinjaDatabase.getInstance().createAisle(store, aisleIdentifier, "Generated", sortOrder++);
				}
			}
		}
	}
}
