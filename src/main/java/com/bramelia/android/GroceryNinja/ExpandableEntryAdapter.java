/*
 * Feeds an expandable list with one group per store and that store's entries as the children. The
 * constructor splits a flat list, in which each store is followed by its entries, into two
 * parallel lists indexed by group position. Expanding or collapsing a group writes the store's
 * expanded flag to the database. Tapping a group's add icon does the same and then opens the item
 * picker for that store as a result-returning activity. Group rows show the store's totals, and
 * child rows show an entry's name, note, aisle and price, struck through and recoloured once it is
 * in the basket.
 */
package com.bramelia.android.GroceryNinja;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramelia.android.GroceryNinja.database.Entry;
import com.bramelia.android.GroceryNinja.database.GroceryListable;
import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;
import com.bramelia.android.GroceryNinja.database.Store;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ExpandableEntryAdapter extends BaseExpandableListAdapter {

	/**
	 * entries.get(i) holds the children of stores.get(i); both lists grow together in the
	 * constructor, so they always have the same size.
	 */
	private List<List<Entry>> entries;
	private List<Store> stores;
	private GroceryListView context;
	/**
	 * Both flags are read once at construction, so a preference change shows only in a newly built
	 * adapter.
	 */
	private boolean showAisle;
	private boolean showPrice;
	
	/**
	 * Request code passed with the add-item intent, returned to the list activity's result
	 * handler.
	 */
	private static final int ACTIVITY_ADD  = 0;
	
	public ExpandableEntryAdapter(GroceryListView context, List<GroceryListable> items) {
		this.context = context;
		stores = new ArrayList<Store>();
		entries = new ArrayList<List<Entry>>();
		showAisle = PreferenceHelper.isShowAisles(context);
		showPrice = PreferenceHelper.isShowPrice(context);
		// Null until the first store is seen; an entry that arrives before any store throws.
		List<Entry> current = null;
		for (GroceryListable gl : items) {
			if (!gl.isListEntry()) {
				stores.add((Store)gl);
				current = new ArrayList<Entry>();
				entries.add(current);
			} else if (current != null) {
				current.add((Entry)gl);
			} else {
				// For example, [entry, store] throws here, while [store, store, entry] gives the
				// first store no children and the second one child.
				throw new IllegalArgumentException("Items list is not properly grouped!");
			}
		}
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
        // The flag is persisted before the base call so the stored state matches the list's new
        // state.
        Store store = (Store)getGroup(groupPosition); 
        store.setExpanded(true);
        GroceryNinjaDatabase.getInstance().update(store);
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	       Store store = (Store)getGroup(groupPosition); 
	       store.setExpanded(false);
	       GroceryNinjaDatabase.getInstance().update(store);
		super.onGroupCollapsed(groupPosition);
	}

	/**
	 * Scans every store group and returns each entry whose item id equals the given entry's, so
	 * the entry itself is included when it is in this adapter.
	 */
	public List<Entry> getDuplicateEntries(Entry entry) {
		ArrayList<Entry>result = new ArrayList<Entry>();
		for (List<Entry> list : entries) {
			for (Entry test : list) {
				if (test.getItemId() == entry.getItemId()) {
					result.add(test);
				}
			}
		}
		return result;		
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
			// Recycled views already carry their holder in the tag, so inflation and listener
			// setup happen only for a new view.
			View view = convertView;
	        ExpandableEntryViewHolder holder;
	        
	        if (view == null) {
	                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                view = vi.inflate(R.layout.store_group, null);

	                holder = new ExpandableEntryViewHolder();
	                holder.expanderIcon = (ImageView) view.findViewById(R.id.expandericon);
	                holder.addIcon = (ImageView)view.findViewById(R.id.addicon);
	                holder.itemText = (TextView)view.findViewById(R.id.itemtext);
	                holder.locationText = (TextView)view.findViewById(R.id.locationtext);
	                holder.totalText = (TextView)view.findViewById(R.id.totaltext);
	                holder.priceText = (TextView)view.findViewById(R.id.totallefttext);
	                holder.addIcon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The position is read from the icon's tag at click time, because this
							// listener outlives the binding in which it was attached.
							int groupPosition = (Integer)v.getTag(); 
					        Store store = (Store)getGroup(groupPosition); 
					        // The store is saved as expanded before the item picker opens for it.
					        store.setExpanded(true);
					        GroceryNinjaDatabase.getInstance().update(store);
					        Intent newItemIntent = 
					        	new Intent(context, ItemViewListActivity.class);
					        newItemIntent.putExtra("store_id", 
					                        store.getId());
					        context.startActivityForResult(newItemIntent, ACTIVITY_ADD);							
						}
					});
	                view.setTag(holder);

	        } else {
	                holder = (ExpandableEntryViewHolder) view.getTag();
	        }        
	        
	        Store store = (Store)getGroup(groupPosition); 
	        holder.itemText.setText(store.getName());
	        holder.locationText.setText(store.getDescription());
	        float total = store.getLocationTotal();
	        // A total of zero or less shows "---" instead of a currency amount.
	        if (total > 0 ) {
	        	holder.totalText.setText(NumberFormat.getCurrencyInstance().format(total));
	        } else {
	        	holder.totalText.setText("---");
	        }
	        holder.totalText.setVisibility(showPrice ? View.VISIBLE : View.GONE);
	        
	        // The amount still to buy is the location total minus the basket total; a total of
	        // 10.00 with 4.00 in the basket shows 6.00.
	        float left = total - store.getBasketTotal();
	        if (total > 0 ) {
	        	holder.priceText.setText(NumberFormat.getCurrencyInstance().format(left));
	        } else {
	        	holder.priceText.setText("---");
	        }
	        holder.priceText.setVisibility(showPrice ? View.VISIBLE : View.GONE);
	        // The tag is reset on every bind because a recycled group view may now stand for a
	        // different store.
	        holder.addIcon.setTag(groupPosition);
	        // We give the icon a blank-space placeholder that needs to be the exact 
	        // same size.  Rather than some horrific view translation, we will just 
	        // set the visibility to INVISIBLE
	        if (getChildrenCount(groupPosition) == 0) {
	        	holder.expanderIcon.setVisibility(View.INVISIBLE);
	        } else {
	        	holder.expanderIcon.setVisibility(View.VISIBLE);
	        	// The icon follows the store's persisted expanded flag, not the isExpanded
	        	// argument, which the expand and collapse callbacks keep in step.
	        	holder.expanderIcon.setImageDrawable(context.getResources().getDrawable(
		        		store.isExpanded() ? R.drawable.expander_opened : R.drawable.expander_closed));
	        }
	        

	        return view;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
			View view = convertView;
	        ExpandableEntryViewHolder holder;
	        
	        if (view == null) {
	                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                // Child rows use their own layout, so the group-only holder fields stay null
	                // for them.
	                view = vi.inflate(R.layout.entry_row, null);

	                holder = new ExpandableEntryViewHolder();
	                holder.layout = (LinearLayout)view.findViewById(R.id.mylayout);
	                holder.itemText = (TextView)view.findViewById(R.id.itemtext);
	                holder.noteText = (TextView)view.findViewById(R.id.notetext);
	                holder.locationText = (TextView)view.findViewById(R.id.locationtext);
	                holder.priceText = (TextView)view.findViewById(R.id.pricetext);
	                view.setTag(holder);

	        } else {
	                holder = (ExpandableEntryViewHolder) view.getTag();
	        }        
	        
	        Entry entry = (Entry)getChild(groupPosition, childPosition);
	        // Paint flags persist on recycled views, so strikethrough is set here and cleared
	        // below for entries not in the basket; both cases must be written on every bind.
	        int flags = holder.itemText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
	        // The background is reset on every bind so a recycled row starts from a transparent
	        // background.
	        holder.layout.setBackgroundColor(Color.TRANSPARENT);
	        holder.itemText.setText(entry.toString());
	        holder.noteText.setText(entry.getNote());
	        holder.locationText.setText(entry.getAisleIdentifier());
	        holder.locationText.setVisibility(showAisle ? View.VISIBLE : View.GONE);
	        
	        float price = entry.getLocationPrice();
	        if (price > 0 ) {
	        	holder.priceText.setText(NumberFormat.getCurrencyInstance().format(price));
	        } else {
	        	holder.priceText.setText("---");
	        }
	        holder.priceText.setVisibility(showPrice ? View.VISIBLE : View.GONE);
	        
	        // Pick out the item's color state
	        int color = 0x99999999;
	        if (!entry.isInBasket()) {
	        	color = Color.WHITE;
	        	flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
	        	holder.priceText.setTextColor(Color.GREEN);
	        } else {
	        	holder.priceText.setTextColor(color);
	        }
	        holder.itemText.setPaintFlags(flags);
	        holder.itemText.setTextColor(color);
	        holder.noteText.setPaintFlags(flags);
	        holder.noteText.setTextColor(color);
	        holder.locationText.setTextColor(color);
	        
	        return view;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Indexes the parallel lists directly; a position out of range throws
		// IndexOutOfBoundsException.
		return entries.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		Entry entry = (Entry)getChild(groupPosition, childPosition);
		// Child ids are database entry ids, which is what lets hasStableIds report true.
		return  entry.getId(); 
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return entries.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return stores.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return stores.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		Store store = (Store)getGroup(groupPosition); 
		return  store.getId(); 
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Each row view keeps one holder. Group rows fill the expander, add and total fields, child
	 * rows fill the layout and note fields, and both kinds use the item, location and price texts.
	 */
	private class ExpandableEntryViewHolder {
        ImageView expanderIcon;
        ImageView addIcon;
        TextView itemText;
        TextView totalText;
        TextView locationText;
        TextView priceText;
        TextView noteText;
        LinearLayout layout;
	}
	
}
