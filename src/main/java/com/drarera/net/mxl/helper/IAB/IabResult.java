package com.drarera.net.mxl.helper.IAB;

/**
 * Outcome of a billing call: the store's response code (0 ok, 1 cancelled by the user, 3 billing
 * unavailable, 6 error, 7 item already owned) or IabHelper's own 6 for a failure on this side.
 */
public class IabResult {
	private final int mResponse;

	IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
