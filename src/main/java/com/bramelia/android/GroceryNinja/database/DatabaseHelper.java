package com.bramelia.android.GroceryNinja.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens groceryNinja.db, the file the backup code copies, and hands out one DAO per table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "groceryNinja.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Store.class);
			TableUtils.createTable(connectionSource, Aisle.class);
			TableUtils.createTable(connectionSource, Item.class);
			TableUtils.createTable(connectionSource, Entry.class);
			TableUtils.createTable(connectionSource, Location.class);
			TableUtils.createTable(connectionSource, SmsEntry.class);
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Version 1 is the only version so far.
	}

	public RuntimeExceptionDao<Store, Integer> getStoreDao() {
		return getRuntimeExceptionDao(Store.class);
	}

	public RuntimeExceptionDao<Aisle, Integer> getAisleDao() {
		return getRuntimeExceptionDao(Aisle.class);
	}

	public RuntimeExceptionDao<Item, Integer> getItemDao() {
		return getRuntimeExceptionDao(Item.class);
	}

	public RuntimeExceptionDao<Entry, Integer> getEntryDao() {
		return getRuntimeExceptionDao(Entry.class);
	}

	public RuntimeExceptionDao<Location, Integer> getLocationDao() {
		return getRuntimeExceptionDao(Location.class);
	}

	public RuntimeExceptionDao<SmsEntry, Integer> getSmsEntryDao() {
		return getRuntimeExceptionDao(SmsEntry.class);
	}
}
