/*
 * Plain stand-in for the Facebook SDK's FacebookError; this build has no Facebook sign-in.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Message only; the SDK class also carries an error type and code.
	 */
	public FacebookError(String message) 
	{
		super(message);
	}
}
