/*
 * A dialog appears once the purchase succeeds and offers two choices: restart now, which finishes
 * the hosting activity and starts RestartAppHelper, or close the dialog and restart later.
 */
package com.selmeria.wsj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.selmeria.wsj.activity.RestartAppHelper;

public class DialogAdConfirmed extends SherlockDialogFragment  {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		builder.setTitle(R.string.paypal_purchase_title)
		.setMessage(R.string.paypal_purchase_success)
		.setPositiveButton(R.string.paypal_payment_restart, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {
				
			    // The activity is finished and the restart screen launched from the same activity
			    // reference inside the click handler.
			    Intent restart_app = new Intent(getActivity(), RestartAppHelper.class);
			    getActivity().finish();
			    getActivity().startActivity(restart_app);
			}
		})
		.setNegativeButton(getResources().getString(R.string.paypal_payment_restart_later), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				DialogAdConfirmed.this.dismiss();
			}
		});
		return builder.create();
	}

}
