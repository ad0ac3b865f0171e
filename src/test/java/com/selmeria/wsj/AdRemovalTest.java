package com.selmeria.wsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.paypal.android.MEP.PayPalActivity;
import com.selmeria.wsj.activity.MainActivity;
import com.selmeria.wsj.activity.RestartAppHelper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AdRemovalTest extends AppTest {

	private static boolean bannerShows(Activity activity) {
		return ((ViewGroup) activity.findViewById(R.id.banner)).getChildCount() > 0;
	}

	/** Remove ads, then the dialog's checkout button; gives the checkout intent. */
	private Intent checkout(final MainActivity activity) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_remove_ads);
		settle();
		final ViewGroup holder = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.paypal_button_holder);
		waitFor(() -> holder.getChildCount() > 0);
		holder.getChildAt(0).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void unpaidCheckoutKeepsTheBanner() throws Exception {
		MainActivity activity = launch();
		assertTrue(bannerShows(activity));

		Intent checkout = checkout(activity);
		Activity payPal = Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get();
		shadowOf(activity).receiveResult(checkout, shadowOf(payPal).getResultCode(), null);
		settle();

		assertFalse(LicenseFile.checkIfLicenseIsValid(activity));
		assertTrue(bannerShows(activity));
	}

	@Test
	public void paidCheckoutSavesTheLicenceAndTheRestartShowsNoBanner() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity).receiveResult(checkout(activity), Activity.RESULT_OK, null);
		settle();
		assertTrue(LicenseFile.checkIfLicenseIsValid(activity));

		AlertDialog confirmed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirmed.isShowing());
		confirmed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(RestartAppHelper.class.getName(), restart.getComponent().getClassName());

		Activity helper = Robolectric.buildActivity(RestartAppHelper.class, restart).setup().get();
		Intent main = shadowOf(helper).getNextStartedActivity();
		assertTrue(helper.isFinishing());
		assertFalse(bannerShows(Robolectric.buildActivity(MainActivity.class, main).setup().get()));
	}

	@Test
	public void licenceOfAnotherInstallDoesNotPass() throws Exception {
		MainActivity activity = launch();
		FileOutputStream out = activity.openFileOutput("license", Context.MODE_PRIVATE);
		out.write(CategoryManager.SHA1(activity.getPackageName() + ",another-device").getBytes("iso-8859-1"));
		out.close();
		assertFalse(LicenseFile.checkIfLicenseIsValid(activity));
	}
}
