/*
 * Lets the user pick a constituency and a leader category, fetches the matching leaders from a web
 * service and lists them with a name-prefix search. On creation a modal dialog opens. The state
 * comes from saved login data, the constituency list is read from the local database for that
 * state, and the category is chosen from a fixed list. Send passes these choices to
 * `WebserviceHelper`, which calls back `requestFinished`. That method parses the JSON reply into
 * parallel string lists that `MyAdapter` renders by position, so an index in each list refers to
 * the same leader. `HomeActivity.flag_back_btn` is cleared while a request is pending and set back
 * to true when the reply is handled.
 */
package com.obnenia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.R;
import com.obnenia.helper.DataBaseAdapter;
import com.obnenia.helper.ImageLoader;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.NetworkPopupActivity;
import com.obnenia.home.PreviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ViewHolder", "InflateParams" })
public class LeadersListFragment extends Fragment implements RequestReceiver
{
	private View rootView = null;
	private ListView lstLeaders = null;
	private SharedPreferences prefs = null;
	private SharedPreferences prefsState = null;
	private MyAdapter adapter = null;
	private TextView noleader=null;
	private String strUserId = null;
	private String strState = null;
	private String strStateId = "";
	private String strCity = null;
	private String strCityId = "";
	private String strCategory = null;
	private EditText edtleaderSearch = null;
	private ListView title_issue_city = null;
	private RelativeLayout dialogLoader = null;
	private Dialog dialog = null;
	private Dialog followleader = null;
	private ArrayAdapter<String> issueAdapter = null;
	// City names and their ids are appended together in `showCityList`, so a name's index in this
	// list is the index of its id in `arrCityId`.
	private  ArrayList<String> arrCityList = new ArrayList<String>();
	private ArrayList<String> asigntolist = new ArrayList<String>();
	private  ArrayList<String> arrCityId = new ArrayList<String>();
	private RelativeLayout leadersloader = null;
	// Six per-leader lists filled index by index in `requestFinished`; each index describes one
	// leader, and the adapters hold these same list objects rather than copies.
	private ArrayList<String> leadersname = new ArrayList<String>();
	private ArrayList<String> leaderstype = new ArrayList<String>();
	private ArrayList<String> leaderurl = new ArrayList<String>();
	private ArrayList<String> Leaderid = new ArrayList<String>();
	private ArrayList<String> leaderfollowers = new ArrayList<String>();
	private ArrayList<String> leaderdilikes = new ArrayList<String>();
	
