/*
 * Adapts items to rows that show a checkmark or a checkbox, depending on whether the item is a
 * current entry, along with the item's aisle in a given store. The constructor keeps an unfiltered
 * copy of the items and, when a store is given, reads every item's aisle text once. ItemFilter
 * matches item names against the typed text, ignoring case. publishResults then swaps the matches
 * into the adapter, which getView reads from.
 */
package com.bramelia.android.GroceryNinja;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramelia.android.GroceryNinja.database.Aisle;
import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Item;
import com.bramelia.android.GroceryNinja.database.Store;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ItemAdapter extends ArrayAdapter<Item> {

	/**
	 * Starts as the list given to the constructor and becomes each filter result after that.
	 * getView reads its rows from here.
	 */
	List<Item> filtered;//items as filtered...
	/**
	 * A copy made in the constructor, so clearing the adapter's own list during filtering leaves
	 * the full set intact.
	 */
	List<Item> items;//unfiltered set of items
	ItemFilter filter;
	/**
	 * Maps an item id to its aisle text in the given store, or an empty string when the item has
	 * no aisle. It is null when no store was given.
	 */
	Hashtable<Integer, String> itemLocations;

	public ItemAdapter(Context context, Store store, List<Item> items) {
		super(context, R.layout.item_row, items);
		filtered = items;
		this.items = new ArrayList<Item>(items);
		if (store != null){
			// Aisle ids are read once and reused for every item's lookup.
			ArrayList<Integer> aisleIds = GroceryNinjaDatabase.getInstance().getAllAisleIds(store, false);
			itemLocations = new Hashtable<Integer, String>();
			for (Item item : this.items){
				if (item != null){
					Aisle aisle = GroceryNinjaDatabase.getInstance().getAisleFor(aisleIds, item.getId());
					String s = (aisle == null) ? "" : aisle.toString();
					itemLocations.put(item.getId(), s);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ItemViewHolder holder;
		// New rows store their child views in a holder tag. Recycled rows reuse the holder and
		// skip findViewById.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_row, null);
			holder = new ItemViewHolder();
			holder.checkboxImage = (ImageView)v.findViewById(R.id.checkboxicon);
			holder.itemText = (TextView) v.findViewById(R.id.itemtext);
			holder.location = (TextView)v.findViewById(R.id.location);
			v.setTag(holder);
		}else{
			holder = (ItemViewHolder)v.getTag();
		}

		Item item = filtered.get(position);

		if (item != null) {
			int i = item.isCurrentEntry() ? R.drawable.checkmark : R.drawable.checkbox;
			// locations are only known when the adapter was built for a store
			String location = (itemLocations == null) ? null : itemLocations.get(item.getId());
			holder.checkboxImage.setImageDrawable(getContext().getResources().getDrawable(i));
			holder.itemText.setText(item.toString());
			holder.location.setText(location);
		}

		return v;
	}

	@Override
	public Filter getFilter(){
		if (filter == null)
			filter = new ItemFilter();

		return filter;
	}

	private class ItemViewHolder {
		ImageView checkboxImage;
		TextView itemText;
		TextView location;

	}

	private class ItemFilter extends Filter {

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Both sides are lowercased, so matching ignores case. For example, "mil" keeps "Milk"
			// and "Almond Milk".
			CharSequence sequence = (constraint == null) ? null : constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			// A null or empty constraint returns the whole unfiltered list.
			if (sequence != null && sequence.toString().length() > 0)
			{
				ArrayList<Item> filt = new ArrayList<Item>();
				ArrayList<Item> lItems = new ArrayList<Item>();
				synchronized (this){
					lItems.addAll(items);
				}
				int l = lItems.size();
				for (int i = 0; i < l; i++)
				{
					Item m = lItems.get(i);
					if (m.getName().toLowerCase().contains(sequence))
						filt.add(m);
				}
				result.count = filt.size();
				result.values = filt;
			}else{
				synchronized (this){
					result.values = items;
					result.count = items.size();
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The adapter's own list is cleared and refilled from the result, so ArrayAdapter
			// methods see the filtered set too.
			filtered	 = (ArrayList<Item>) results.values;
			notifyDataSetChanged();
			clear();
			int l = filtered.size();
			for (int i = 0; i < l; i++){
				add(filtered.get(i));
			}
			notifyDataSetInvalidated();
		}	
	}
}
