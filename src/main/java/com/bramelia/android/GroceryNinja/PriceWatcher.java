package com.bramelia.android.GroceryNinja;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Keeps a price field in the locale's currency format as it is typed. The digits are read as
 * cents, so typing 1, 2 and 5 shows $0.01, $0.12 and $1.25, and "3.50" shows $3.50.
 */
public class PriceWatcher implements TextWatcher {

	EditText field;
	boolean formatting;

	public PriceWatcher(EditText field) {
		this.field = field;
	}

	public void afterTextChanged(Editable s) {
		// The formatted text set below comes back through here once.
		if (formatting)
			return;
		String digits = s.toString().replaceAll("[^0-9]", "");
		String price = digits.length() == 0 ? ""
				: NumberFormat.getCurrencyInstance().format(new BigDecimal(digits).movePointLeft(2));
		formatting = true;
		field.setText(price);
		field.setSelection(price.length());
		formatting = false;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
