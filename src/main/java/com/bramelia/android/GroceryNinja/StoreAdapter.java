/*
 * Binds a list of stores to rows showing name, description and an icon that marks the current
 * store, and tapping that icon makes a store current. Rows are recycled, with a view holder kept
 * in each row's tag. The icon's tag holds the id of the store drawn in it, so its click listener
 * knows which store was tapped. The click casts the context to StoreViewListActivity, so the
 * adapter only works inside that activity.
 */
package com.bramelia.android.GroceryNinja;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramelia.android.GroceryNinja.database.Store;

import java.util.List;

public class StoreAdapter extends ArrayAdapter<Store> {

	private List<Store> stores;
	/**
	 * Compared with each store's id at draw time to choose the icon.
	 */
	private int currentStoreId;
	
	private class StoreViewHolder {
		ImageView activeIcon;
		TextView nameField;
		TextView descField;
	}
	
	public StoreAdapter(Context context, 
			List<Store> items, int currentStoreId) {
		super(context, R.layout.store_row, items);
		this.stores = items;
		this.currentStoreId = currentStoreId;
		// Makes ArrayAdapter's own add, remove and clear calls redraw the list automatically.
		setNotifyOnChange(true);
	}  
	
	public void setCurrentStoreId(int currentStoreId) {
		this.currentStoreId = currentStoreId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		StoreViewHolder holder = null;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) 
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.store_row, null);
			
			holder = new StoreViewHolder();
			holder.nameField = (TextView) v.findViewById(R.id.itemtext);
			holder.descField = (TextView) v.findViewById(R.id.descriptiontext);
			holder.activeIcon = (ImageView) v.findViewById(R.id.active_icon);
			
			// Click an active icon to make the store current.
			holder.activeIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The listener is set once per row view, but the row is reused for other
					// stores, so the id comes from the tag set when the row was last bound.
					int id = (Integer) v.getTag();
					StoreViewListActivity activity = (StoreViewListActivity) getContext();
					activity.setCurrent(id);
					
					// Redraws every row so the icons pick up any change to the current store.
					notifyDataSetChanged();
				}
			});
			
			v.setTag(holder);
			
		} else {
			// Reuse the holder of the recycled view.
			holder = (StoreViewHolder) v.getTag();
		}
		
		Store store = stores.get(position);
		if (store != null) {
			holder.activeIcon.setTag(store.getId());
			holder.nameField.setText(store.getName());
			holder.descField.setText(store.getDescription());
			// A checkmark marks the current store; every other store shows a checkbox.
			holder.activeIcon.setImageResource(currentStoreId == store.getId() ? 
					R.drawable.checkmark : R.drawable.checkbox);
		}
		return v;
	}

}
