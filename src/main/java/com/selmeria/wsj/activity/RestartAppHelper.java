package com.selmeria.wsj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts MainActivity afresh and finishes, so that the app comes back and asks for ads again.
 */
public class RestartAppHelper extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

}
