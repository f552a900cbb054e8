/*
 * Checked exception that carries a BillingError, built from a response code and message or passed
 * in whole; the error's message becomes the exception message and the optional exception becomes
 * its cause.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

public class BillingException extends Exception {

	BillingError info;

	public BillingException(int respCode, String message) {
		this(new BillingError(respCode, message));
	}

	public BillingException(int respCode, String message, Exception e) {
		this(new BillingError(respCode, message), e);
	}

	public BillingException(BillingError info) {
		this(info, null);
	}

	public BillingException(BillingError info, Exception e) {
		super(info.getMessage(), e);
		this.info = info;
	}

	public BillingError getInfo() {
		return info;
	}
}
