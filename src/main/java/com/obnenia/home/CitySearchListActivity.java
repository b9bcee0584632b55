/*
 * Lists the city names stored in the local database for a country id, narrows them as the user
 * types, and returns the tapped city to the caller. The country id and name come from the
 * launching intent. The choice goes back under "SelectedCity" with result code 1122, and then the
 * screen finishes.
 */
package com.obnenia.home;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenia.R;
import com.obnenia.helper.DataBaseAdapter;

import java.util.ArrayList;

public class CitySearchListActivity extends Activity {

	ListView lstViewList;
	ArrayList<String> CityList = new ArrayList<String>();
	ArrayAdapter<String> adapter = null;

	String strCountryId = "", strCityName = "", strCountryName = "";

	private EditText edtFilterText = null;
	TextView txtTitleCityList = null;

	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text rebuilds a fresh adapter over the full CityList, because the old adapter
			// stays filtered. Any other text goes through ArrayAdapter's own filter, which works
			// off the main thread and updates the list when it is done.
			if (s.length() == 0) {
				setListeners();

			} else if (s.length() > 0) {
				CitySearchListActivity.this.adapter.getFilter().filter(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_search_list);

		initViews();
		initData();
		setListeners();
	}

	public void initViews() {

		lstViewList = (ListView) findViewById(R.id.lstCitySearchList);
		txtTitleCityList = (TextView) findViewById(R.id.txtSearchCityTitle);
		edtFilterText = (EditText) findViewById(R.id.search_box_city);
		edtFilterText.addTextChangedListener(filterTextWatcher);

	}

	public void initData() {
		Intent intent = getIntent();
		strCountryId = intent.getStringExtra("CountryId");
		strCountryName = intent.getStringExtra("Countryname");
		txtTitleCityList.setText("Select city of " + strCountryName);
		// The cities must be loaded before setListeners runs, because that method sizes its loop
		// bound from CityList.
		GetAllCityCountryidwise(strCountryId);
	}

	public void setListeners() {

		adapter = new ArrayAdapter<String>(this, R.layout.create_issue_items,
				CityList);
		lstViewList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstViewList.setAdapter(adapter);

		// Only the length of this array is used: it holds the city count when the listener is made
		// and bounds the scan of checked positions.
		final String[] numberArr = new String[CityList.size()];
		lstViewList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Single-choice mode leaves at most one position checked. getItemAtPosition reads
				// through the adapter, so after filtering the position names a row of the filtered
				// list.
				SparseBooleanArray boolarray = lstViewList
						.getCheckedItemPositions();

				for (int i = 0; i < numberArr.length; i++) {
					if (boolarray.get(i)) {
						strCityName = lstViewList.getItemAtPosition(i)
								.toString();
						// The screen finishes on the first checked position found.
						CitySearchListActivity.this.CityListFinish();
					}
				}
			}
		});
	}

	public void GetAllCityCountryidwise(String strContryIds) {
		DataBaseAdapter mDbHelper = new DataBaseAdapter(this);
		mDbHelper.createDatabase();
		mDbHelper.open();

		// Cleared first, so a failed or empty query leaves an empty list instead of the previous
		// names.
		CityList.clear();
		try {
			Cursor c = mDbHelper.getCities(strContryIds);
			if (c != null && c.moveToFirst()) {
				do {
					CityList.add(c
							.getString(c
									.getColumnIndex("city_name")));
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
		} catch (SQLiteException mSQLException) {
			// A database error is only logged, and the finally block still closes the database.
			Log.e(this.getClass().getSimpleName(),
					"Could not create or Open the database");
		} finally {
			mDbHelper.close();
		}
		
	}

	public void CityListFinish() {
		final Intent returnIntent = new Intent();
		returnIntent.putExtra("SelectedCity", strCityName);
		setResult(1122, returnIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the watcher that initViews added.
		edtFilterText.removeTextChangedListener(filterTextWatcher);
	}
}