	private TextView txtFollowState = null;
	private TextView txtFollowCity = null;
	private TextView txtFollowCategory = null;
	// Length of the search text at the last keystroke, used as the prefix length when matching
	// names.
	private int textlength = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.leaders_list, container, false);
		// Set true here; `initData` clears it while a request is pending, and `requestFinished`
		// sets it back.
		HomeActivity.flag_back_btn = true;

		prefs = getActivity().getSharedPreferences("Image", Context.MODE_PRIVATE);
		// The user id is read from the "Image" preferences and is null if never stored; it is sent
		// as "userid".
		strUserId = prefs.getString("UserId", null);
		
		// These three strings are the choices in the category dialog and also the values
		// `requestFinished` compares to pick each leader's detail line.
		asigntolist.add("MLA");
		asigntolist.add("MP");
		asigntolist.add("PARSHAD");
		
		// The picker dialog must be built before `initViews`, because `requestFinished` later uses
		// its loader view and dismisses it.
		dialogShow();
		initViews();
		return rootView;
	}
	public void dialogShow()
	{
		followleader = new Dialog(getActivity());
		followleader.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog cannot be dismissed by Back, so it closes only through a handled reply or the
		// Cancel button.
		followleader.setCancelable(false);
		followleader.setContentView(R.layout.dailogfollwers);
		
		dialogLoader = (RelativeLayout) followleader.findViewById(R.id.lose);
		txtFollowState = (TextView) followleader
				.findViewById(R.id.txtFollowState);
		txtFollowCity = (TextView) followleader
				.findViewById(R.id.txtFollowCity);
		txtFollowCategory = (TextView) followleader
				.findViewById(R.id.txtFollowCategory);
		Button btnFollwerSend = (Button) followleader
				.findViewById(R.id.btnFollwerSend);
		Button btnFollwerCancel = (Button) followleader
				.findViewById(R.id.btnFollwerCancel);
		
		prefsState = getActivity().getSharedPreferences("LoginData",
				Context.MODE_PRIVATE);
		// The state is taken from login data rather than chosen here; its cities are loaded at
		// once so the constituency click can check whether any exist.
		strState = prefsState.getString("State", "");
		strStateId = prefsState.getString("StateId", "");
		txtFollowState.setText(strState);
		showCityList(strStateId);
		txtFollowCity.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				strState = txtFollowState.getText().toString();
				// Exact placeholder text shows a toast; a state name of length 0 or 1 does nothing
				// at all, and any longer name opens the list if it has entries.
				if (strState.equals("Select State"))
				{
					Toast.makeText(getActivity(),
							"Please select state", Toast.LENGTH_SHORT).show();
				}
				else if (strState.length() > 1)
				{
					if (arrCityList.size() == 0)
					{
						Toast.makeText(getActivity(),
								"No constituency for state", Toast.LENGTH_SHORT).show();
					}
					else
					{
						
						dialogCityList();
					}
				}
			}
		});
		txtFollowCategory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogFollwersCategory() ;
				
			}
		});
		btnFollwerSend.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each field is checked against its exact placeholder text in order state,
				// constituency, category; the first one still unchanged produces a toast, and only
				// when all three are set is the request sent.
				if (txtFollowState.getText().toString().equals("Select State"))
				{
					Toast.makeText(getActivity(), "Select state", Toast.LENGTH_SHORT).show();
				}
				else if (txtFollowCity.getText().toString().equals("Select Constituency"))
				{
					Toast.makeText(getActivity(), "Select constituency", Toast.LENGTH_SHORT)
							.show();
				}
				else if (txtFollowCategory.getText().toString().equals("Select Category"))
				{
					Toast.makeText(getActivity(), "Select category", Toast.LENGTH_SHORT).show();
				}
				else
				{
					initData();
				}
			}
		});
		btnFollwerCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancel leaves the feature: it opens `HomeActivity` and finishes the host
				// activity.
				followleader.dismiss();
				Intent i = new Intent(getActivity(), HomeActivity.class);
				startActivity(i);
				getActivity().finish();
			}
		});
		followleader.show();
	}
	// Reads the cities of `stateId` from the local database into the two parallel city lists. A
	// `SQLiteException` is logged and leaves whatever rows were added so far; the database is
	// closed in `finally` either way.
	private void showCityList(String stateId)
	{
		arrCityList.clear();
		DataBaseAdapter mDbHelper = new DataBaseAdapter(getActivity());
		mDbHelper.createDatabase();
		mDbHelper.open();
		try
		{
			
			Cursor c = mDbHelper.getCities(stateId);
			
			// `moveToFirst` returns false on an empty cursor, so a state without cities leaves the
			// list empty and the constituency click shows "No constituency for state".
			if (c != null && c.moveToFirst())
			{
				do
				{
					String cityName = c.getString(c.getColumnIndex("city_name"));
					String cityId = c.getString(c.getColumnIndex("city_id"));
					arrCityList.add(cityName);
					arrCityId.add(cityId);
				}
				while (c.moveToNext());
			}
			if (c != null)
				c.close();
		}
		catch (SQLiteException sqle)
		{

			Log.e(this.getClass().getSimpleName(),
					"Could not create or Open database");

		}
		finally
		{
			mDbHelper.close();
		}
		

	}
	public void dialogCityList()
	{
		// Stored in a field because the item-click listener set up in `SetCitydata` dismisses it.
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.state_search_list);
		title_issue_city = (ListView) dialog
				.findViewById(R.id.lstCitySearchList);
		EditText search_box = (EditText) dialog.findViewById(R.id.search_box_city);
		search_box.setHint("search constituency");
		search_box.addTextChangedListener(filterTextWatcher);
		TextView txt = (TextView) dialog.findViewById(R.id.txtSearchCityTitle);
		txt.setText("Select Constituency");
		SetCitydata();
		dialog.show();
	}
	// Binds the full city list to the dialog's list view. It is also called again when the search
	// box is emptied, which rebuilds the adapter and so drops any filter.
	public void SetCitydata()
	{
		issueAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.create_issue_items, arrCityList);
		title_issue_city.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		title_issue_city.setAdapter(issueAdapter);

		title_issue_city.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3)
			{

				dialog.dismiss();
				 // The item is read through the adapter, which may be filtered, so its position is
				 // not an index into the full list.
				 strCity = title_issue_city.getItemAtPosition(pos)
						.toString();
				
				System.out.println("111111111 arrCityList ="+strCity+"   "+arrCityList+"   "+arrCityId);
				
				// The name is mapped back to its full-list index to find the id. Example:
				// filtering shows a city at position 0 that sits at index 5 in `arrCityList`, so
				// `arrCityId.get(5)` is used. With duplicate names `indexOf` picks the first.
				strCityId = arrCityId.get(arrCityList.indexOf(strCity));
				txtFollowCity.setText(strCity);
			}
		});
	

	}
	private TextWatcher filterTextWatcher = new TextWatcher()
	{

		public void afterTextChanged(Editable s)
		{

		}

		

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Non-empty text narrows the shared `issueAdapter` through its filter, which runs
			// asynchronously; empty text restores the full list by rebinding.
			if (s.length() > 0) 
			{
				issueAdapter.getFilter().filter(s);

			}
			else if (s.length() == 0)
			{
				SetCitydata();
				
			}
		
			
		}

	};
	public void dialogFollwersCategory()
	{
		// This local dialog and adapter shadow the fields of the same names, so the constituency
		// dialog and its adapter are not touched.
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.issuestitlelist);

		ListView title_issue = (ListView) dialog.findViewById(R.id.title_issue);
		TextView txt = (TextView) dialog.findViewById(R.id.txtDailogTitle);
		txt.setText("Select Category");
		ArrayAdapter<String> issueAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.create_issue_items, asigntolist);
		title_issue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		title_issue.setAdapter(issueAdapter);

		title_issue.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3)
			{

				// The chosen category is sent as "type" in `initData` and selects the detail-line
				// format in `requestFinished`.
				strCategory = title_issue.getItemAtPosition(pos)
						.toString();
				
				txtFollowCategory.setText(strCategory);
				
				dialog.dismiss();

			}
		});
		dialog.show();
	}
	private void initViews()
	{
		lstLeaders = (ListView) rootView.findViewById(R.id.lstLeaders);
		edtleaderSearch = (EditText) rootView.findViewById(R.id.edtleaderSearch);
		noleader = (TextView) rootView.findViewById(R.id.nouser);
		
		// These five result lists are reused on every keystroke and cleared first; the adapter
		// built below holds them by reference.
		final ArrayList<String> Lsort = new ArrayList<String>();
		final	ArrayList<String> Lfolosort = new ArrayList<String>();
		final	ArrayList<String> Llikessort = new ArrayList<String>();
		final ArrayList<String> Ltypesort = new ArrayList<String>();
		final ArrayList<String> LurlSort = new ArrayList<String>();
		
		edtleaderSearch.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Lsort.clear();
				Lfolosort.clear();
				Llikessort.clear();
				Ltypesort.clear();
				LurlSort.clear();
				
				// The loop below still runs for empty text: a zero-length prefix matches every
				// name, so the final adapter again shows all leaders.
				if (s.length() == 0)
				{
					adapter = new MyAdapter(getActivity(), leadersname,leaderfollowers,leaderdilikes,leaderstype,leaderurl);
					lstLeaders.setAdapter(adapter);
				}
				textlength = edtleaderSearch.getText().length();
				// keep leaders whose name starts with the typed text, ignoring case
				for (int i = 0; i < leadersname.size(); i++)
				{
					// The length check keeps `subSequence` in range. Example: typing "ra" keeps
					// "Rajesh" because "Ra" equals "ra" ignoring case, and skips a one-letter
					// name.
					if (textlength <= (leadersname.get(i).length())&& edtleaderSearch.getText().toString().equalsIgnoreCase((String) leadersname.get(i).subSequence(0, textlength)))
					{
						Lsort.add(leadersname.get(i));
						Lfolosort.add(leaderfollowers.get(i));
						Llikessort.add(leaderdilikes.get(i));
						Ltypesort.add(leaderstype.get(i));
						LurlSort.add(leaderurl.get(i));
						
					}
				}
				
				 // When nothing matches, the emptied list shows behind the "no leader" text.
				 if (Lsort.size() == 0)
				{
					noleader.setVisibility(View.VISIBLE);
				}
				else
				{
					noleader.setVisibility(View.GONE);
				}
				adapter = new MyAdapter(getActivity(), Lsort ,Lfolosort,Llikessort,Ltypesort,LurlSort);
				lstLeaders.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}

			
		});
		
	}
	public void initData()
	{
		NetReachability net = new NetReachability(getActivity());
		// Without network, only a popup activity is started; the picker dialog stays open so the
		// user can retry.
		if (!net.checkNetwrokRechablity())
		{
			Intent i = new Intent(getActivity(), NetworkPopupActivity.class);
			startActivity(i);

		}
		else
		{
			dialogLoader.setVisibility(View.VISIBLE);
			HomeActivity.flag_back_btn = false;
			// The helper is given this fragment as its `RequestReceiver`, so the reply arrives in
			// `requestFinished`; `buildUrl` is called after every parameter is added.
			WebserviceHelper helper = new WebserviceHelper(this);
			helper.addParam("action", "getAllFollwers");
			helper.addParam("userid", strUserId);
			helper.addParam("cityid", strCityId);
			helper.addParam("stateid", strStateId);
			helper.addParam("type", strCategory);
			helper.execute(new String[] { helper.buildUrl() });
		}
	}

	@Override
	public void requestFinished(String result)
	{
		// All six lists are cleared together so old and new results never mix and their indices
		// stay aligned.
		leadersname.clear();
		leaderstype.clear();
		Leaderid.clear();
		leaderurl.clear();
		leaderfollowers.clear();
		leaderdilikes.clear();
		
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			// The reply is an object whose array "W" carries the status in element 0 and one
			// leader per later element. For example, a four-element array yields three leaders.
			JSONArray res = jsonObject.getJSONArray("W");
			String status = res.getJSONObject(0).getString("Status");
			// "false" means no leaders; the picker closes and a popup lets the user return home.
			if (status.equals("false"))
			{
				HomeActivity.flag_back_btn = true;
				dialogLoader.setVisibility(View.GONE);
				followleader.dismiss();
				followleader=null;
				showsLeaderFound();
			}
			else if (status.equals("true"))
			{
				for (int i = 1; i < res.length(); i++)
				{
					JSONObject json_data = res.getJSONObject(i);
					leadersname.add(json_data.getString("leadername"));
					// MLA rows show mobile and district, MP rows show mobile and the chosen
					// constituency name, and any other category shows mobile and ward number.
					if(strCategory.equals("MLA"))
						leaderstype.add(json_data.getString("mobile_no")+", "+ json_data.getString("district_name"));
					else if(strCategory.equals("MP"))
						leaderstype.add(json_data.getString("mobile_no")+", "+strCity);
					else
						leaderstype.add(json_data.getString("mobile_no")+", ward:-"+json_data.getString("ward_no"));
					Leaderid.add(json_data.getString("id"));
					leaderurl.add(json_data.getString("image_url"));
					// "follows" holds "followers,dislikes"
					String followdisstring = json_data.getString("follows");
					
					// Example: "12,3" gives "Followers (12)" and "Dislikes (3)". A value without a
					// comma makes `substring` throw, and the generic catch below ends parsing
					// without setting the adapter.
					String followstring = followdisstring.substring(0, (followdisstring.indexOf(",")));
					String dislikestring = followdisstring.substring((followdisstring.indexOf(",") + 1), followdisstring.length());
					leaderfollowers.add("Followers ("+followstring+")");
					leaderdilikes.add("Dislikes ("+dislikestring+")");
					
				}
				dialogLoader.setVisibility(View.GONE);
				HomeActivity.flag_back_btn = true;
				
				
				adapter = new MyAdapter(getActivity(), leadersname,leaderfollowers,leaderdilikes,leaderstype,leaderurl);
				lstLeaders.setAdapter(adapter);
				// The picker is dismissed only after the list is bound, so its loader covers the
				// parse.
				followleader.dismiss();
				followleader=null;
			}
		}

		catch (JSONException e)
		{
			HomeActivity.flag_back_btn = true;
			if (leadersloader != null)
				leadersloader.setVisibility(View.GONE);
			dialogLoader.setVisibility(View.GONE);
			followleader.dismiss();
			followleader=null;
		}
		catch (Exception e)
		{
			HomeActivity.flag_back_btn = true;
			if (leadersloader != null)
				leadersloader.setVisibility(View.GONE);
			dialogLoader.setVisibility(View.GONE);
			followleader.dismiss();
			followleader=null;
		}
	}
	// Tells the user no leader matched. OK returns to `HomeActivity` and finishes the host
	// activity.
	public void showsLeaderFound() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.userpopup);
		TextView txtsms = (TextView) dialog.findViewById(R.id.txtmsg);
		TextView txttitle = (TextView) dialog.findViewById(R.id.txtutilitytitle);
		txttitle.setText("leader follower");
		txtsms.setText("No Leader found");
		Button btnok = (Button) dialog.findViewById(R.id.btnok);
		btnok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent i = new Intent(getActivity(), HomeActivity.class);
				startActivity(i);
				getActivity().finish();

			}
		});

		dialog.show();
	}
	// Renders one row per index across five parallel lists. `getCount` uses the name list, so the
	// other four must be at least as long for every position.
	public class MyAdapter extends BaseAdapter
	{

		private ArrayList<String> Lname;
		private ArrayList<String> Lfolower;
		private ArrayList<String> Llike;
		private ArrayList<String> Ltype;
		private ArrayList<String> Limage;

		private Context context;
		List<String> arrayList;
		int posii;
		LayoutInflater li;
		
		public MyAdapter(Context _context, ArrayList<String> Lname1, ArrayList<String> Lfolower1,ArrayList<String> Llike1,ArrayList<String> Ltype1,ArrayList<String> Limage1)
		{
			Lname = Lname1;
			Lfolower = Lfolower1;
			Llike = Llike1;
			Ltype = Ltype1;
			Limage = Limage1;
			context = _context;
			arrayList = new ArrayList<String>();
			arrayList.addAll(Lname);
			li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount()
		{
			
			return Lname.size();
		}

		 public Object getItem(int position)
			{
	                return null;
	        }

	        public long getItemId(int id)
	        {
	                return 0;
	        }
		@SuppressLint("DefaultLocale")
		public View getView(final int position, View view, ViewGroup parent)
		{
			
			// A new row is inflated on every call and the recycled view is ignored, so each row's
			// listener is bound to its own position.
			View row = ((Activity) context).getLayoutInflater().inflate(R.layout.leaderlistitem, null);
			ImageView imgFreind = (ImageView) row.findViewById(R.id.imgappusersetting);
			TextView txtName = (TextView) row.findViewById(R.id.leadername);
			TextView type = (TextView) row.findViewById(R.id.leadertype);
			TextView followers = (TextView) row.findViewById(R.id.follows);
			TextView dislikes = (TextView) row.findViewById(R.id.dislike);
			String label = Lname.get(position);
			txtName.setText(label);
			followers.setText(Lfolower.get(position));
			dislikes.setText(Llike.get(position));
			type.setText(Ltype.get(position));
			ImageLoader imageLoader = new ImageLoader(getActivity());
		try
		{

			// If the image list is shorter than the name list, the exception is swallowed and the
			// row keeps its text but gets no image and no click action.
			imageLoader.DisplayImage(Limage.get(position), imgFreind, "", null);
			imgFreind.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// Tapping the photo opens the full image in `PreviewActivity` using the same
					// URL.
					Intent previewIntent = new Intent(getActivity(), PreviewActivity.class);
					previewIntent.putExtra("previewtype", "image");
					previewIntent.putExtra("url", Limage.get(position));
					startActivity(previewIntent);

				}
			});

			}
		catch (IndexOutOfBoundsException e1)
		{

		}
		return row;
		}
	}
}
