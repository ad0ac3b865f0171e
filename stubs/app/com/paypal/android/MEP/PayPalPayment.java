/*
 * Stand-in for the PayPal library's payment description: it only holds what the app sets.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {

	private String mCurrencyType, mRecipient, mMerchantName, mCustomID, mMemo;
	private BigDecimal mSubtotal;
	private int mPaymentType;

	public void setCurrencyType(String currencyType) { mCurrencyType = currencyType; }

	public void setRecipient(String recipient) { mRecipient = recipient; }

	public void setSubtotal(BigDecimal subtotal) { mSubtotal = subtotal; }

	public void setPaymentType(int paymentType) { mPaymentType = paymentType; }

	public void setMerchantName(String merchantName) { mMerchantName = merchantName; }

	public void setCustomID(String customID) { mCustomID = customID; }

	public void setMemo(String memo) { mMemo = memo; }
}
