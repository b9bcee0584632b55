/*
 * Creates the app's SQLite file and the five tables that hold the reference lists. createDataBase
 * goes through SQLiteOpenHelper, whose first getWritableDatabase call runs onCreate to build the
 * tables. openDataBase instead opens an existing file directly into mDataBase and reports false
 * when the file is not there yet. close releases that direct handle before the helper's own cached
 * one, so callers should close through this class.
 */
package com.obnenia.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Holds the schema of the local lists: states, cities, categories, legislative areas and wards.
 * The rows themselves always come from the server, so only the tables are created here. Every
 * column is TEXT and no column is unique, because the lists are compared by row count.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	protected static final String TAG = "DataBaseHelper";
	private static final String DB_NAME = "obnenia.db";
	private static final int DB_VERSION = 1;

	private final Context mContext;
	private SQLiteDatabase mDataBase;

	public DataBaseHelper(Context context) 
	{
		// The null cursor factory selects the default cursors; DB_VERSION is compared with the
		// version stored in the file to decide whether onCreate or onUpgrade runs when the file is
		// opened.
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	/**
	 * Makes sure the database file exists with its tables; onCreate runs on the first call.
	 */
	public void createDataBase() throws IOException 
	{
		// The returned handle is not kept here; the helper caches it and keeps it open until
		// close.
		getWritableDatabase();
	}

	/**
	 * Opens the database file if it is there. A missing file is not an error: getWritableDatabase
	 * creates it afterwards.
	 */
	public boolean openDataBase() throws SQLException 
	{
		File dbFile = mContext.getDatabasePath(DB_NAME);
		if (!dbFile.exists()) 
		{
			Log.d(TAG, "openDataBase >> no database file yet");
			return false;
		}
		// This handle is separate from the one SQLiteOpenHelper manages, which is why close
		// releases both.
		mDataBase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		return mDataBase != null;
	}

	@Override
	public synchronized void close() 
	{
		if (mDataBase != null) 
		{
			mDataBase.close();
			mDataBase = null;
		}
		// The direct handle is closed and cleared first, then the helper's cached one.
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// IF NOT EXISTS lets this run on a file that already holds some of the tables without
		// failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS stateList (state_id TEXT, state_name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS citylist (state_id TEXT, city_id TEXT, city_name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS categoryList (cat_id TEXT, cat_name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS legisletiveList (legislative_id TEXT, legislative_area TEXT, city_id TEXT, state_id TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS wardList (ward_id TEXT, ward_name TEXT, legislative_id TEXT, city_id TEXT, state_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
}
