/*
 * Reuses AlertPopupActivity's setup with its own layout and fixed texts, so any extras in the
 * starting intent are ignored.
 */
package com.obnenia.home;

import com.obnenia.R;

/**
 * Shown when there is no internet connection or the server did not answer in time. It takes no
 * extras; OK closes it.
 */
public class NetworkPopupActivity extends AlertPopupActivity {

	@Override
	protected int layout() {
		return R.layout.network_popup;
	}

	@Override
	protected String title() {
		return "Network Error !!";
	}

	@Override
	protected String message() {
		return "No internet connection, or the connection is too slow. Please check your connection and try again.";
	}
}
