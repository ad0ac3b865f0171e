/*
 * A dialog lets the user choose the gallery or list view and a text size on a 0 to 100 bar. The
 * bar starts at the position matching the stored size; touching it records its progress in a
 * field. Done saves the size only if the bar was touched, saves the view mode and calls
 * MainActivity.changeView; Reset stores the default size and the gallery view.
 */
package com.selmeria.wsj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.selmeria.wsj.activity.MainActivity;

public class DialogStoryViewSettings extends SherlockDialogFragment  {
	/**
	 * -1 means the bar was never touched, and updateTextSize then leaves the stored size
	 * unchanged.
	 */
	int progress = -1;
	/**
	 * Read once when the fragment is constructed.
	 */
	int masterTextSize = Prefs.getMasterTextSize();
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.dialog_text_size, null);
        
        final RadioButton radio_gallery = (RadioButton) dialog_view.findViewById(R.id.radio_gallery);
        final RadioButton radio_list = (RadioButton) dialog_view.findViewById(R.id.radio_list);
        
        final ProgressBar seekBar = (ProgressBar) dialog_view.findViewById(R.id.seekBar);
        
        seekBar.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// The progress is read at each touch event; returning false lets the bar handle
				// the touch itself.
				progress = seekBar.getProgress();
				return false;
			}
        });
        
        
        
        // Preselect the current view mode
        if(Prefs.getMainView() == Prefs.GALLERY_VIEW)
        {
        	radio_gallery.setChecked(true);
        	radio_list.setChecked(false);
        }
        else if(Prefs.getMainView() == Prefs.LIST_VIEW){
        	radio_gallery.setChecked(false);
        	radio_list.setChecked(true);
        }
        
        // For example a stored size of 12 gives (12 - 4) * 100 / 22 = 36.
        seekBar.setProgress(updateSeekBarProgress(masterTextSize));
        
        builder.setView(dialog_view)
		.setTitle(getResources().getString(R.string.story_settings_dialog_title))
        .setInverseBackgroundForced(true)
        .setPositiveButton(getResources().getString(R.string.story_settings_dialog_button_done), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				updateTextSize(progress);
				
				// If the gallery button is not checked, the list view is saved.
				if(radio_gallery.isChecked())
					Prefs.setMainView(getActivity().getApplicationContext(), Prefs.GALLERY_VIEW);
				else
					Prefs.setMainView(getActivity().getApplicationContext(), Prefs.LIST_VIEW);
				
				MainActivity.changeView();
			}
		})
		.setNegativeButton(getResources().getString(R.string.story_settings_dialog_button_reset), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Reset restores the default size and the gallery view.
				Prefs.setMasterTextSize(Config.TEXT_DEFAULT_SIZE);
				Prefs.setMainView(getActivity().getApplicationContext(), Prefs.GALLERY_VIEW);
				MainActivity.changeView();
			}
		});
		return builder.create();
	}
	
	private void updateTextSize(int progress){
		
		// seek bar size 0 to 100
		if(progress > -1)
		{
			// Maps 0 to 100 linearly onto 4 to 26 with integer division: 0 gives 4, 50 gives 50 *
			// 22 / 100 + 4 = 15, and 100 gives 26.
			int textsize = (progress  * (Config.TEXT_MAX_SIZE - Config.TEXT_MIN_SIZE) / 100) + Config.TEXT_MIN_SIZE;
			Prefs.setMasterTextSize(textsize);
		}
	}
	
	private int updateSeekBarProgress(int size){
		int progress = (size - Config.TEXT_MIN_SIZE) * 100 / (Config.TEXT_MAX_SIZE - Config.TEXT_MIN_SIZE);
		return progress;
	}

}
