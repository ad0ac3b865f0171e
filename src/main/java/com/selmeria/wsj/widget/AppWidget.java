/*
 * Drives a home-screen story widget through broadcasts and two services. The provider reads
 * widget_id, widget_current and widget_current_direction from each broadcast. SETTINGS_UPDATE
 * saves the chosen category into AppWidgetPrefs, draws an empty widget and starts UpdateDbService;
 * REFRESH starts that service alone; NEXT, PREV and UPDATE_WIDGET start UpdateWidgetService.
 * UpdateWidgetService reads the saved setup and the stored stories, picks the story at the wrapped
 * position, optionally loads its thumbnail and redraws through buildUpdate. The buttons that
 * buildUpdate wires broadcast back here with the shown position and a step, which closes the loop.
 */
package com.selmeria.wsj.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.selmeria.wsj.CategoryManager;
import com.selmeria.wsj.Data;
import com.selmeria.wsj.DownloadFeed;
import com.selmeria.wsj.FormatDate;
import com.selmeria.wsj.R;
import com.selmeria.wsj.Utils;
import com.selmeria.wsj.activity.MainActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppWidget extends AppWidgetProvider {

	/**
	 * These action strings are shared by the buttons built in buildUpdate, the configuration
	 * activity and the story launch intent; READ_STORY is set on the MainActivity intent rather
	 * than broadcast.
	 */
	public final static String REFRESH        = "com.selmeria.wsj.widget.REFRESH";
	public final static String NEXT           = "com.selmeria.wsj.widget.NEXT";
	public final static String PREV           = "com.selmeria.wsj.widget.PREV";
	public final static String SETTINGS_UPDATE= "com.selmeria.wsj.widget.SETTINGS_UPDATE";
	public final static String UPDATE_WIDGET  = "com.selmeria.wsj.widget.UPDATE_WIDGET";
	public final static String READ_STORY     = "com.selmeria.wsj.widget.readstory";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Call the parent object to do the work.
		super.onReceive(context, intent);

		// super.onReceive dispatches the framework's widget broadcasts, such as the one that leads
		// to onUpdate. getInt yields 0 for a missing key, so any broadcast without a widget_id
		// extra is dropped by the widgetId > 0 check below.
		if (intent.getExtras() != null) {

			String strAction = intent.getAction(); 
			int dir = intent.getExtras().getInt("widget_current_direction");
			int widgetId = intent.getExtras().getInt("widget_id");
			int current = intent.getExtras().getInt("widget_current");

			if (widgetId > 0) {

				if (strAction.equals(SETTINGS_UPDATE)) {

					String widget_category_id = intent.getExtras().getString("widget_category_id");

					// Resolve title and link from the known categories
					TreeMap<String, String> category = findCategory(context, widget_category_id);
					// An id with no matching category leaves the widget and its preferences
					// untouched.
					if (category != null) {

						String widget_title = category.get("title");
						String widget_link = category.get("link");

						// Create new preferences
						AppWidgetPrefs.setupNewWidget(context, widgetId, widget_link, widget_title, widget_category_id);

						// The first draw has no story yet: empty strings blank the text and date,
						// a null bitmap hides the thumbnail, and position 0 is what the buttons
						// carry.
						RemoteViews remoteViews = buildUpdate(context, widgetId, widget_title, null, widget_category_id, "", "", "", "", 0);

						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

						appWidgetManager.updateAppWidget(widgetId, remoteViews); 

						// Saving preferences comes first, because UpdateDbService reads the link
						// and category back from AppWidgetPrefs.
						updateWidgetDb(context, widgetId);
					}

				} else if (strAction.equals(REFRESH)) {
					
					// Refresh only reloads the feed; the step it carries is not used on this path.
					updateWidgetDb(context, widgetId);
					
				} else if (strAction.equals(UPDATE_WIDGET) || strAction.equals(NEXT) || strAction.equals(PREV)) {
					
					// For NEXT and PREV the position and a step of 1 or -1 come from the button
					// intent; UpdateWidgetService applies the step and wraps the result.
					updateWidget(context, widgetId, current, dir);
					
				}
			}
		}

	}


	/**
	 * Makes sure CategoryManager data is set up, then searches the child groups, the second entry
	 * of CategoryManager.data. It returns the first item whose id matches, or null when nothing
	 * matches or the id is null.
	 */
	private static TreeMap<String, String> findCategory(Context context, String categoryId) {
		if (categoryId == null) {
			return null;
		}
		CategoryManager.startCategorySetup(context);
		ArrayList<ArrayList<TreeMap<String, String>>> child = CategoryManager.data.get(1);
		for (ArrayList<TreeMap<String, String>> group : child) {
			for (TreeMap<String, String> item : group) {
				if (categoryId.equals(item.get("id"))) {
					return item;
				}
			}
		}
		return null;
	}


	/**
	 * Only the widget id is passed; the service reads the feed link and category from the widget's
	 * saved setup.
	 */
	private void updateWidgetDb(Context context, int widgetId) {
		Intent serviceIntent = new Intent(context, UpdateDbService.class);
		serviceIntent.putExtra("widget_id", widgetId);
		context.startService(serviceIntent);
	}
	
	
	/**
	 * The extras use the same keys the broadcasts carry, so the service treats a start from
	 * onUpdate and a button press alike.
	 */
	private void updateWidget(Context context, int widgetId, int current, int dir) {
		Intent serviceIntent = new Intent(context, UpdateWidgetService.class); 
		serviceIntent.putExtra("widget_id", widgetId);
		serviceIntent.putExtra("widget_current", current);
		serviceIntent.putExtra("widget_current_direction", dir); 
		context.startService(serviceIntent);
	}
	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this provider.
		for (int i = 0; i < N; i++) {
			
			// Get the preferences for each widget
			String onCreateSetup = AppWidgetPrefs.getWidgetSetup(context, appWidgetIds[i]);
			// An empty setup string marks a widget that is not configured yet; it is skipped until
			// the configuration activity sends SETTINGS_UPDATE. Configured widgets are redrawn at
			// position 0 with step 0, which is the first stored story.
			if (onCreateSetup.length() != 0) {

				// Update existing widget
				updateWidget(context, appWidgetIds[i], 0, 0);


			}

		}

	}


	/**
	 * Builds the full widget view and all four click targets. widgetTitle and storyDate must be
	 * non-null because they are upper-cased and compared, and current is the position the next,
	 * previous and refresh buttons send back.
	 */
	private static RemoteViews buildUpdate(Context context, int appWidgetId, String widgetTitle, Bitmap bitmap, String category_id, String storyLink, String storyTitle, String storyDescription, 
			String storyDate, int current) {

		// Construct the RemoteViews object from the package and the widget layout.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget);

		// Update widget title
		remoteViews.setTextViewText(R.id.widget_title, widgetTitle.toUpperCase(Locale.getDefault()));

		// Update story title
		remoteViews.setTextViewText(R.id.title, storyTitle);

		// Update story description
		remoteViews.setTextViewText(R.id.description, storyDescription);

		// Set date
		if (storyDate.equals("")) {
			
			remoteViews.setTextViewText(R.id.date, "");
			
		} else {
			
			// A non-empty date is handed to FormatDate as an epoch string.
			remoteViews.setTextViewText(R.id.date, FormatDate.convertEpochToReadableString(storyDate));
			
		}

		if (bitmap != null) {
			
			// Show thumbnail
			remoteViews.setViewVisibility(R.id.image_wrapper, View.VISIBLE);

			// Update image thumbnail
			remoteViews.setBitmap(R.id.imageThumb, "setImageBitmap", bitmap);

		} else {

			// Hide thumbnail
			remoteViews.setViewVisibility(R.id.image_wrapper, View.GONE);

		}

		// Add listeners - stories
		Intent storyIntent = new Intent(context, MainActivity.class);
		storyIntent.putExtra("link", storyLink); 
		storyIntent.putExtra("category", category_id);
		storyIntent.setAction(READ_STORY);
        storyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Using the widget id as request code keeps the pending intents of different widgets
		// apart. FLAG_UPDATE_CURRENT replaces the extras of an existing one, so a tap sends the
		// latest link and position.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, storyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.main_widget, pendingIntent);

		// Add listeners - next button
		Intent next = new Intent();
		next.putExtra("widget_id", appWidgetId); 
		next.putExtra("widget_current", current);
		// With current 2, tapping next asks the service for position 3.
		next.putExtra("widget_current_direction", 1);
		next.setAction(NEXT);
		// Next, previous and refresh share the request code but differ in action, so each still
		// gets its own pending intent.
		pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, next, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.next, pendingIntent);

		// Add listeners - previous button
		Intent prev = new Intent();
		prev.putExtra("widget_id", appWidgetId); 
		prev.putExtra("widget_current", current); 
		// A step of -1 makes the service go back, wrapping from 0 to the last story.
		prev.putExtra("widget_current_direction", -1);
		prev.setAction(PREV);
		pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, prev, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.prev, pendingIntent);

		// Add listeners - refresh button
		Intent refresh = new Intent();
		refresh.putExtra("widget_id", appWidgetId); 
		refresh.putExtra("widget_current", current); 
		refresh.putExtra("widget_current_direction", 0);
		refresh.setAction(REFRESH);
		pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refresh, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.refresh, pendingIntent);

		return remoteViews;

	}


	/**
	 * Reloads a widget's feed: it reads widget_link and widget_category_id from the saved setup
	 * and passes them, with the widget id, to DownloadFeed.
	 */
	public static class UpdateDbService extends Service {

		@Override
		public void onStart(Intent intent, int startId) {
			if (intent != null && intent.getExtras() != null) {
				int widgetId = intent.getExtras().getInt("widget_id");
				if (widgetId > 0) {
					String onCreateSetup = AppWidgetPrefs.getWidgetSetup(this, widgetId);
					String widget_link = "";
					String widget_category_id = "";
					try {
						JSONObject j = new JSONObject(onCreateSetup);
						widget_link = j.getString("widget_link");
						widget_category_id = j.getString("widget_category_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// If the setup is not valid JSON, the link and category stay empty and
					// DownloadFeed is still started with them.
					new DownloadFeed(this, widget_link, widget_category_id, widgetId).execute();
				}
			}
			return;
		}


		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

	}


	/**
	 * Redraws one widget per start request on a background HandlerThread, so requests are handled
	 * one at a time in arrival order. Each request stops the service with its own start id once
	 * the widget is drawn or nothing can be shown.
	 */
	public static class UpdateWidgetService extends Service {

		private Looper mServiceLooper;
		private ServiceHandler mServiceHandler;

		private Context mContext;


		@Override
		public void onCreate() {

			HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();

			mContext = this;

			// Get the HandlerThread's Looper and use it for our Handler
			mServiceLooper = thread.getLooper();
			// The handler is bound to the worker thread's looper, so handleMessage and the story
			// loading in it run off the main thread.
			mServiceHandler = new ServiceHandler(mServiceLooper);

		}


		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			if (intent != null && intent.getExtras() != null) {

				// The widget id, position and step travel in this start's own message, so a later
				// start cannot overwrite them before this one is handled.
				Message msg = mServiceHandler.obtainMessage();
				msg.arg1 = startId;
				msg.setData(intent.getExtras());
				mServiceHandler.sendMessage(msg);

				return START_STICKY;
			} else {
				// A start without extras queues no message, so nothing calls stopSelf for its
				// start id.
				return Service.START_STICKY_COMPATIBILITY;
			}
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onDestroy() {
			// Quitting the looper ends the HandlerThread started in onCreate.
			mServiceLooper.quit();
		}


		private final class ServiceHandler extends Handler {

			public ServiceHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {

				// The message is recycled once this returns, so the image listener below reads
				// these copies.
				final int widgetId = msg.getData().getInt("widget_id");
				// stopSelf(int) only stops the service when this id is the most recent start, so
				// later queued requests keep it running.
				final int startId = msg.arg1;

				String onCreateSetup = AppWidgetPrefs.getWidgetSetup(getApplicationContext(), widgetId);
				// An empty setup means the widget was never configured, so only this service start
				// is released.
				if (onCreateSetup.length() == 0) {

					// Stop the service using the startId
					stopSelf(msg.arg1);

				} else {

					String widgetTitle = "";
					String widget_category_id = "";

					try {
						JSONObject j = new JSONObject(onCreateSetup);
						widgetTitle = j.getString("widget_title");
						widget_category_id = j.getString("widget_category_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Get the stories from database
					ArrayList<TreeMap<String, String>> dbData = Data.getStoriesFromDb(getApplicationContext(), widget_category_id);

					// With no stored stories for the category there is nothing to draw, and the
					// widget keeps its current content.
					if (dbData.size() == 0) {

						// Stop the service using the startId
						stopSelf(msg.arg1);

					} else {

						// Get the list size
						int max = dbData.size();

						// Get next / previous item depending on user preference
						int newCurrent = msg.getData().getInt("widget_current") + msg.getData().getInt("widget_current_direction");

						// The position wraps at both ends: with 5 stories, 4 plus 1 gives 5 and
						// becomes 0, and 0 minus 1 gives -1 and becomes 4.
						if (newCurrent >= max) {
							// End of list
							newCurrent = 0;
						} else if (newCurrent < 0) {
							// Start of list
							newCurrent = max - 1;
						} 

						// These final copies let the image listener below use the chosen position
						// and story fields after handleMessage has returned.
						final int verifiedCurrent = newCurrent;

						final String story_title = dbData.get(verifiedCurrent).get("title");
						final String story_description = dbData.get(verifiedCurrent).get("description");
						final String story_date = dbData.get(verifiedCurrent).get("date");
						final String story_link = dbData.get(verifiedCurrent).get("link");
						final String story_category = dbData.get(verifiedCurrent).get("category");
						String story_image_link = dbData.get(verifiedCurrent).get("image");
						final String widget_title = widgetTitle;

						// A row with no image link falls back to a URL taken from the story page,
						// which may itself be null or empty.
						if (story_image_link.length() == 0) {
							// Last resort - pick a best effort thumbnail
							story_image_link = Utils.getImageUrlFromPage(story_link);
						}

						// Without any image, the widget is drawn at once without a thumbnail and
						// the request is finished here.
						if (story_image_link == null || story_image_link.length() == 0) {

							// Update widget information
							RemoteViews remoteViews = buildUpdate(
									getApplicationContext(),
									widgetId,
									widget_title,
									null,
									story_category,
									story_link,
									story_title,
									story_description,
									story_date,
									verifiedCurrent);

							AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

							appWidgetManager.updateAppWidget(widgetId, remoteViews);

							// Stop the service using the startId
							stopSelf(msg.arg1);

						} else {

							// The loader must be set up before ImageLoader.getInstance is used.
							Utils.initImageLoader(mContext);

							// The widget is redrawn and the service stopped in onLoadingComplete.
							// On failure or cancel it is drawn there without the thumbnail.
							ImageLoader.getInstance().loadImage(story_image_link, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									// Nothing to do here
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									// A null bitmap makes buildUpdate hide the thumbnail, so a
									// failed load still shows the story.
									onLoadingComplete(imageUri, view, null);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

									// Update widget information
									RemoteViews remoteViews = buildUpdate(
											getApplicationContext(),
											widgetId,
											widget_title,
											loadedImage,
											story_category,
											story_link,
											story_title,
											story_description,
											story_date,
											verifiedCurrent);

									AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

									appWidgetManager.updateAppWidget(widgetId, remoteViews);

									// Stop the service using the startId
									stopSelf(startId);

								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									onLoadingComplete(imageUri, view, null);
								}
							});

						}

					}
				}
			}
		}

	}

}
