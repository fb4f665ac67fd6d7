/*
 * Wraps an ORMLite DatabaseHelper in a process-wide singleton that reads and changes stores,
 * aisles, item locations, list entries and saved SMS names. Each store owns aisles, one of them a
 * default aisle with a null identifier, and a Location links an item to an aisle. Store-scoped
 * queries therefore first collect the store's aisle ids, then the locations in those aisles, then
 * the items or entries reached through them. The database file can also be copied to and from
 * external storage, and registered listeners hear when new SMS names are saved. initializeInstance
 * must run before getInstance.
 */
package com.bramelia.android.GroceryNinja.database;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.bramelia.android.GroceryNinja.ConfirmItem;
import com.bramelia.android.GroceryNinja.PreferenceHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class GroceryNinjaDatabase {
	Context context;
	/**
	 * Created once by initializeInstance and shared by every caller through getInstance.
	 */
	private static GroceryNinjaDatabase singleton = null;

	private static String TAG = "GroceryNinjaDatabase";

	/**
	 * Only the first call creates the instance. Later calls keep the first context and ignore the
	 * one passed in.
	 */
	public static void initializeInstance(Context context) {
		if (singleton == null) 
			singleton = new GroceryNinjaDatabase(context);		
	}
	
	public static GroceryNinjaDatabase getInstance() {
	    if (singleton == null) {
	      throw new IllegalStateException("database must be initialized before use.");
	    }
	    return singleton;
	}
	  	  
	/**
	 * Replaced with a fresh helper after a restore, so each method fetches its DAOs from this
	 * field on every call instead of keeping them.
	 */
	DatabaseHelper helper;
	
	private GroceryNinjaDatabase(Context context) {
		this.context = context;

		helper = new DatabaseHelper(context);
	}
	
	/**
	 * Backup, restore and verify all use this one file at the root of external storage.
	 */
	public File getBackupDbPath() {		
		File sd = Environment.getExternalStorageDirectory();		
	    String backupDBPath = "groceryNinja.db";
	    return new File(sd, backupDBPath);
	}

	public String verifyBackupFile() {
		// Returns null when the file exists, matching the null-means-success result of backup and
		// restore.
		return getBackupDbPath().exists() ? null : "Database copy failed.";
	}
	
	/**
	 * Copies the whole live database file over the backup file and returns null on success, or
	 * returns a message on failure. A toast shows where the copy went.
	 */
	public String backupToSdCard() {
		String err = null;		
		try {
		    File sd = Environment.getExternalStorageDirectory();
		    File data = Environment.getDataDirectory();

		    // Checked before opening anything, so a read-only card gives a message rather than an
		    // IOException.
		    if (sd.canWrite()) {
		        String currentDBPath = "/data/com.bramelia.android.GroceryNinja/databases/groceryNinja.db";
		        File currentDB = new File(data, currentDBPath);
		        File backupDB = getBackupDbPath();

		        if (currentDB.exists()) {		        	
		            // try-with-resources closes both channels even if the transfer throws. The
		            // IOException then becomes the returned message.
		            try (FileChannel src = new FileInputStream(currentDB).getChannel();
		                 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
		                dst.transferFrom(src, 0, src.size());
		            }
		            Toast.makeText(context, "Backed up to:\n" + backupDB.toString(), Toast.LENGTH_LONG).show();
		        } else 
		        	err = "Grocery Ninja Database not yet created.";
		    } else 
		    	err = "SD Card is read-only.";
		} catch (IOException ex) {			
			err = ex.toString();
		}
		return err;
	}
	
	public boolean databaseExists() {
		String currentDBPath = "/data/com.bramelia.android.GroceryNinja/databases/groceryNinja.db";
		File data = Environment.getDataDirectory();	
		File currentDB = new File(data, currentDBPath);
		return currentDB.exists();
	}
	
	/**
	 * Overwrites the live database with the backup and returns null on success or an error
	 * message. The helper is closed first so the file is not replaced under an open connection.
	 */
	public String restoreFromSdCard() {
		String err = null;
		try {
		    File sd = Environment.getExternalStorageDirectory();
		    File data = Environment.getDataDirectory();

		    if (sd.canRead()) {
		        String currentDBPath = "/data/com.bramelia.android.GroceryNinja/databases/groceryNinja.db";
		        File currentDB = new File(data, currentDBPath);
		        File backupDB = getBackupDbPath();

		        if (backupDB.exists()) {		        	
		        	if (helper.isOpen())
		        		helper.close();
		            try (FileChannel src = new FileInputStream(backupDB).getChannel();
		                 FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
		                dst.transferFrom(src, 0, src.size());
		            } finally {
		                // Runs in finally, so a new helper is built even when the copy fails.
		                // Later calls then open whatever file is now on disk.
		                helper = new DatabaseHelper(context);
		            }
		            Toast.makeText(context, "Restored from:\n" + backupDB.toString(), Toast.LENGTH_LONG).show();
		        } else
		        	err = "No backup was found at:\n" + backupDB.toString();
		    } else
		    	err = "Unable to read SD card";
		} catch (IOException ex) {
			err = ex.toString();
		}
		return err;
	}
	
	/**
	 * Notified by addSmsEntriesSkipFirst. addSmsEntryListener keeps duplicates out.
	 */
	ArrayList<SmsEntryListener> listeners = new ArrayList<SmsEntryListener>();
	
	public void addSmsEntryListener(SmsEntryListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void removeSmsEntryListener(SmsEntryListener listener) {
		listeners.remove(listener);
	}

	public void clearAllEntries() {
		// Deletes only list entries. Items and their locations stay.
		helper.getEntryDao().delete(helper.getEntryDao().queryForAll());
	}

	public void clearCrossedEntries() {
		// Keeps every entry that is not in the basket.
		List<Entry> entries = helper.getEntryDao().queryForAll();
		List<Entry> toDelete = new ArrayList<Entry>();
		for (Entry entry : entries) {
			if (entry.isInBasket())
				toDelete.add(entry);
		}
		helper.getEntryDao().delete(toDelete);
	}

	public List<Entry> getAllEntries() {
		List<Entry> entries = helper.getEntryDao().queryForAll();
		// Refreshes each entry's item so its columns are loaded from the Item table, not only its
		// id.
		for (Entry entry : entries)
			helper.getItemDao().refresh(entry.item);
		return entries;
	}
	
	public Entry getEntryFromId(int entryId) {
		List<Entry> entries = helper.getEntryDao().queryForEq("id", entryId);
		// Returns null unless exactly one row has this id.
		Entry entry = (entries.size() == 1 ? entries.get(0) : null);
		if (entry != null)
			helper.getItemDao().refresh(entry.item);
		return entry;
	}

	private Hashtable<Integer, Entry> getItemIdEntryHash(List<Entry> entries) {
		// Keys entries by item id. If two entries share an item, the later one in the list wins.
		Hashtable<Integer, Entry> hash = new Hashtable<Integer, Entry>();
		for (Entry entry : entries)	    
			hash.put(entry.item.id, entry);
		return hash;
	}
	
	private Hashtable<Integer, Entry> getItemIdEntryHash() {
		return getItemIdEntryHash(helper.getEntryDao().queryForAll());
	}

	private Hashtable<Integer, Entry> getItemIdEntryHash(Store store) {
		return getItemIdEntryHash(getAllEntries(store));
	}

	/**
	 * Limits entries to items that have a location in one of the store's aisles, default included.
	 * On a query error it logs and returns an empty list.
	 */
	public List<Entry> getAllEntries(Store store) {
		List<Entry> list;
		try {
			List<Integer> itemIds = getAllStoreItemIds(store);			
			list = helper.getEntryDao().queryBuilder().where().in("item_id", itemIds).query();
			for (Entry entry : list)
				helper.getItemDao().refresh(entry.item);
		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage());
			list = new ArrayList<Entry>();
		}
		return list;
	}

	public Entry getEntryForItem(Item item) {
		List<Entry> entries = helper.getEntryDao().queryForEq("item_id", item.id);
		// Unlike getEntryFromId, the item is not refreshed here. Returns null unless exactly one
		// entry exists for the item.
		return (entries.size() == 1 ? entries.get(0) : null);
	}

	public List<Item> getAllItems() {
		Hashtable<Integer, Entry> hash = getItemIdEntryHash();
		List<Item> items = helper.getItemDao().queryForAll();
		// Sets each item's current entry, or null when the item is not on the list, so
		// isCurrentEntry and toString reflect the list.
		for (Item item : items) 
			item.setCurrentEntry(hash.get(item.id));	
		return items;
	}

	/**
	 * Builds items from the store's locations, so an item appears once per location it has in that
	 * store. Current entries are looked up only among this store's entries.
	 */
	public List<Item> getAllItems(Store store) {
		Hashtable<Integer, Entry> hash = getItemIdEntryHash(store);
		List<Location> storeLocations = getItemLocations(store);
		ArrayList<Item> items = new ArrayList<Item>();
		for (Location l : storeLocations) {
			helper.getItemDao().refresh(l.item);
			l.item.setCurrentEntry(hash.get(l.item.id));
			items.add(l.item);			
		}
		return items;
	}
	
	private List<Integer> getAllStoreItemIds(Store store) {
		List<Location> storeLocations = getItemLocations(store);
		ArrayList<Integer> itemIds = new ArrayList<Integer>();
		for (Location l : storeLocations) 
			itemIds.add(l.item.id);		
		return itemIds;
	}

	public List<Store> getAllStores() {
		RuntimeExceptionDao<Store, Integer> dao = helper.getStoreDao();
		return dao.queryForAll();
	}
	
	/**
	 * Splits the text and makes one ConfirmItem per distinct non-blank name, each matched to an
	 * existing item by name where one exists.
	 */
	public List<ConfirmItem> getConfirmationItems(String unparsedString, String delimiter, boolean autoCapitalize) {		
		ArrayList<ConfirmItem> list = new ArrayList<ConfirmItem>();
		// A delimiter longer than one character is trimmed and padded with a space on each side.
		// For example, "and" becomes " and ", so "milk and eggs" splits into "milk" and "eggs"
		// while "sandwich" stays whole.
		if (delimiter.length() > 1) {
			StringBuffer sb = new StringBuffer();
			sb.append(" ").append(delimiter.trim()).append(" ");
			delimiter = sb.toString();
		}
		// Pattern.quote makes characters such as "." or "|" match literally instead of as regex
		// syntax.
		String[] names = unparsedString.trim().split(Pattern.quote(delimiter));
		ArrayList<String> uniqueNames = new ArrayList<String>();
		for (String name : names) {
			String nameToAdd = name.trim();
			if (nameToAdd.length() != 0) {
				if (autoCapitalize)
					nameToAdd = capitalize(nameToAdd);
				// Duplicates are checked after trimming and capitalizing. With autoCapitalize,
				// "milk" and "MILK" both become "Milk" and only the first is kept.
				if (!uniqueNames.contains(nameToAdd)) {
					uniqueNames.add(nameToAdd);
					list.add(getConfirmationItem(nameToAdd));
				}
			}
		}		
		return list;
	}
	
	/**
	 * Skips rejected confirmations. The array keeps the order of the accepted ones.
	 */
	public Item[] getOrCreateItems(Store store, List<ConfirmItem> items) {
		ArrayList<Item> list = new ArrayList<Item>();
		for (ConfirmItem item : items)
			if (!item.rejected)
				list.add(getOrCreateItem(store, item));
		return list.toArray(new Item[0]);
	}
	
    /**
     * Upper-cases the first character and lower-cases the rest, so "pEAS" becomes "Peas". Null and
     * empty strings come back unchanged.
     */
    public static String capitalize(String string) {
    	if (string == null || string.length() <= 0)
    		return string;    	
    	if (string.length() == 1)
    		return string.toUpperCase();    	
    	return new StringBuilder(
    			string.substring(0, 1).toUpperCase()).append(string.substring(1).toLowerCase()).toString();
	}

	public ConfirmItem getConfirmationItem(String name) {		
		ConfirmItem confirmItem = new ConfirmItem();   	     
		confirmItem.name = name;
		List<Item> list = helper.getItemDao().queryForEq("name", name.replace("'", "''"));
		// Stays null when no item has this name. With several matches, the first is used.
		confirmItem.item =  (list.size() > 0 ? list.get(0) : null);
		return confirmItem;
	}	
	
	/**
	 * A new item gets a location in the store's default aisle. An existing item gets one only when
	 * it has no location in any of the store's aisles, so it is always reachable through the
	 * store's location queries.
	 */
	public Item getOrCreateItem(Store store, ConfirmItem confirmItem) {
		List<Item> list = helper.getItemDao().queryForEq("name", confirmItem.name.replace("'", "''"));
		Item item;
		if (list.isEmpty()) {
			item = new Item(confirmItem.name);
			helper.getItemDao().create(item);
			createDefaultLocation(store, item);
		} else {
			item = list.get(0);
			ArrayList<Integer> aisleIds = getAllAisleIds(store, true);
			aisleIds.add(getDefaultAisle(store).id);
			try {
				List<Location> locations = helper.getLocationDao().queryBuilder().where().in("aisle_id", aisleIds).and().eq("item_id", item.id).query();
				if (locations.size() == 0)					
					createDefaultLocation(store, item);
				// else do nothing, we already have a location for this store
			} catch (SQLException ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		return item;		
	}

	private void createDefaultLocation(Store store, Item item) {
		Aisle defaultAisle = getDefaultAisle(store);
		Location defaultLocation = new Location(item, defaultAisle);
		helper.getLocationDao().create(defaultLocation);
	}
	
	public Item getItem(int itemId) {
		return helper.getItemDao().queryForId(itemId);
	}

	/**
	 * Reuses the store's existing entry for an item already on the list. Otherwise it creates an
	 * entry, copies the item's note when the persist-notes preference is on, and raises the item's
	 * use count.
	 */
	public List<Entry> addItemsToList(Store store, Item[] items) {
		boolean persistNotes = PreferenceHelper.isPersistNotes(context);
		ArrayList<Entry> entries = new ArrayList<Entry>();
		Hashtable<Integer, Entry> hash = getItemIdEntryHash(store);
		for (Item item : items) {			
			if (hash.containsKey(item.id)) {
				entries.add(hash.get(item.id));
			} else {
				// new entry
				Entry newEntry = new Entry(item);
				if (persistNotes && (item.getNote() != null))
					newEntry.setNote(item.getNote());
				helper.getEntryDao().create(newEntry);
				// Item.compareTo lists the most used items first.
				item.useCount++;
				helper.getItemDao().update(item);
				entries.add(newEntry);
				// Adding the new entry to the hash means an item repeated in the array gets only
				// one new entry.
				hash.put(item.id, newEntry);
			}
		}
		return entries;		
	}

	/**
	 * Removes dependants first: the list entry, then the item's locations in every store, then the
	 * item row.
	 */
	public void deleteItem(Item item) {
		// remove entry if present
		Entry entry = getEntryForItem(item);
		if (entry != null)
			removeFromList(entry);
		// remove associated locations
		List<Location> locations = helper.getLocationDao().queryForEq("item_id", item.id);
		if (locations != null && locations.size() > 0)
			helper.getLocationDao().delete(locations);
		// remove item
		helper.getItemDao().delete(item);		
	}

	public void removeFromList(Entry entry) {
		helper.getEntryDao().delete(entry);		
	}

	public void update(Entry entry) {
		helper.getEntryDao().update(entry);		
	}

	public Store getStore(int storeId) {
		return helper.getStoreDao().queryForId(storeId);
	}

	/**
	 * Every store gets a default aisle with a null identifier and description, which
	 * getDefaultAisle finds by that null identifier. The returned id is the generated one filled
	 * in by create.
	 */
	public int createNewStore(String name, String description) {
		Store store = new Store(name);
		store.setDescription(description);
		helper.getStoreDao().create(store);
		// add a default aisle to the store
		Aisle aisle = new Aisle(store, null, null);
		helper.getAisleDao().create(aisle);
		return store.id;
	}

	public void update(Store store) {
		helper.getStoreDao().update(store);
	}

	/**
	 * deleteAllAisles removes the named aisles and all locations. The default aisle is then looked
	 * up and deleted before the store row goes.
	 */
	public void deleteStore(Store store) {
		// remove associated locations, aisles
		deleteAllAisles(store);
		// delete default aisle and store
		deleteAisle(getDefaultAisle(store));
		helper.getStoreDao().delete(store);
	}

	/**
	 * Returns the store's single aisle with a null identifier. Returns null when there are none,
	 * more than one, or a query error.
	 */
	public Aisle getDefaultAisle(Store store) {
		try {			
			List<Aisle> list = helper.getAisleDao().queryBuilder().where().eq("store_id", store.id).and().isNull("identifier").query();
			if (list.size() == 1)
				return list.get(0);
		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage());
		}
		return null;
	}

	/**
	 * Deletes locations in every aisle, default included, but deletes only the named aisles,
	 * because getAllAisles leaves out the default one.
	 */
	public void deleteAllAisles(Store store) {
		try {			
			// remove associated locations
			ArrayList<Integer> aisleIds = getAllAisleIds(store, true);
			List<Location> locations = helper.getLocationDao().queryBuilder().where().in("aisle_id", aisleIds).query();
			helper.getLocationDao().delete(locations);
			// remove aisles
			List<Aisle> aisles = getAllAisles(store);
			helper.getAisleDao().delete(aisles);
		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	public void update(Item item) {
		helper.getItemDao().update(item);
	}

	public int getItemLocationCountFor(Store store) {
		return getItemLocations(store).size();
	}
	
	/**
	 * Covers locations in the store's named and default aisles. On error it logs and returns an
	 * empty list.
	 */
	public List<Location> getItemLocations(Store store) {
		ArrayList<Integer> aisleIds = getAllAisleIds(store, true);
		List<Location> list ;
		try {
			list = helper.getLocationDao().queryBuilder().where().in("aisle_id", aisleIds).query();
		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage());
			list = new ArrayList<Location>();
		}
		return list ;
	}

	public List<Aisle> getAllAisles(Store store) {
		List<Aisle> list;
		try {
			// The isNotNull filter excludes the default aisle. On error this returns an empty list
			// without logging.
			list = helper.getAisleDao().queryBuilder().where().eq("store_id", store.id).and().isNotNull("identifier").query();
		} catch (SQLException e) {
			list = new ArrayList<Aisle>();
		}
		return list;
	}

	public void createAisle(Store store, String identifier, String description, int sortOrder) {
		Aisle aisle = new Aisle(store, identifier, description);
		aisle.setSortOrder(sortOrder);
		helper.getAisleDao().create(aisle);
	}

	/**
	 * Lists the named aisle ids, then appends the default aisle's id last.
	 */
	public ArrayList<Integer> getAllAisleIds(Store store, boolean includeDefault) {
		ArrayList<Integer> aisleIds = new ArrayList<Integer>();
		for (Aisle a : getAllAisles(store))
			aisleIds.add(a.id);
		aisleIds.add(getDefaultAisle(store).id);
		return aisleIds;
	}

	/**
	 * Keeps one location per item per store. With none, a location is created in the given aisle.
	 * With one, it is moved there. With several, nothing changes and an error is logged.
	 */
	public void updateItemLocation(int itemId, Aisle aisle) {
		ArrayList<Integer> aisleIds = getAllAisleIds(aisle.store, true);
		try {
			List<Location> locations = helper.getLocationDao().queryBuilder().where().in("aisle_id", aisleIds).and().eq("item_id", itemId).query();
			if (locations.size() == 0) {
				Location location = new Location(getItem(itemId), aisle);
				helper.getLocationDao().create(location);
			} else if (locations.size() == 1) {
				Location location = locations.get(0);
				location.aisle = aisle;
				helper.getLocationDao().update(location);
			} else {
				Log.e(TAG, "Multiple locations found for itemId " + itemId + " and aisleId " + aisle.id);
			}
 		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	public Location getLocationFor(Store store, int itemId) {
		// A null store gives a null location. Otherwise the item is matched across all the store's
		// aisles.
		return getLocationFor(store == null ? null : GroceryNinjaDatabase.getInstance().getAllAisleIds(store, true), itemId);
	}

	/**
	 * Returns the aisle only when exactly one location matches, refreshed so its columns are
	 * loaded. Returns null for null ids, no match, several matches or a query error.
	 */
	public Aisle getAisleFor(ArrayList<Integer> aisleIds, int itemId) {
		Aisle aisle = null;
		if (aisleIds != null) {
			try {
				List<Location> locations = helper.getLocationDao().queryBuilder().where().in("aisle_id", aisleIds).and().eq("item_id", itemId).query();
				if (locations.size() == 1) {
					Location location = locations.get(0);
					helper.getAisleDao().refresh(location.aisle);
					aisle = location.aisle;
				} 
			} catch (SQLException ex) {
				Log.e(TAG, ex.getMessage());
			}			
		}
		return aisle;
	}

	public Location getLocationFor(ArrayList<Integer> aisleIds, int itemId) {
		Location location = null;
		if (aisleIds != null) {
			try {
				List<Location> locations = helper.getLocationDao().queryBuilder().where().in("aisle_id", aisleIds).and().eq("item_id", itemId).query();
				// Several matching locations count as no location.
				if (locations.size() == 1)
					location = locations.get(0);
			} catch (SQLException ex) {
				Log.e(TAG, ex.getMessage());
			}			
		}
		return location;
	}

	public void update(Aisle aisle) {
		helper.getAisleDao().update(aisle);
	}

	public void update(Location location) {
		helper.getLocationDao().update(location);
	}

	/**
	 * Aisle ids are fetched once for the whole list. An entry's price is 0 when the store is null
	 * or the item has no single location there.
	 */
	public void addStorePriceToEachEntry(Store store, List<Entry> entries) {
		ArrayList<Integer> aisleIds = (store == null ? null : GroceryNinjaDatabase.getInstance().getAllAisleIds(store, true));
		for (Entry entry : entries) {
			Location location = getLocationFor(aisleIds, entry.item.id);
			entry.setLocationPrice(location == null ? 0.0f : location.getPrice());
		}									
	}

	public int getLocationCountFor(Aisle aisle) {
		List<Location> locations = helper.getLocationDao().queryForEq("aisle_id", aisle.id);
		return locations.size();
	}

	/**
	 * Locations are deleted before the aisle so none are left pointing at a missing aisle.
	 */
	public void deleteAisle(Aisle aisle) {
		List<Location> locations = helper.getLocationDao().queryForEq("aisle_id", aisle.id);
		helper.getLocationDao().delete(locations);
		helper.getAisleDao().delete(aisle);
	}
	
	public boolean isItemNameUnique(String name) {
		List<Item> list = helper.getItemDao().queryForEq("name", name.replace("'", "''"));
		// True when no item already has this name.
		return list.isEmpty();
	}

	public boolean isSmsEntry(String name) {
		List<SmsEntry> list = helper.getSmsEntryDao().queryForEq("name", name.replace("'", "''"));
		return !list.isEmpty();
	}

	/**
	 * Ignores the first array element and stores each remaining name not already saved. Listeners
	 * are notified once, after the loop, and only if something was stored. For example,
	 * {"x","Milk","Milk"} stores one Milk, because the second check finds the row just created.
	 */
	public void addSmsEntriesSkipFirst(String[] entries) {
		boolean added = false;
		boolean first = true;
		for (String name : entries) {
			if (first)
				first = false;
			else if (!isSmsEntry(name)) {
				SmsEntry newEntry = new SmsEntry();
				newEntry.name = name;
				helper.getSmsEntryDao().create(newEntry);
				added = true;
			}
		}
		if (added)
			for (SmsEntryListener listener : listeners)
				listener.onSmsEntryAdded();				
	}

	public List<SmsEntry> getSmsEntries() {
		return helper.getSmsEntryDao().queryForAll();
	}

	public void deleteSmsEntry(SmsEntry smsEntry) {
		helper.getSmsEntryDao().delete(smsEntry);		
	}

}
