/*
 * Shows the signed-in user's notifications as a list. onCreate resets the unread badge and
 * counter, then either opens NetworkPopupActivity when offline or asks the web service for
 * listNotification with the saved user id. WebserviceHelper hands the JSON reply to
 * requestFinished, which fills the list rows and two position-keyed maps of issue and user ids.
 * The item click handler reads those maps to open NotificationDetailActivity for the tapped row.
 */
package com.obnenia.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obnenia.R;
import com.obnenia.helper.GCMReceiver;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class NotificationActivity extends Activity implements RequestReceiver {
	private SimpleAdapter simpleAdpt ;
	private List<Map<String, String>> messageRows = new ArrayList<Map<String, String>>() ;
	private ListView lv ;
	private ImageButton btnBack ;
	/**
	 * Keyed by the 0-based list position, in the same order as the rows in messageRows.
	 */
	private HashMap<Integer, String> issueIdHashMap = new HashMap<Integer, String>();
	private HashMap<Integer, String> userIdHashMap = new HashMap<Integer, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification_list);
		btnBack=(ImageButton)findViewById(R.id.backBtn);
		
		// The user id is read from the "Image" preferences under "UserId" and is null if it was
		// never saved.
		SharedPreferences data = getSharedPreferences("Image", Context.MODE_PRIVATE);
		String user_id = data.getString("UserId",null);
		
		// Opening the list counts as reading every notification, so the home badge and the
		// receiver's counter are cleared before loading.
		HomeActivity.txtNotificationCount.setText("");
		GCMReceiver.numMessages=0;
		NetReachability net=new NetReachability(this);
		boolean netcheck=net.checkNetwrokRechablity();
		
		if(!netcheck)
		{
			// When offline, no request is sent and the list is left without an adapter.
			final Intent i = new Intent(NotificationActivity.this,NetworkPopupActivity.class);
			startActivity(i);
		}
		else
		{			
			WebserviceHelper helper=new WebserviceHelper(NotificationActivity.this);		
			helper.addParam("action", "listNotification");
			helper.addParam("user_id", user_id);
			helper.execute(helper.buildUrl());
		}
	
		
		// The Listview 
		lv = (ListView)findViewById(R.id.listView) ;
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			
			public void onItemClick(AdapterView<?> parentAdapter, View view,
					int position, long id) {
					
				TextView v = (TextView)view;
				Intent i = new Intent(NotificationActivity.this,NotificationDetailActivity.class);
				// A position with no map entry puts null extras into the intent.
				i.putExtra("USER_ID", userIdHashMap.get(position));
				i.putExtra("ISSUE_ID", issueIdHashMap.get(position));
				startActivity(i);
				
			}
		}) ;

        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NotificationActivity.this.finish();
			}
		});

	}

	
	/**
	 * One single-key map per row; the adapter binds the "message" key to R.id.tv.
	 */
	private HashMap<String, String> createRow(String key, String name)
	{
		HashMap<String, String> row = new HashMap<String, String>();
		row.put(key, name) ;
		return row ;
	}
	@Override
	public void requestFinished(String result) {
		System.out.println("REqstfinidh"+result);
		try{
		JSONObject jsonObj = new JSONObject(result);
		// The reply is an object whose "W" array starts with a status entry, e.g.
		// [{Status:"true"},{id,userid,issueid,msg},...].
		JSONArray jsonMainNode = jsonObj.getJSONArray("W");
		// Boolean.valueOf treats only "true", in any case, as success; any other text gives false.
		Boolean status = Boolean.valueOf(jsonMainNode.getJSONObject(0).getString("Status"));
		// the first entry holds the status, the notifications follow it
		if(status == true && jsonMainNode.length() > 1){
				for (int i = 1; i < jsonMainNode.length(); i++) {
		
				JSONObject json_data = jsonMainNode.getJSONObject(i);
				String id = json_data.getString("id");
				String user_id = json_data.getString("userid");
				String issue_id = json_data.getString("issueid");  
				String message = json_data.getString("msg"); 
				// Response index i becomes list position i-1 because entry 0 is the status; the
				// third element, i=2, becomes the second row at position 1.
				issueIdHashMap.put(i-1,issue_id);
				userIdHashMap.put(i-1,user_id);
				
				messageRows.add(createRow("message",message));
			}
		}
		// Built even when status is false, giving an empty list. messageRows is never cleared, so
		// a second response would append to it.
		simpleAdpt = new SimpleAdapter(this, messageRows, R.layout.notification_row, new String[] {"message"}, new int[] {R.id.tv});
        lv.setAdapter(simpleAdpt) ;
		}catch(Exception ex){
			ex.printStackTrace();
			// Any parse failure, including a reply that is not JSON, is shown as the network
			// popup.
			startActivity(new Intent(NotificationActivity.this,NetworkPopupActivity.class));
		}
	}
}
