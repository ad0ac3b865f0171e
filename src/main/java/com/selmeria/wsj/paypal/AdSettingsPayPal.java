package com.selmeria.wsj.paypal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selmeria.wsj.R;
import com.selmeria.wsj.Utils;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Puts a PayPal checkout button into the dialog view. The library is set up on a background
 * thread, and the result comes back through hRefresh so that view changes run on the handler's
 * thread.
 */
public class AdSettingsPayPal {

	private final int PAYPAL_SERVER        = 1;
	private final String PAYPAL_APP_ID     = "YOUR_PAYPAL_APP_ID";
	private final String PAYPAL_RECIPIENT  = "payments@merchant.example";
	private final String PAYPAL_PRICE      = "2.99";
	private final String PAYPAL_CURRENCY   = "USD";

	public final static int PAYPAL_REQUEST_CODE = 1;
	
	private Context mContext;
	private Dialog mDialog; 
	
	private View mDialogView;
	
	private CheckoutButton launchSimplePayment;
	private FrameLayout paypalButtonHolder;
	private TextView paypalInfo;
	
	// PayPal Initializer Result Handlers
	protected final int INITIALIZE_SUCCESS = 0;
	protected final int INITIALIZE_FAILURE = 1;
	
	
    /**
     * The Handler that gets information back from the Initialization
     */
    private Handler hRefresh = new Handler() {

        // hRefresh is created without a Looper, so it binds to the thread that builds this object.
        // That thread must have a Looper, normally the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITIALIZE_SUCCESS:
                    setupButtons();
                    break;
                case INITIALIZE_FAILURE:
                    showFailure();
                    break;
            }
        }
    };
	
	
	public AdSettingsPayPal(Context context, View view, Dialog dialog) {
		
		mDialogView = view;
		mContext = context;
		mDialog = dialog;
		
		paypalInfo = (TextView) view.findViewById(R.id.paypal_info); 
		
		paypalInfo.setText(mContext.getResources().getString(R.string.paypal_initializing));
		paypalInfo.setVisibility(View.VISIBLE);
		
		paypalButtonHolder = (FrameLayout) view.findViewById(R.id.paypal_button_holder);
		paypalButtonHolder.removeAllViews();

		// Initialize the PayPal library off the UI thread
		Thread libraryInitializationThread = new Thread() {
			@Override
			public void run() {
				initLibrary();
            // Success is judged from the library's own state, so an instance set up earlier also
            // counts as success.
            if (PayPal.getInstance().isLibraryInitialized()) {
            	hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
            } else {
                hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
            }
			}
		};
		libraryInitializationThread.start();
	}

	
	/**
	 * Initializes the PayPal library unless it is already initialized.
	 */
	protected void initLibrary() {

		PayPal pp = PayPal.getInstance();
		
		// If the library is already initialized, then we don't need to initialize it again.
		if (pp == null) {
			// This branch runs only when no instance exists, so language and shipping are set just
			// once per process.
			pp = PayPal.initWithAppID(mContext, PAYPAL_APP_ID, PAYPAL_SERVER);

			// Required to set the language
			pp.setLanguage(Locale.getDefault().toString());
			// No shipping is needed for this transaction.
			pp.setShippingEnabled(false);
		}
	}

	protected void showFailure() {
		paypalButtonHolder.removeAllViews();
		paypalInfo.setText(mContext.getResources().getString(R.string.paypal_initialize_failure));
	}
	
	
	/**
	 * Adds the PayPal CheckoutButton, which launches the payment when clicked.
	 */
	protected void setupButtons() {

		PayPal pp = PayPal.getInstance();

		launchSimplePayment = pp.getCheckoutButton(mContext, 0, 0);
		launchSimplePayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					
				final PayPalPayment payment = simplePayment();
				
				// A new payment is built on every click. mContext must be a
				// SherlockFragmentActivity or the cast below throws. The result comes back with
				// PAYPAL_REQUEST_CODE.
				Intent paypalIntent = PayPal.getInstance().checkout(payment, mContext);
				((SherlockFragmentActivity)mContext).startActivityForResult(paypalIntent, PAYPAL_REQUEST_CODE);
				
				mDialog.dismiss();
				
				
			}
		});
				
		paypalInfo.setVisibility(View.GONE);
		paypalButtonHolder.addView(launchSimplePayment);
		

	}
	

	/**
	 * Creates the PayPalPayment with currency, recipient, subtotal and payment type set.
	 * 
	 * @return the payment
	 */
	private PayPalPayment simplePayment() {
		PayPalPayment newPayment = new PayPalPayment();

		newPayment.setCurrencyType(PAYPAL_CURRENCY);
		newPayment.setRecipient(PAYPAL_RECIPIENT);
		// Building the BigDecimal from a string keeps 2.99 exact, which a double would not.
		newPayment.setSubtotal(new BigDecimal(PAYPAL_PRICE));

		newPayment.setPaymentType(3);
		newPayment.setMerchantName(Utils.getApplicationName(mContext));
		// The custom ID has the form "package,deviceId", joined by a comma.
		newPayment.setCustomID(mContext.getPackageName() + "," + Utils.getDeviceUniqueID(mContext));

		// Sets the memo. This memo will be part of the notification sent by PayPal to the necessary parties.
		newPayment.setMemo(mContext.getResources().getString(R.string.paypal_payment_title));

		return newPayment;
	}
	
	
}
