/*
 * Toggles a story's bookmark from its list row. It reads the link, favorite flag, category and
 * index from the view's tags, flips the flag on the view and in the shared Data.storyList, and
 * then writes to the content provider on a background task. Bookmarking from a normal category
 * while online also starts a DB-mode DownloadHtmlContent for the article. clearAllBookmarks sends
 * one update per story in Data.storyList and then calls MainActivity.changeView.
 */
package com.selmeria.wsj;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.selmeria.wsj.activity.MainActivity;

public class FavoriteItems {


   public static void favoriteStoryCall(final Context context, View view) {
	   
	  
	   
		final String story_link = (String) view.getTag(R.id.id_view_storylink);
		final String story_favorite = (String) view.getTag(R.id.id_view_favorite);
		final String story_category = (String) view.getTag(R.id.id_view_category);
		final String story_index = (String) view.getTag(R.id.id_view_index);
		
		
		// The download starts only when adding a bookmark, outside the favorites category, with a
		// connection. The post runs it on the calling thread's looper after this method returns.
		if(story_favorite.equals("false") && !Utils.isFavoriteCategory() && Utils.isDeviceOnline(context)) {

			Handler mHandler = new Handler();
			Runnable r = new Runnable() {
			    public void run() {
			    	
			    	new DownloadHtmlContent().startDownloading(context, null, story_link, story_category, DownloadHtmlContent.LOAD_INTO_DB);
			        
			    }

			};
			mHandler.post(r);

		}

		
		// Tags hold the strings true and false. Any other value changes neither the view nor the
		// list, but still reaches the provider update below.
		if(story_favorite.equals("true")) {
			
			view.findViewById(R.id.image_bookmark).setVisibility(View.GONE);
			view.setTag(R.id.id_view_favorite, "false");
			

			if(Utils.isFavoriteCategory()) {
				// In the favorites category the tag index points straight into Data.storyList, so
				// the story is removed and the adapter redraws; for example, index 2 drops the
				// third row.
				Data.storyList.get(Integer.parseInt(story_index)).put("favorite", "false");
				Data.storyList.remove(Integer.parseInt(story_index));			
				
				Data.storyAdapter.notifyDataSetChanged();
				
			} else {
				
				// Outside favorites the story is found by its link, and -1 (link not in the list)
				// leaves the list unchanged.
				int itemId = getItemIdBasedOnLink(story_link);
								
				if(itemId != -1) {
					Data.storyList.get(itemId).put("favorite", "false");
				}
			}
			
			
		} else if(story_favorite.equals("false")) {
			
			view.findViewById(R.id.image_bookmark).setVisibility(View.VISIBLE);
			view.setTag(R.id.id_view_favorite, "true");
			
			if(Utils.isFavoriteCategory()) {
				Data.storyList.get(Integer.parseInt(story_index)).put("favorite", "true");
			} else {
				
				int itemId = getItemIdBasedOnLink(story_link);
				
				if(itemId != -1) {
					Data.storyList.get(itemId).put("favorite", "true");
				}

			}

		}
		
		AsyncTask<String, Void, String> updateFavoriteStory = new AsyncTask<String, Void, String>() {
			
			protected String doInBackground(String... params) { 

				ContentValues values = new ContentValues();
				// The value written is story_favorite as read on entry, before the toggle above.
				// The link is passed as the selection string.
				values.put("favorite", story_favorite);
				values.put("id", story_category);
				Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/");
				context.getContentResolver().update(uri, values, story_link, null);

				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
			}
		};
		

		updateFavoriteStory.execute();          
		

	}

	/**
	 * This is a linear scan that returns the first index whose link equals the argument, or -1 if
	 * none does.
	 */
	public static int getItemIdBasedOnLink(String link) {

		for(int i=0;i<Data.storyList.size();i++) {
			if(Data.storyList.get(i).get("link").equals(link)) {
				return i;
			}
		}
		
		return -1;
		
	}
	
	public static void clearAllBookmarks(final Context context) {

		AsyncTask<String, Void, String> removeStories = new AsyncTask<String, Void, String>() {
			
			protected String doInBackground(String... params) { 

				// Sends one update per entry, setting favorite to true and using that story's own
				// category as id.
				for(int i=0; i<Data.storyList.size(); i++) {

					String story_category = Data.storyList.get(i).get("category");
					String story_link = Data.storyList.get(i).get("link");
					
					ContentValues values = new ContentValues();
					values.put("favorite", "true");
					values.put("id", story_category);
					Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/");
					context.getContentResolver().update(uri, values, story_link, null);	


				}


				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {				

				// This runs on the UI thread only after all the updates have been sent.
				MainActivity.changeView();
			}
		};
		

		removeStories.execute();
		
	}
	
}
