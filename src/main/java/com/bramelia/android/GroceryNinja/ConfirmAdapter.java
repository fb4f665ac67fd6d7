/*
 * Draws each parsed confirmation entry as a row: its name, plus a new-entry flag for entries with
 * no existing item that are not rejected. Rejected rows are struck through and greyed. Rows are
 * recycled through a view holder, so every style is set again on each call.
 */
package com.bramelia.android.GroceryNinja;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A simple adapter for the confirmation screen.  
 * Nothing too interesting here.
 */
public class ConfirmAdapter extends ArrayAdapter<ConfirmItem> {

	private List<ConfirmItem> items;

	private class ConfirmationItemViewHolder {
		TextView itemText;
		TextView newflag;
	}

	public ConfirmAdapter(Context context, List<ConfirmItem> list) {
		super(context, R.layout.confirmation_row, list);
		this.items = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ConfirmationItemViewHolder holder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.confirmation_row, null);
			holder = new ConfirmationItemViewHolder();
			holder.itemText = (TextView)v.findViewById(R.id.itemtext);
			holder.newflag = (TextView)v.findViewById(R.id.newflag);
			v.setTag(holder);
		}
		else
			holder = (ConfirmationItemViewHolder)v.getTag();

		ConfirmItem confirmItem = items.get(position);
		if (confirmItem != null) {
			holder.itemText.setText(confirmItem.name);
			// INVISIBLE rather than GONE keeps the flag's space in the row.
			holder.newflag.setVisibility((confirmItem.isNewEntry() && !confirmItem.rejected) ? View.VISIBLE : View.INVISIBLE);

			// The strike flag is always OR-ed in first, so subtracting it below removes exactly
			// that bit whatever a recycled row had set.
			int flags = holder.itemText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
			// translucent grey for rejected items
			int color = 0x99999999;
			if (!confirmItem.rejected) {
				flags = flags - Paint.STRIKE_THRU_TEXT_FLAG;
				color = Color.WHITE;	
			}
			holder.itemText.setPaintFlags(flags);
			holder.itemText.setTextColor(color);
		}

		return v;
	}
}
