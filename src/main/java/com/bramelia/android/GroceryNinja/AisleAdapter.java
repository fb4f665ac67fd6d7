/*
 * Shows a store's aisles as single-text rows and moves a selected aisle one place up or down. The
 * ArrayAdapter is built over the same list held in the aisles field, so its remove and insert
 * reorder that list too. updateSortOrder then renumbers the list from zero and stores each aisle
 * whose number changed. Callers set the selected aisle first, and the move methods return the row
 * position to select next.
 */
package com.bramelia.android.GroceryNinja;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bramelia.android.GroceryNinja.database.Aisle;
import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;

import java.util.List;

/**
 * An adapter for the aisle list.
 */
public class AisleAdapter extends ArrayAdapter<Aisle> {

	private List<Aisle> aisles;
	/**
	 * Aisle moved by moveSelectedUp and moveSelectedDown; while it is null both methods change
	 * nothing.
	 */
	private Aisle selectedAisle;

	private class AisleViewHolder {
		TextView text;
	}

	public AisleAdapter(Context context, List<Aisle> aisles) {
		super(context, R.layout.aisle_row, aisles);
		this.aisles = aisles;
	}

	public void setSelectedAisle(Aisle aisle) {
		selectedAisle = aisle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		AisleViewHolder holder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.aisle_row, null);
			holder = new AisleViewHolder();
			holder.text = (TextView)v.findViewById(R.id.itemtext);
			v.setTag(holder);
		}
		else
			holder = (AisleViewHolder)v.getTag();

		Aisle aisle = aisles.get(position);
		if (aisle != null) {
			holder.text.setText(aisle.toString());
		}

		return v;
	}

	/**
	 * Gives each aisle its list index as sort order and writes only the changed ones. Moving the
	 * aisle at index 3 to index 1 shifts the aisles now at indices 1, 2 and 3, so those three are
	 * written.
	 */
	public void updateSortOrder() {
		int sortOrder = 0;
		for (Aisle a : aisles) {
			if (a.getSortOrder() != sortOrder) {
				a.setSortOrder(sortOrder);
				// each changed aisle is written to the database separately
				GroceryNinjaDatabase.getInstance().update(a);
			}
			sortOrder++;
		}
	}

	public int moveSelectedUp() {
		if (selectedAisle != null) {
			int position = getPosition(selectedAisle);
			if (position > 0) {
				remove(selectedAisle);
				insert(selectedAisle, position - 1);
				updateSortOrder();

				notifyDataSetChanged();
				return position - 1;
			}
			// Already at the top, so the same row, 0, is returned.
			return 0;
		}
		return 0;
	}

	public int moveSelectedDown() {
		// With no selection this returns the last index, which is -1 for an empty list.
		if (selectedAisle == null)
			return aisles.size() - 1;

		int position = getPosition(selectedAisle);
		if (position >= aisles.size() - 1)
			return aisles.size()-1;

		remove(selectedAisle);
		insert(selectedAisle, position + 1);
		updateSortOrder();

		notifyDataSetChanged();
		return position + 1;
	}
}
