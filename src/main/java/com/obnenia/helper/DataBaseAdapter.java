/*
 * Wraps a local SQLite database holding state, city, category, legislative-area and ward tables,
 * with an insert, one or more lookups and a clear-all method for each table. open must succeed
 * before any table method runs, because each of them goes through mDb and only open assigns it;
 * close releases the helper afterwards. Lookups bind their arguments as ? parameters and return a
 * raw Cursor already moved to its last row, which the caller then owns and must close. Inserts and
 * deletes catch SQLExceptions and report them as false, while lookups log them and rethrow.
 */
package com.obnenia.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

public class DataBaseAdapter {
	
	protected static final String TAG = "DataAdapter";

	private final Context mContext;
	/**
	 * Stays null until open succeeds; every insert, lookup and delete dereferences it.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Built in the constructor, so createDatabase and open can be called on a fresh adapter with
	 * no further setup.
	 */
	private DataBaseHelper mDbHelper;

	public DataBaseAdapter(Context context) {
		this.mContext = context;
		mDbHelper = new DataBaseHelper(mContext);
	}

	/**
	 * Delegates to the helper's createDataBase and returns this for chaining, e.g. new
	 * DataBaseAdapter(ctx).createDatabase().open(); an IOException is logged and turned into an
	 * Error, which passes through handlers that catch only Exception.
	 */
	public DataBaseAdapter createDatabase() throws SQLException 
	{
		try 
		{
			mDbHelper.createDataBase();
		} 
		catch (IOException mIOException)
		{
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}


	public DataBaseAdapter open() throws SQLException {
		try 
		{
			// The helper's openDataBase is called and closed again, and only the handle from
			// getWritableDatabase is kept in mDb; an SQLException from any of the three calls is
			// logged and rethrown.
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getWritableDatabase();
		} 
		catch (SQLException mSQLException)
		{
			Log.e(TAG, "open >>"+ mSQLException.toString());
			throw mSQLException;
		} 
		return this;
	}

	public void close() 
	{
		// Closes through the helper only; mDb keeps its old reference, so call open again before
		// any further table method.
		mDbHelper.close();
	}

	//**************************************************State Table**************************************************//
	
	/**
	 * Save the State Name into DataBase.
	 * */


	public boolean saveStateName(ContentValues cv) 
	{


		boolean result = false;
		try 
		{
			// The row id that insert returns is discarded, so the true result only means that no
			// SQLException reached this catch.
			mDb.insert("stateList", null, cv);
			Log.d("saveStateName =","informationsaved");
			result = true;
		} 
		catch (SQLException e) 
		{
			Log.d("NotsaveStateName =", e.getMessage());
		}
		return result;

	}
	/**
	 * Get the state name list from DataBase.
	 * */


	public Cursor getAllStates() 
	{
		try 
		{
			String sql ="SELECT * FROM stateList";

			Cursor mCur = mDb.rawQuery(sql, null);
			if (mCur != null)
			{
				// moveToLast puts the cursor on the final row, or returns false with no readable
				// row when nothing matched, so callers reading the current position see the last
				// row first and must move back to reach the others.
				mCur.moveToLast();
			}
			return mCur;
		} 
		catch (SQLException mSQLException)
		{
			Log.e(TAG, "getImageSave >>"+ mSQLException.toString());
			throw mSQLException;
		}


	}
	
	/**
	 * Get the state row for a stateId from DataBase.
	 * */


	public Cursor getStateIdToName(String strStateId) 
	{
		try 
		{
			String sql ="SELECT * FROM stateList where state_id = ?";

			// String.valueOf on a null id yields the text "null", so a null argument searches for
			// that literal instead of failing on the bind.
			Cursor mCur = mDb.rawQuery(sql, new String[] { String.valueOf(strStateId) });
			if (mCur != null)
			{
				mCur.moveToLast();
			}
			return mCur;
		} 
		catch (SQLException mSQLException)
		{
			Log.e(TAG, "getImageSave >>"+ mSQLException.toString());
			throw mSQLException;
		}


	}
	/**
	 * Delete the state Name List from DataBase.
	 * */


	public boolean deleteAllSate() 
	{

		boolean deleteStatus = false;

		try
		{
			String sql ="DELETE FROM stateList";

			// With no WHERE clause, every row is removed but the table itself stays; a failure
			// gives false instead of an exception.
			mDb.execSQL(sql);
			System.out.println("deleteAllSate ="+sql);
			deleteStatus = true;
		} 
		catch (SQLException mSQLException) 
		{
			Log.e(TAG, "notdeleteAllSate >>"+ mSQLException.toString());
			deleteStatus = false;
		}

		return deleteStatus;
	}
	//**************************************************CITY TABLE**************************************************//
	/**
	 * Get the city name from CityId and StateId from City List in CityList.
	 * */
	public Cursor getCityIdToName1(String strCityId,String state_id) 
	{
		try 
		{
			String sql ="SELECT * FROM citylist where city_id=? and state_id=?";

			// Both ids must match, so a city id that is reused in another state is told apart by
			// its state_id.
			Cursor mCur = mDb.rawQuery(sql, new String[] { String.valueOf(strCityId), String.valueOf(state_id) });
			if (mCur != null)
			{
				mCur.moveToLast();
			}
			return mCur;
		} 
		catch (SQLException mSQLException)
		{
			Log.e(TAG, "getImageSave >>"+ mSQLException.toString());
			throw mSQLException;
		}


	}
	
	/**
	 * Get the city name from CityId Name from City List in CityList.
	 * */
	public Cursor getCityIdToName(String strCityId) 
	{
		try 
		{
			String sql ="SELECT * FROM citylist where city_id = ?";

			// Matches on city_id alone: if ids 5/state 1 and 5/state 2 both exist, both rows come
			// back and the cursor rests on whichever is last.
			Cursor mCur = mDb.rawQuery(sql, new String[] { String.valueOf(strCityId) });
			if (mCur != null)
			{
				mCur.moveToLast();
			}
			return mCur;
		} 
		catch (SQLException mSQLException)
		{
			Log.e(TAG, "getImageSave >>"+ mSQLException.toString());
			throw mSQLException;
		}


	}
	
	/**
	 * Save the City Name into CityList From DataBase.
	 * */


	public boolean saveCityName(ContentValues cv) 
	{


		boolean result = false;
		try 
		{
			mDb.insert("citylist", null, cv);
			Log.d("saveCityName =","informationsaved");
			result = true;
		} 
		catch (SQLException e) 
		{
			Log.d("NotsaveCityName =", e.getMessage());
		}
		return result;

	}
	

	/**
	 * Get the city name list from DataBase.
	 * */


	public Cursor getAllCity() 
	{
		try 
		{
			String sql ="SELECT * FROM citylist";

			Cursor mCur = mDb.rawQuery(sql, null);
			if (mCur != null)
			{
				mCur.moveToLast();
			}
			return mCur;
		} 
		catch (SQLException mSQLException)
		{
			Log.e(TAG, "getcitylist >>"+ mSQLException.toString());
			throw mSQLException;
		}


	}
	
	/**
	 * Get the cities of a StateId from CityList in Database.
	 * */


	public Cursor getCities(String stateId) {
		try 
		{
String sql ="SELECT * FROM citylist WHERE state_id = ?";
			// Returns every city of one state; an unknown state_id gives an empty cursor, not an
			// exception.
			Cursor mCur = mDb.rawQuery(sql, new String[] { String.valueOf(stateId) });
			if (mCur != null)
			{
				mCur.moveToLast();
			}
			return mCur;
		} 
		catch (SQLException mSQLException)
		{
			Log.e(TAG, "getImageSave >>"+ mSQLException.toString());
			throw mSQLException;
		}

	}
	
/**
 * Get the CityId into  City Name from City List in DataBase.
 * */
	public Cursor getCitiesMP(String cityid)
	{
		try 
		{
	// Runs the same query as getCityIdToName, so both give the same rows for the same id.
	String sql ="SELECT * FROM citylist WHERE city_id = ?";
			Cursor mCur = mDb.rawQuery(sql, new String[] { String.valueOf(cityid) });
			if (mCur != null)
			{
				mCur.moveToLast();
			}
			return mCur;
		} 
		catch (SQLException mSQLException)
		{
			Log.e(TAG, "getImageSave >>"+ mSQLException.toString());
			throw mSQLException;
		}

	}
	/**
	 * Delete the city Name List from DataBase.
	 * */

		public boolean deleteAllCity() 
		{

			boolean deleteStatus = false;

			try
			{
				String sql ="DELETE FROM citylist";

				mDb.execSQL(sql);
				System.out.println("deleteAllCity ="+sql);
				deleteStatus = true;
			} 
			catch (SQLException mSQLException) 
			{
				Log.e(TAG, "notdeleteAllCity >>"+ mSQLException.toString());
				deleteStatus = false;
			}

			return deleteStatus;
		}
		
		
		//***********************Category List*************************//
		/**
		 * Save the categoryList  into DataBase.
		 * */
		public boolean saveCategoryList(ContentValues cv) 
		{


			boolean result = false;
			try 
			{
				// As with the other inserts, a constraint failure shows up only through the
				// unchecked row id, never as a false result.
				mDb.insert("categoryList", null, cv);
				Log.d("saveCategoryList =","informationsaved");
				result = true;
			} 
			catch (SQLException e) 
			{
				Log.d("NotsaveCategoryList =", e.getMessage());
			}
			return result;

		}
		/**
		 * Get to  the categoryList  from DataBase.
		 * */
		
		public Cursor getCategoryList() 
		{
			try 
			{
				String sql ="SELECT * FROM categoryList";

				Cursor mCur = mDb.rawQuery(sql, null);
				if (mCur != null)
				{
					mCur.moveToLast();
				}
				return mCur;
			} 
			catch (SQLException mSQLException)
			{
				Log.e(TAG, "getCategoryList >>"+ mSQLException.toString());
				throw mSQLException;
			}


		}
		
		/**
		 * Delete the categoryList  List from DataBase.
		 * */
	
			public boolean deleteCategoryList() 
			{

				boolean deleteStatus = false;

				try
				{
					String sql ="DELETE FROM categoryList";

					mDb.execSQL(sql);
					System.out.println("deleteCategoryList ="+sql);
					deleteStatus = true;
				} 
				catch (SQLException mSQLException) 
				{
					Log.e(TAG, "notdeleteCategoryList >>"+ mSQLException.toString());
					deleteStatus = false;
				}

				return deleteStatus;
			}
			
			
			//***********************Legenislative List*************************//
			/**
			 * Save the Legenislative List into DataBase.
			 * */
			public boolean saveLegislativeList(ContentValues cv) 
			{


				boolean result = false;
				try 
				{
					mDb.insert("legisletiveList", null, cv);
					Log.d("saveWardList =","informationsaved");
					result = true;
				} 
				catch (SQLException e) 
				{
					Log.d("NotsavelegisletiveList =", e.getMessage());
				}
				return result;

			}
			/**
			 * Get the  Legenislative from CityId and stateId from DataBase.
			 * */
			public Cursor getLegislativeList(String cityId,String stateId) 
			{
				try 
				{
					// Only two columns are selected, so column index 0 is legislative_id and index
					// 1 is legislative_area in the returned cursor.
					String sql ="SELECT legislative_id,legislative_area from legisletiveList where city_id=? and state_id=?";

					Cursor mCur = mDb.rawQuery(sql, new String[] { String.valueOf(cityId), String.valueOf(stateId) });
					if (mCur != null)
					{
						mCur.moveToLast();
					}
					return mCur;
				} 
				catch (SQLException mSQLException)
				{
					Log.e(TAG, "getCategoryList >>"+ mSQLException.toString());
					throw mSQLException;
				}


			}
			/**
			 * Get the  Legenislative from Legislative Id  from DataBase.
			 * */
			public Cursor getLegislativeIdToName(String legislativeId) 
			{
				try 
				{
					String sql ="SELECT * FROM legisletiveList where legislative_id = ?";

					Cursor mCur = mDb.rawQuery(sql, new String[] { String.valueOf(legislativeId) });
					if (mCur != null)
					{
						mCur.moveToLast();
					}
					return mCur;
				} 
				catch (SQLException mSQLException)
				{
					Log.e(TAG, "getImageSave >>"+ mSQLException.toString());
					throw mSQLException;
				}


			}
			
			/**
			 * Get the  Legenislative from Legislative Id, CityId and StateId from DataBase.
			 * */
			public Cursor getLegislativeIdToName1(String legislativeId,String cityId,String stateId) 
			{
				try 
				{
					String sql ="SELECT * FROM legisletiveList where legislative_id = ? and city_id=? and state_id=?";

					// All three ids must match, which narrows a legislative id that repeats across
					// cities or states to a single area.
					Cursor mCur = mDb.rawQuery(sql, new String[] { String.valueOf(legislativeId), String.valueOf(cityId), String.valueOf(stateId) });
					if (mCur != null)
					{
						mCur.moveToLast();
					}
					return mCur;
				} 
				catch (SQLException mSQLException)
				{
					Log.e(TAG, "getImageSave >>"+ mSQLException.toString());
					throw mSQLException;
				}


			}
			
			/**
			 * Get the  Legenislative  from DataBase.
			 * */
			public Cursor getLegislativeList() 
			{
				try 
				{
					String sql ="SELECT * FROM legisletiveList";

					Cursor mCur = mDb.rawQuery(sql, null);
					if (mCur != null)
					{
						mCur.moveToLast();
					}
					return mCur;
				} 
				catch (SQLException mSQLException)
				{
					Log.e(TAG, "getImageSave >>"+ mSQLException.toString());
					throw mSQLException;
				}


			}
			
			/**
			 * Delete the Legenislative List from DataBase.
			 * */
			
				public boolean deleteLegislativeList() 
				{

					boolean deleteStatus = false;

					try
					{
						// Clears the whole legisletiveList table; the log lines use ward wording
						// but the statement touches only this table.
						String sql ="DELETE FROM legisletiveList";

						mDb.execSQL(sql);
						System.out.println("deleteWardList ="+sql);
						deleteStatus = true;
					} 
					catch (SQLException mSQLException) 
					{
						Log.e(TAG, "notdeleteWardList >>"+ mSQLException.toString());
						deleteStatus = false;
					}

					return deleteStatus;
				}
				
				//***********************Ward List*************************//
					/**
					 * Save the Ward List into DataBase.
					 * */
					public boolean saveWardList(ContentValues cv) 
					{


						boolean result = false;
						try 
						{
							// Rows go into wardList exactly as given in the ContentValues; the
							// column names must match that table or the insert does not store the
							// row.
							mDb.insert("wardList", null, cv);
							Log.d("saveWardList =","informationsaved");
							result = true;
						} 
						catch (SQLException e) 
						{
							Log.d("NotsaveWardList =", e.getMessage());
						}
						return result;

					}
					
					/**
					 * Get the  to ward from CityId, StateId and legenislative  List.
					 * */
					public Cursor getWardList( String cityId,String stateId,String legislativeId) 
					{
						try 
						{
							String sql ="SELECT ward_id,ward_name from wardList where city_id=? and state_id=? and legislative_id=?";

							// Arguments are bound in the order city, state, legislative, matching
							// the three placeholders; swapping them silently returns no rows.
							Cursor mCur = mDb.rawQuery(sql, new String[] { String.valueOf(cityId), String.valueOf(stateId), String.valueOf(legislativeId) });
							if (mCur != null)
							{
								mCur.moveToLast();
							}
							return mCur;
						} 
						catch (SQLException mSQLException)
						{
							Log.e(TAG, "getCategoryList >>"+ mSQLException.toString());
							throw mSQLException;
						}


					}
					/**
					 * Get the  ward list  from DataBase.
					 * */
					public Cursor getWardList()
					{
						try 
						{
							// This no-argument overload returns every column of every ward, unlike
							// the filtered overload that selects only ward_id and ward_name.
							String sql ="SELECT * FROM wardList";

							Cursor mCur = mDb.rawQuery(sql, null);
							if (mCur != null)
							{
								mCur.moveToLast();
							}
							return mCur;
						} 
						catch (SQLException mSQLException)
						{
							Log.e(TAG, "getImageSave >>"+ mSQLException.toString());
							throw mSQLException;
						}


					}
					/**
					 * Delete the Ward List from DataBase.
					 * */
					
						public boolean deleteWardList() 
						{

							boolean deleteStatus = false;

							try
							{
								// Removes every ward row; afterwards a lookup on any ids returns
								// an empty cursor until the rows are saved again.
								String sql ="DELETE FROM wardList";

								mDb.execSQL(sql);
								System.out.println("deleteWardList ="+sql);
								deleteStatus = true;
							} 
							catch (SQLException mSQLException) 
							{
								Log.e(TAG, "notdeleteWardList >>"+ mSQLException.toString());
								deleteStatus = false;
							}

							return deleteStatus;
						}
}
