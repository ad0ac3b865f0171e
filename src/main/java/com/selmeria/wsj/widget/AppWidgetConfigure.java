/*
 * Lets the user pick a news category for a newly placed widget. It builds three parallel lists of
 * title, link and category id from CategoryManager, shows the titles in a spinner and remembers
 * the selected position. The done button returns RESULT_OK and broadcasts SETTINGS_UPDATE with
 * that position's values, which AppWidget uses to save the setup and draw the widget.
 */
package com.selmeria.wsj.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.selmeria.wsj.CategoryManager;
import com.selmeria.wsj.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class AppWidgetConfigure extends Activity {

	// Selected category id
	private ArrayList<String> mCategoryId;
	private ArrayList<String> mLinkArray;
	private ArrayList<String> mTitleArray;
	/**
	 * This is the position in all three lists; it stays 0, the first category, until the spinner
	 * reports a selection.
	 */
	private int mSelectedCategory = 0;
	private int mAppWidgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set view
		setContentView(R.layout.appwidget_configure);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras(); 
		// Find the widget id from the intent. 
		if (extras != null) { 
			// Without this extra, or without any extras, the id is 0, which AppWidget ignores
			// because it acts only on ids above 0.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID); 
		} 

		Button b = (Button) findViewById(R.id.button_done);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Create result intent
				Intent doneIntent = new Intent();

				// Add info for Widget
				doneIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				doneIntent.putExtra("widget_id", mAppWidgetId);
				// One index serves all three lists because setupSpinner adds to them in lockstep.
				doneIntent.putExtra("widget_title", mTitleArray.get(mSelectedCategory));
				doneIntent.putExtra("widget_link", mLinkArray.get(mSelectedCategory));
				doneIntent.putExtra("widget_category_id", mCategoryId.get(mSelectedCategory));
				// AppWidget reads widget_id and widget_category_id from this broadcast and looks
				// the title and link up again itself.
				doneIntent.setAction(AppWidget.SETTINGS_UPDATE);

				// Set the result
				setResult(RESULT_OK, doneIntent);

				// Send broadcast
				sendBroadcast(doneIntent);

				// Finish the activity
				finish();
			}
		});

		setupSpinner();

	}


	// Setup the category spinner
	private void setupSpinner() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner);

		// initiate to be sure
		mTitleArray = new ArrayList<String>();
		mLinkArray = new ArrayList<String>();
		mCategoryId = new ArrayList<String>();

		// Setup category data
		CategoryManager.startCategorySetup(this);
		ArrayList<TreeMap<String, String>> parent = CategoryManager.data.get(0).get(0);
		ArrayList<ArrayList<TreeMap<String, String>>> child  = CategoryManager.data.get(1);

		// Fill arrays - skip the first group and "SOCIAL MEDIA", starting at 1
		int size_parent = parent.size();
        // Parent i and child list i belong together; starting at 1 leaves out the first group.
        for (int i = 1; i < size_parent; i++) {
        
        	// Groups named like KEY_GROUP_SOCIAL_MEDIA, ignoring case, are left out of the
        	// choices.
        	if (!(parent.get(i).get("group").equalsIgnoreCase(CategoryManager.KEY_GROUP_SOCIAL_MEDIA))) {
    			// Iterate the children
    			int size = child.get(i).size(); 
				for (int j = 0; j < size; j++) {
					mTitleArray.add( child.get(i).get(j).get("title"));
					mLinkArray.add( child.get(i).get(j).get("link"));
					mCategoryId.add( child.get(i).get(j).get("id"));
				}
				
        	}
        }
		
		// The adapter shows mTitleArray, so a spinner position is also an index into the link and
		// id lists.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, mTitleArray);
		spinner.setAdapter(adapter);


		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					AdapterView<?> parent, View view, int pos, long id) {

				// Remember the selected category
				mSelectedCategory = pos;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}


}
