/*
 * Single-method callback that is handed a type string when invoked.
 */
package com.obnenia.helper;

public interface CallBackReceiver {
	public void requestFinish(String strType);
}
