/*
 * Shows a MoPub banner in a remembered FrameLayout when LicenseFile reports no valid license. The
 * layout, context and banner are held in static fields shared by all callers.
 */
package com.selmeria.wsj;

import android.content.Context;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;

public class MoPub {

	private final static String AD_UNIT_ID_320x50 = "YOUR_MOPUB_AD_UNIT_ID";
	private static MoPubView mBannerView;
	static private FrameLayout mFrameLayout;
	static private Context mContext;
	

	//start ads
	static public void requestAd(Context context, FrameLayout layout) {
		if(layout != null && context != null) {
			mFrameLayout = layout;
			// A null layout or context leaves the stored ones unchanged and requests nothing.
			requestAd(context);
		}

	}
	
	static public void requestAd(Context context) {
		
		mContext = context;
		boolean check = LicenseFile.checkIfLicenseIsValid(context);
		
		if(! check) {
			
			showBanner();
		}
	}

	
	static private void showBanner() {
		
		// Clearing first keeps at most one banner in the frame.
		removeAd();
		
		if(mFrameLayout != null && mContext != null) {

			mBannerView = new MoPubView(mContext);
			mBannerView.setAdUnitId(AD_UNIT_ID_320x50);
			mBannerView.setAutorefreshEnabled(true);
			mFrameLayout.addView(mBannerView);
			
			

			mBannerView.loadAd();
			
			
		}

	}
	
	static public void removeAd() {
		
		if(mBannerView != null) {
			mBannerView.destroy();
		}
	
		if(mFrameLayout != null) {
			mFrameLayout.removeAllViews();
			
		}
	
	}
	
}
