/*
 * Stand-in for the billing helper's exception (see IabHelper): carries the failed result.
 */
package com.example.android.trivialdrivesample.util;

public class IabException extends Exception {
	private static final long serialVersionUID = 1L;
	final IabResult mResult;

	public IabException(IabResult result) {
		super(result.mMessage);
		mResult = result;
	}
}
