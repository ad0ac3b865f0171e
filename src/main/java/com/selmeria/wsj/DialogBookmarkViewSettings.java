package com.selmeria.wsj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * Shown by the bookmarks action in the favorites category: clears all bookmarks or closes.
 */
public class DialogBookmarkViewSettings extends SherlockDialogFragment  {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		builder.setTitle(getResources().getString(R.string.bookmark_settings_dialog_title))
		.setPositiveButton(getResources().getString(R.string.bookmark_settings_dialog_clear), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				FavoriteItems.clearAllBookmarks(getActivity());
			}
		})
		.setNegativeButton(getResources().getString(R.string.bookmark_settings_dialog_close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				DialogBookmarkViewSettings.this.dismiss();
			}
		});
		return builder.create();
	}

}
