/*
 * Builds the ad settings dialog from the dialog_ad_settings layout with a single close button,
 * then passes both the inflated view and the created dialog to AdSettingsPayPal, which receives
 * the layout for its PayPal actions.
 */
package com.selmeria.wsj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.selmeria.wsj.paypal.AdSettingsPayPal;

public class DialogAdSettings extends SherlockDialogFragment  {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
    
		LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.dialog_ad_settings, null);
       

        builder.setView(dialog_view)
        .setTitle(getResources().getString(R.string.ad_settigs_dialog_title))
        .setInverseBackgroundForced(true)
        .setNegativeButton(getResources().getString(R.string.ad_settings_dialog_close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			   DialogAdSettings.this.dismiss();
			}
		});
        
        // The dialog is created before AdSettingsPayPal is built so that the helper receives the
        // same Dialog instance that is returned and shown.
        Dialog dialog = builder.create();
        
        // Pay pal layout actions
        new AdSettingsPayPal(getSherlockActivity(), dialog_view, dialog);
        
		return dialog;

	}



}
