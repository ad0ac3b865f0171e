/*
 * Caches the view mode, the preferred gallery or list view and the master text size in static
 * fields. initSettings loads them from the settings SharedPreferences and the setters write them
 * back. initSettings must run before setMasterTextSize, which relies on the prefs it stores.
 */
package com.selmeria.wsj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

public class Prefs {

	private static String PREFS = "settings";
	private static SharedPreferences prefs;
	
	private static final String KEY_MAIN_VIEW = "mainView";
	private static final String KEY_MASTER_TEXT_SIZE = "masterTextSize";
	private static final String KEY_USER_PREFFERED_VIEW= "user_preffered_view";
	
	private static int mainView;
	private static int masterTextSize;
	private static int preffered_view;
	
	public static final int GALLERY_VIEW = 0,
					  		LIST_VIEW = 1,
					  		WEB_VIEW = 2;

	private static SharedPreferences.Editor editor;
	
	
	public static void initSettings(Context context) {

		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		// Reading from SharedPreferences
		mainView = prefs.getInt(KEY_MAIN_VIEW, GALLERY_VIEW);
		// Missing keys fall back to GALLERY_VIEW and Config.TEXT_DEFAULT_SIZE.
		masterTextSize = prefs.getInt(KEY_MASTER_TEXT_SIZE, Config.TEXT_DEFAULT_SIZE);
		preffered_view = prefs.getInt(KEY_USER_PREFFERED_VIEW, GALLERY_VIEW);
		
		setDeveloperMode();
	}


	public static void setMainView(Context context, int x) {

		mainView = x;

		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		editor = prefs.edit();
		
		// Only gallery or list choices update the preferred view, so choosing WEB_VIEW keeps the
		// last of those two.
		if(mainView == GALLERY_VIEW || mainView == LIST_VIEW) {
			editor.putInt(KEY_USER_PREFFERED_VIEW, mainView);
			preffered_view = mainView;
		}
		
		editor.putInt(KEY_MAIN_VIEW, mainView);
		editor.commit();

	}
	
	public static int getMainView() {
		return mainView;
	}
	public static int getPreferedView() {
		
		return preffered_view;
	}
	
	@SuppressLint("NewApi")
	private static void setDeveloperMode() {
		

		// Only in developer mode on API levels above 10, StrictMode logs disk and network use on
		// this thread. It also kills the process on leaked SQLite or closable objects.
		if (Config.DEVELOPER_MODE
				&& Build.VERSION.SDK_INT > 10) {

			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());

			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
					.penaltyLog().penaltyDeath().build());
			
		}
	}
	
	public static void setMasterTextSize(int x) {

		masterTextSize = x;
		editor = prefs.edit();
		editor.putInt(KEY_MASTER_TEXT_SIZE, masterTextSize);
		editor.commit();
		
		
	}
	
	public static int getMasterTextSize() {

		return masterTextSize;
	}
}
