/*
 * Stand-in for the PayPal mobile payments library (a billing service, not rebuilt here). It takes
 * no payment: checkout leads to PayPalActivity, which answers unpaid at once.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {

	private static PayPal sInstance;

	private String mLanguage;
	private boolean mShippingEnabled;

	public static PayPal getInstance() {
		return sInstance;
	}

	public static PayPal initWithAppID(Context context, String appId, int server) {
		sInstance = new PayPal();
		return sInstance;
	}

	public boolean isLibraryInitialized() {
		return sInstance == this;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	public void setShippingEnabled(boolean enabled) {
		mShippingEnabled = enabled;
	}

	public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
		return new CheckoutButton(context);
	}

	public Intent checkout(PayPalPayment payment, Context context) {
		return new Intent(context, PayPalActivity.class);
	}
}
