package com.selmeria.wsj;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selmeria.wsj.activity.MainActivity;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Static app state: the story list on screen and the adapters built from it.
 */
public class Data {

	public final static String KEY_TITLE = "title";
	public final static String KEY_DESCRIPTION = "description";
	public final static String KEY_LINK = "link";
	public final static String KEY_CONTENT = "content";
	public final static String KEY_DATE = "date";
	public final static String KEY_IMAGE = "image";
	public final static String KEY_FAVORITE = "favorite";
	public final static String KEY_CATEGORY = "category";
	public final static String KEY_INDEX = "story_index";
	
	/**
	 * Need list for category adapter
	 */
	public static ArrayList<TreeMap<String, String>> storyList;
	
	/**
	 * Adapter of the category menu
	 */
	public static MenuListAdapter menuAdapter;
	/**
	 * Adapter of the current story list
	 */
	public static StoryAdapter storyAdapter;
	
	/**
	 * Label of the local favorite category
	 */
	public static final String FAVORITE_CATEGORY_LABEL = "local:favorite";	

	/**
	 * Init start up all settings and menu adapter maps
	 * @param context
	 */
	public static void setupData(Context context){
		// Order matters. Category setup reads Prefs, and the adapter needs CategoryManager.data.
		// The context must be an Activity.
		Prefs.initSettings(context);
		CategoryManager.startCategorySetup(context);
		menuAdapter = new MenuListAdapter((Activity) context, CategoryManager.data);
		if (Utils.isFavoriteCategory())
			getAllFavoriteItems(context, false);
		else // Otherwise load the stories of the current category from the database and hide the loading animation
		{
			updateStoryList(context, false, true);
		}
		
	}

	/**
	 * Get all items with a favorite flag from all categories.
	 * @param context
	 * @param updateMainActivity MainActivity needs some UI updates
	 */
	public static void getAllFavoriteItems(Context context, boolean updateMainActivity) {
	    
        String category;
        Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/" + DatabaseConnector.GET_FAVORITES);
        storyList = new ArrayList<TreeMap<String, String>>();

        
        // One provider query per entry of categoryList, including each group's placeholder "id"
        // entry. The provider creates a missing table first.
        for (int i = 0; i <  CategoryManager.categoryList.size(); i++) {
            
            category = CategoryManager.categoryList.get(i).get(CategoryManager.KEY_CAT_ID);
            // The selection argument is the table name (the category ID), not a WHERE clause.
            Cursor cursor = context.getContentResolver().query(uri, null, category, null, null);
            
            if (cursor.moveToFirst()) {
                    do {
                    	TreeMap<String, String> map = new TreeMap<String, String>();
                    	// Column indexes follow DB_CREATE_TABLE: 0 _id, 1 link, 2 title, 3
                    	// description, 4 date, 5 image, 6 favorite, 7 content.
                    	map.put(KEY_LINK, cursor.getString(1));  // Link
                    	map.put(KEY_TITLE,   cursor.getString(2));  // Title
                    	map.put(KEY_DESCRIPTION,   cursor.getString(3));  // Desc
                    	map.put(KEY_DATE,  cursor.getString(4));  // Date
                    	map.put(KEY_IMAGE,  cursor.getString(5));  // Image
                        map.put(KEY_FAVORITE,  cursor.getString(6));  // favorite flag
                        map.put(KEY_CONTENT,  cursor.getString(7));  // content text
                        map.put(KEY_CATEGORY,  category);  // category flag
                        storyList.add(map);
                    } while (cursor.moveToNext());
            }
            cursor.close();
        }
    storyAdapter = new StoryAdapter((Activity) context, storyList, false);
    Utils.hideLoading((Activity) context);
    if(updateMainActivity)
    	MainActivity.setView();
	}
	
	/**
	 * Fill {@code storyList} and all other structures with items
	 * @param context
	 */
	public static void updateStoryList(Context context, boolean updateMainActivity, boolean hideLoadingOnFinish) {

		ArrayList<TreeMap<String, String>> tempStoryList;

		// The current index is read as a child index of the menu adapter. The resulting ID also
		// names the category's table.
		String category = menuAdapter.getChildItem(CategoryManager.getCurrentCategory()).get(CategoryManager.KEY_CAT_ID);

		tempStoryList =	getStoriesFromDb(context, category);

		if (hideLoadingOnFinish)
			Utils.hideLoading((Activity) context);

		
		// The previous list is replaced, not merged.
		storyList = tempStoryList;
			
		// A new adapter is created on every call and bound to the new list.
		storyAdapter = new StoryAdapter((Activity) context, storyList, false);
		
		if(updateMainActivity)
		{
			MainActivity.setView();
			MainActivity.downloadAllImages();
		}
	}
	
	/**
	 * Get a story list from the database.
	 * @param context
	 * @param category Category ID to fetch the correct data
	 * @return Story list fetched from the given category
	 */
	public static ArrayList<TreeMap<String, String>> getStoriesFromDb(
			Context context, String category) {
		
		ArrayList<TreeMap<String, String>> tempStoryList = new ArrayList<TreeMap<String, String>>();

		// Unlike the favorites query, content is left empty here.
		Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/" + DatabaseConnector.GET_STORIES);
		Cursor cursor = context.getContentResolver().query(uri, null, category, null, null);
		if (cursor.moveToFirst()) {
		        do {
		        	TreeMap<String, String> map = new TreeMap<String, String>();
		        	map.put(KEY_LINK, cursor.getString(1));  // Link
		        	map.put(KEY_TITLE,   cursor.getString(2));  // Title
		        	map.put(KEY_DESCRIPTION,   cursor.getString(3));  // Desc
		        	map.put(KEY_DATE,  cursor.getString(4));  // Date
		        	map.put(KEY_IMAGE,  cursor.getString(5));  // Image
		            map.put(KEY_FAVORITE, cursor.getString(6)); // favorite
		            map.put(KEY_CONTENT,  "");  // content text
		            map.put(KEY_CATEGORY,  category);  // category flag
		            tempStoryList.add(map);
		        } while (cursor.moveToNext());		        	
		}
		cursor.close();
		// Sorted before returning.
		Utils.SortStoryListByDate(tempStoryList, 0);
		return tempStoryList;
	}

}
