package com.selmeria.wsj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeria.wsj.activity.MainActivity;
import com.selmeria.wsj.activity.StoryView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import newssite.NewsServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app on a made-up site served by the news stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	public static final int FAVORITES = 1, WORLD = 3, US = 4, FACEBOOK = 10;
	public static final String SITE = "http://online.wsj.com";

	@Rule
	public TemporaryFolder site = new TemporaryFolder();
	protected PausedExecutorService background = new PausedExecutorService();

	@Before
	public void serveSite() throws IOException {
		NewsServer.serve(site.getRoot());
		ShadowPausedAsyncTask.overrideExecutor(background);
		Utils.showFavoriteOnly = false;
		StoryView.fullWebView = false;
		CustomViewPager.isSwipingEnabled = true;
	}

	/** Runs the background tasks and the main looper until both are idle. */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	/** Waits for work on a thread of its own. */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			settle();
		}
	}

	protected void file(String path, String text) throws IOException {
		File f = new File(site.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	/** An RSS feed of items given as title, path, day of September 2013 */
	protected void feed(String path, String... items) throws IOException {
		String xml = "<?xml version=\"1.0\"?><rss><channel><title>Feed</title>";
		for (int i = 0; i < items.length; i += 3)
			xml += "<item><title>" + items[i] + "</title><link>" + SITE + items[i + 1] + "</link><description>About "
					+ items[i] + "</description><pubDate>Tue, " + items[i + 2] + " Sep 2013 10:00:00 +0000</pubDate></item>";
		file(path, xml + "</channel></rss>");
	}

	/** An article page with the markup CustomCleanHTML keeps */
	protected void article(String path, String headline) throws IOException {
		file(path, "<html><body><p>Site menu</p><ul class=\"metadataType-articleStamp\"><li>Stamp</li></ul>"
				+ "<div class=\"articleHeadlineBox\"><h1>" + headline + "</h1></div><div id=\"article_story_body\">"
				+ "<p>Body of " + headline + "</p><a href=\"/more.html\">More</a></div></body></html>");
	}

	protected static String categoryId(int position) {
		CategoryManager.startCategorySetup(RuntimeEnvironment.getApplication());
		return CategoryManager.categoryList.get(position).get(CategoryManager.KEY_CAT_ID);
	}

	protected MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	protected static View storyView(Activity activity) {
		return ((ViewGroup) activity.findViewById(R.id.story_container)).getChildAt(0);
	}

	protected static View row(Activity activity, int position) {
		return Data.storyAdapter.getView(position, null, (ViewGroup) storyView(activity));
	}

	protected static List<String> titles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < Data.storyAdapter.getCount(); i++)
			titles.add(((TextView) row(activity, i).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	protected void select(Activity activity, int position) {
		ListView menu = (ListView) activity.findViewById(R.id.menu_list);
		menu.performItemClick(null, position, 0);
		settle();
	}

	protected View longPress(Activity activity, int position) {
		AbsListView list = (AbsListView) storyView(activity);
		View row = row(activity, position);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		settle();
		return row;
	}
}
