/*
 * Static helpers and shared state for the app's screens: progress and action bar toggling, loading
 * stories into the HTML5WebView, button handlers, connectivity checks, finding a page's image and
 * setting up the image loader. Public static fields such as showFavoriteOnly, reloadAdapter,
 * isDownloading and the screen metrics are written here or by StoryAdapter and read across
 * screens. initImageLoader has to run before any row thumbnail is displayed, and it also fills the
 * screen metrics that the gallery layout and the image memory cache depend on. Story loading
 * branches on the main-view preference, the favorites category and connectivity.
 */
package com.selmeria.wsj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.selmeria.wsj.activity.MainActivity;
import com.selmeria.wsj.activity.StoryView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Utils {
	
	public static final String USER_AGENT_MOBILE = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
	/**
	 * Sent as the user agent when a favorite story is shown offline from the WebView cache.
	 */
	public static final String USER_AGENT_DESKTOP = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1309.0 Safari/537.17";
	
	public static boolean isDownloading = false; 
	public static float screenDensity;
	public static int screenHeight,screenWidth;
	public static ActionBar actionBar;
	/**
	 * Set by the StoryAdapter constructor to say whether the newly chosen list should be shown;
	 * hitBookmarkButton reads it and then resets it to false.
	 */
	public static boolean reloadAdapter = false;
	/**
	 * Favorites-only filter for the main list; flipped by hitBookmarkButton and switched off again
	 * by StoryAdapter when no favorites exist or the list is rebuilt without filtering.
	 */
	public static boolean showFavoriteOnly = false;
	public static MenuItem menu_refreshButton;
	/**
	 * Sorts the given list in place by comparing the date strings lexically, giving ascending
	 * order; order 0 reverses it to descending, any other value keeps it ascending. The same list
	 * object is returned.
	 */
	public static ArrayList<TreeMap<String, String>> SortStoryListByDate (ArrayList<TreeMap<String, String>> story_list, int order){
		Collections.sort( story_list, new Comparator<TreeMap<String, String>>() {
		    public int compare(TreeMap<String, String> o1, TreeMap<String, String> o2) {
		        return o1.get("date").compareTo(o2.get("date"));
		    }
		});
		if(order==0)
			Collections.reverse(story_list);
		return story_list;
	}
	
    public static void showLoading(Activity activity){   
    	if(activity!=null)
    	{
	    	try {
	    		// The flag is set before the cast, so it still changes when the activity is not a
	    		// SherlockFragmentActivity and the exception is caught.
	    		isDownloading = true;
	    		((SherlockFragmentActivity) activity).setSupportProgressBarIndeterminateVisibility(true);
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();	    		
	    	}
    	}
    }
    public static void hideLoading(Activity activity)
    {
    	if(activity!=null)
    	{
	    	try {
	    		isDownloading = false;
	    		((SherlockFragmentActivity) activity).setSupportProgressBarIndeterminateVisibility(false);
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();	    		
	    	}
    	}
    }
	
	public static void showActionBar(Activity activity){
		if(activity!=null)
		{
			try {
                actionBar = ((SherlockFragmentActivity) activity).getSupportActionBar();
				actionBar.show();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			// In the full web view screen, showing the bar also re-enables pager swiping and
			// requests an ad; hideActionBar turns both off.
			if (Utils.isFullWebFragment())
			{
				CustomViewPager.isSwipingEnabled = true;
				MoPub.requestAd(activity);
			}
		}
	}
	
	public static void hideActionBar(Activity activity){
		if(activity!=null)
		{
			try {
                actionBar = ((SherlockFragmentActivity) activity).getSupportActionBar();
				actionBar.hide();

			}
			catch(Exception e){
				e.printStackTrace();
			}

			if (Utils.isFullWebFragment()){
				CustomViewPager.isSwipingEnabled = false;
				MoPub.removeAd();
			}
 
		}
	}
	   public static boolean isActionBarVisible(Activity activity) {
	        // With no activity the bar is reported as visible.
	        if(activity == null) 
	        	return true;
	        else
	        	return ((SherlockFragmentActivity)activity).getSupportActionBar().isShowing();
	    }
	/**
	 * In web-view mode the current category's own link is loaded and story_index is unused. For
	 * the favorites category while offline, the stored content of Data.storyList at story_index is
	 * shown from cache only, with its link as base URL so relative resources resolve. Otherwise
	 * the adapter's URL for story_index is fetched as cleaned HTML when Config.USE_CLEAN_HTML is
	 * set, or loaded directly.
	 */
	public static void loadWebUrl(Context context, HTML5WebView web_fragment_content, int story_index){
		if(web_fragment_content!=null)
		{
    	if (Prefs.getMainView() == Prefs.WEB_VIEW){
    		Utils.webViewLoadUrl(web_fragment_content, MenuListAdapter.getChildItem(CategoryManager.getCurrentCategory()).get("link"));
    	}

    	else if (Utils.isFavoriteCategory() && !Utils.isDeviceOnline(context))
    	{
            web_fragment_content.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            web_fragment_content.getSettings().setUserAgentString(Utils.USER_AGENT_DESKTOP);
            web_fragment_content.setWebViewClient(new WebViewClient() { 
            	@Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                { 
                    return false; // let the WebView load the url itself
               }
            });
            Utils.webViewLoadData(web_fragment_content, Data.storyList.get(story_index).get("content"), Data.storyList.get(story_index).get("link"));   
	    }

    	else
        {
            if(Config.USE_CLEAN_HTML){
                DownloadHtmlContent downloadHTML = new DownloadHtmlContent();
                downloadHTML.startDownloading(context,web_fragment_content,Data.storyAdapter.getUrl(story_index),null,DownloadHtmlContent.LOAD_INTO_WEBVIEW);
            }
    		else
    			Utils.webViewLoadUrl(web_fragment_content, Data.storyAdapter.getUrl(story_index));
        }
		}
	}
		
	/**
	 * Same branches as the index form, except that the offline favorites case loads the given URL
	 * from the cache instead of stored content.
	 */
	public static void loadWebUrl(Context context, HTML5WebView web_fragment_content, String url){
		if(web_fragment_content!=null)
		{
    	if (Prefs.getMainView() == Prefs.WEB_VIEW){
    		Utils.webViewLoadUrl(web_fragment_content, url);
    	}

    	else if (Utils.isFavoriteCategory() && !Utils.isDeviceOnline(context))
    	{
            web_fragment_content.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            web_fragment_content.getSettings().setUserAgentString(Utils.USER_AGENT_DESKTOP);
            web_fragment_content.setWebViewClient(new WebViewClient() { 
            	@Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                { 
                    return false; // let the WebView load the url itself
               }
            });
            Utils.webViewLoadUrl(web_fragment_content, url);
	    }

    	else
        {
            if(Config.USE_CLEAN_HTML){
                DownloadHtmlContent downloadHTML = new DownloadHtmlContent();
                downloadHTML.startDownloading(context,web_fragment_content,url,null,DownloadHtmlContent.LOAD_INTO_WEBVIEW);
            }
    		else
    			Utils.webViewLoadUrl(web_fragment_content, url);
        }
		}
	}
	
	public static void webViewLoadData (HTML5WebView web_fragment_content, String story_content, String story_link)
	{
		if(web_fragment_content!=null)
		{
			// Inline content is laid out at the view's own width, while webViewLoadUrl uses a wide
			// viewport zoomed out to fit; each sets both flags, so switching between them never
			// inherits the other's layout.
			web_fragment_content.getSettings().setUseWideViewPort(false);
			web_fragment_content.getSettings().setLoadWithOverviewMode(false);	
			web_fragment_content.loadDataWithBaseURL(story_link, story_content, "text/html", "UTF-8", null);
		}
	}
	public static void webViewLoadUrl (HTML5WebView web_fragment_content, String url)
	{
		if(web_fragment_content!=null)
		{
			web_fragment_content.getSettings().setUseWideViewPort(true);
			web_fragment_content.getSettings().setLoadWithOverviewMode(true);		
			web_fragment_content.loadUrl(url);
		}
	}
	
	public static String removeUrlParams(String url){
		// Drops the query string: "a?b=1" becomes "a", and a URL without "?" comes back unchanged.
		int index = url.indexOf("?");
		if(index!=-1)
		{
			return url.substring(0, index);
		}
		else
			return url;
	}
	
    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network at all counts as offline.
        if (networkInfo == null) 
        	return false;
        return networkInfo.isConnected();
    }

	/**
	 * In the full web view screen, returns to MainActivity, where FLAG_ACTIVITY_CLEAR_TOP finishes
	 * the activities above an existing instance; elsewhere it toggles the sliding menu when one
	 * exists.
	 */
	public static void hitHomeButon(Context context) {
		if(Utils.isFullWebFragment()){
			if(context!=null)
			{
				hideLoading((Activity) context);
				Intent i = new Intent(context, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		}
		else
			if (MainActivity.slidingMenu != null)
				MainActivity.slidingMenu.toggle();
	}
	
	public static boolean isFullWebFragment(){
		return StoryView.fullWebView;
	}

	public static void hitStoryViewButton(Context context){
		DialogFragment dialog = new DialogStoryViewSettings();
        dialog.show(((SherlockFragmentActivity) context).getSupportFragmentManager(), "story_view_settings");	    	
	}
	
	/**
	 * Shows the progress indicator and reloads the current page; nothing here hides the indicator
	 * again.
	 */
	public static void hitRefreshButton(Context context, HTML5WebView web_fragment_content) {
		if(context!=null)
			showLoading((Activity) context);
		
		if(web_fragment_content!=null)
			web_fragment_content.reload();
	}
	
	public static void hitRefreshButton(Context context) {
		if(context!=null)
		{
			showLoading((Activity) context);
			// Starts a fresh download of the current category after showing the progress
			// indicator.
			MainActivity.downloadNewData(context,CategoryManager.getCurrentCategory());
		}
	}
	/**
	 * In the favorites category, opens the bookmark settings dialog. Elsewhere, flips the
	 * favorites-only filter and rebuilds Data.storyAdapter; the constructor reports through
	 * reloadAdapter whether there is anything to show, and when no favorites exist it also turns
	 * the filter back off, so the view stays as it was.
	 */
	public static void hitBookmarkButton(Context context) {
		if (Utils.isFavoriteCategory())
		{
			DialogFragment dialog = new DialogBookmarkViewSettings();
			dialog.show(((SherlockFragmentActivity) context).getSupportFragmentManager(), "bookmark_settings");	    				
		}
		else
		{			
			Utils.showFavoriteOnly = !Utils.showFavoriteOnly;
			Data.storyAdapter = new StoryAdapter((Activity) context, Data.storyList, true);

			//Refresh the main list view only if the new adapter has items to show
			if(reloadAdapter)
				MainActivity.setView();
			reloadAdapter = false;
		}
	}
	public static boolean isFavoriteCategory() {
		return MenuListAdapter.getChildItem(CategoryManager
				.getCurrentCategory()).get("link").equals(CategoryManager.FAVORITE_CATEGORY_LINK);
	}
	
	public static void openStory(Context context, String link, int index){
		  Intent i = new Intent(context, StoryView.class);
		  i.putExtra("link", link);
		  i.putExtra("story_index", index);
		  context.startActivity(i);
	}
	public static void showToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		
	}

	public static String getDeviceUniqueID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getApplicationName(Context context) {
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}
	
    public static void hitAdSettingsButton(Context context) {
        DialogFragment dialog = new DialogAdSettings();
        dialog.show(((SherlockFragmentActivity) context).getSupportFragmentManager(), "ad_settings");
    }	
    
    /**
     * Only request code 1 with RESULT_OK is acted on: it shows the purchase-confirmed dialog and
     * saves the license file; other codes and results do nothing.
     */
    public static void receivedOnActivityResult(Context context, int requestCode, int responseCode, Intent data) {
        switch (requestCode) {
        case 1:
          switch (responseCode) {
          case Activity.RESULT_OK: 
          	DialogFragment dialog = new DialogAdConfirmed();
          	dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "ad_purchase_confirmed");
            LicenseFile.saveLicenseFile(context); 
	        	break;
          }
          break;
        }
      }
    
    /**
     * Fetches the page with a blocking HTTP request on the calling thread, so it must run off the
     * UI thread. Returns the first image URL found, or an empty string when nothing is found or
     * the request fails; the client's connections are shut down in every case.
     */
    public static String getImageUrlFromPage(String url_for_image)
    {
    	String imageUrl = "";
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpGet request = new HttpGet(url_for_image);
            HttpResponse response = client.execute(request);
            HttpEntity httpEntity = response.getEntity();
            String html = EntityUtils.toString(httpEntity);
            Document doc = Jsoup.parse(html);
          //Try several meta and link tags, in order, to find the image of the page.
            ArrayList<TreeMap<String, String>> tags = new ArrayList<TreeMap<String, String>>();
	          // Each entry pairs a CSS selector with the attribute to read, and list order sets
	          // the priority.
	          TreeMap<String, String> tmp = new TreeMap<String, String>();
	          tmp.put("select", "meta[name=image_src]");
	          tmp.put("attr", "content");
	          tags.add(tmp);
	                  	 	          
	          tmp = new TreeMap<String, String>();
	          tmp.put("select", "meta[property=twitter:image]");
	          tmp.put("attr", "content");
	          tags.add(tmp);
	          
	          tmp = new TreeMap<String, String>();
	          tmp.put("select", "link[rel=image_src]");
	          tmp.put("attr", "href");
	          tags.add(tmp);
	          
	          tmp = new TreeMap<String, String>();
	          tmp.put("select", "meta[property=og:image]");
	          tmp.put("attr", "content");
	          tags.add(tmp);
	
	          tmp = new TreeMap<String, String>();
	          tmp.put("select", "meta[name=xlarge]");
	          tmp.put("attr", "content");
	          tags.add(tmp);
	
	          tmp = new TreeMap<String, String>();
	          tmp.put("select", "meta[name=thumbnail]");
	          tmp.put("attr", "content");
	          tags.add(tmp);
	
	          tmp = new TreeMap<String, String>();
	          tmp.put("select", "link[rel=image_src]");
	          tmp.put("attr", "href");
	          tags.add(tmp);
	
	          tmp = new TreeMap<String, String>();
	          tmp.put("select", "property[og:image]");
	          tmp.put("attr", "content");
	          tags.add(tmp);
	          
	          for(int i=0;i<tags.size();i++){
	        	  // attr yields an empty string when no element matches, so a missing tag simply
	        	  // moves on to the next entry.
	        	  imageUrl = doc.select(tags.get(i).get("select")).attr(tags.get(i).get("attr"));
	        	  // A value is accepted when it is absolute, or when it is a root-relative path
	        	  // containing jpg; the loop stops at the first accepted value. If none is
	        	  // accepted, imageUrl keeps whatever the last entry returned.
	        	  if(imageUrl.startsWith("http") || (imageUrl.contains("jpg") && imageUrl.startsWith("/"))){
	        				//Convert relative image url to absolute url.
	        				if(imageUrl.startsWith("/")){
	        					imageUrl = new URL(new URL(url_for_image), imageUrl).toString();
	        				}
	        		  
	        				//Keep only the last url of one composed of several, e.g. http://a.example/https://b.example/image.jpg
	        				String [] tmp_url = imageUrl.split("http");
	        				// A value containing "http" twice splits into three pieces, and only
	        				// "http" plus the last piece is kept.
	        				if(tmp_url.length>1)
	        				{
	        					imageUrl = "http"+tmp_url[tmp_url.length-1];		        					
	        				}

        					break;
	        	  }

	          }
	          // The fallback takes the first img whose src contains .jpg or .jpeg, resolved
	          // against the page URL so relative sources become absolute.
	          if(imageUrl.equals("") || imageUrl == null){
                  Elements el = doc.getElementsByTag("img");
                  for(int i=0;i<el.size();i++){
              		  String tmp_url = el.get(i).attr("src");
              		  if(tmp_url.contains(".jpg") || tmp_url.contains(".jpeg")){
              			imageUrl = new URL(new URL(url_for_image), tmp_url).toString();
              			break;
              		  }
                  }
	          }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return imageUrl;
    }

    
	/**
	 * Stores the default display's pixel size and density in the static fields read by
	 * StoryAdapter and initImageLoader.
	 */
	public static void initDisplayMatrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		Utils.screenWidth = metrics.widthPixels;
		Utils.screenHeight = metrics.heightPixels;
		Utils.screenDensity = metrics.density;
	}
	public static void initImageLoader(Context context) {
		// Has to come first, because the memory cache limits below are derived from half the
		// screen width and height.
		initDisplayMatrics(context);
		// Custom configuration: memory and disc caching, fade-in display of loaded images.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()			
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading()	
				.displayer(new FadeInBitmapDisplayer(400))
				.build();
		// The memory cache uses weak references and keeps decoded images up to half the screen
		// size, with three loader threads and a single cached size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(defaultOptions)
		.memoryCache(new WeakMemoryCache())
		.memoryCacheExtraOptions(screenWidth/2, screenHeight/2)
		.threadPoolSize(3)
		.denyCacheImageMultipleSizesInMemory().build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		
	}
   
	}
