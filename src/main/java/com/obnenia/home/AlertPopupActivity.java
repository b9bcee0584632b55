/*
 * Shows a title and a message in a window without a title bar and closes on OK. onCreate gets its
 * layout and texts from the overridable methods layout, title and message. A subclass can
 * therefore change what is shown without touching the view setup, but the layout it returns must
 * still contain txtutilitytitle, txtmsg and btnok.
 */
package com.obnenia.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.obnenia.R;

/**
 * Small message window. The caller puts the extras "utilityTitle" and "utilityMessage"; either may
 * be missing. OK closes it.
 */
public class AlertPopupActivity extends Activity {

	private TextView txtUtilityTitle = null, txtMsg = null;
	private View btnOk = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because window features cannot be requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout());
		initViews();

		String title = title();
		String message = message();
		// A missing extra comes back null and is shown as empty text.
		txtUtilityTitle.setText(title == null ? "" : title);
		txtMsg.setText(message == null ? "" : message);

		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Called from onCreate before initViews looks up the views, so the returned layout must
	 * already be the final one.
	 */
	protected int layout() {
		return R.layout.alert_popup;
	}

	protected String title() {
		return getIntent().getStringExtra("utilityTitle");
	}

	protected String message() {
		return getIntent().getStringExtra("utilityMessage");
	}

	private void initViews() {
		txtUtilityTitle = (TextView) findViewById(R.id.txtutilitytitle);
		txtMsg = (TextView) findViewById(R.id.txtmsg);
		btnOk = findViewById(R.id.btnok);
	}
}
