/*
 * Stand-in for the MoPub ad service's banner view (outside code that can't be had here). It asks no
 * ad server: loadAd shows a plain placeholder banner, destroy takes it down.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MoPubView extends TextView {

	private String mAdUnitId;
	private boolean mAutorefreshEnabled;

	public MoPubView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAutorefreshEnabled(boolean enabled) {
		mAutorefreshEnabled = enabled;
	}

	public void loadAd() {
		setText("Ad");
		setVisibility(VISIBLE);
	}

	public void destroy() {
		setText("");
		setVisibility(GONE);
	}
}
