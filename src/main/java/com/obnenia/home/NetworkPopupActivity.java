package com.obnenia.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.obnenia.R;

/**
 * Shown when there is no internet connection or the server did not answer in time. It takes no
 * extras; OK closes it.
 */
public class NetworkPopupActivity extends Activity {

	private TextView txtUtilityTitle = null, txtMsg = null;
	private View btnOk = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.network_popup);
		initViews();

		txtUtilityTitle.setText("Network Error !!");
		txtMsg.setText("No internet connection, or the connection is too slow. Please check your connection and try again.");

		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		txtUtilityTitle = (TextView) findViewById(R.id.txtutilitytitle);
		txtMsg = (TextView) findViewById(R.id.txtmsg);
		btnOk = findViewById(R.id.btnok);
	}
}
