/*
 * Plain stand-in for the Facebook SDK's DialogError; this build has no Facebook sign-in.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * Ignores errorCode and failingUrl; the SDK class keeps both.
	 */
	public DialogError(String message, int errorCode, String failingUrl) 
	{
		super(message);
	}
}
