/*
 * Fetches one category's RSS or Atom feed off the UI thread, turns it into story maps with
 * ParseFeed and orders them with Utils.SortStoryListByDate. Each story is then inserted through
 * the content provider under the category's URI. When the task ends it either broadcasts a widget
 * refresh or signals MainActivity, chosen by the widget id, whether or not anything was stored.
 */
package com.selmeria.wsj;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.selmeria.wsj.activity.MainActivity;
import com.selmeria.wsj.widget.AppWidget;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadFeed extends AsyncTask<String, Integer, String> {

	private Context mContext;
	private String mCategoryLink, mCategoryId;
	private int mWidgetId;

	public DownloadFeed(Context context, String link, String id, int widgetId) {
		super();
		this.mContext = context;
		mCategoryLink = link;
		mCategoryId = id;
		mWidgetId = widgetId;

	}

	protected String doInBackground(String... params) {

		String xml = null;

		// A link that does not start with http, or an offline device, skips the download, but
		// onPostExecute still sends its notification.
		if(mCategoryLink.startsWith("http") && Utils.isDeviceOnline(mContext)) {


			try{
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(mCategoryLink);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				xml = EntityUtils.toString(httpEntity);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Any caught exception leaves xml null, so a failed request inserts nothing.
			if(xml != null) {
				ParseFeed parseFeed = new ParseFeed();
				ArrayList<TreeMap<String, String>> story = parseFeed.getStoryList(xml, mCategoryLink);
				Utils.SortStoryListByDate(story, 1);

				for (TreeMap<String, String> m : story) {

					ContentValues values = new ContentValues();
					values.put("link", m.get("link"));
					values.put("title", m.get("title"));
					values.put("description", m.get("description"));
					values.put("date", m.get("date"));
					values.put("image", m.get("image"));
					values.put("favorite", m.get("favorite"));
					values.put("content", m.get("content"));
					// The category id is appended as a path segment, so category 7 gives
					// CONTENT_URI + "/7".
					Uri uri = Uri.parse(DatabaseConnector.CONTENT_URI + "/"
							+ mCategoryId);
					mContext.getContentResolver().insert(uri, values);

				}


			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) { 

		// A positive id sends the UPDATE_WIDGET broadcast carrying that id. Zero or a negative id
		// sends message 0 to MainActivity's static handler instead.
		if(mWidgetId > 0) {
			Intent intent = new Intent();
			intent.putExtra("widget_id", mWidgetId);
			intent.setAction(AppWidget.UPDATE_WIDGET);
			mContext.sendBroadcast(intent);
		}
		else {
			
			MainActivity.downloadFeedHandler.sendEmptyMessage(0);
			
		}

	}

}
