/*
 * Single-method callback that is handed a response string when invoked.
 */
package com.obnenia.helper;

public interface RequestReceiver {
	public void requestFinished(String response);
}
