/*
 * Opens stories from MainActivity into StoryView and checks the pages it shows. These cover a
 * cleaned copy of the article where one is found, the story URL otherwise, and a bookmark's stored
 * content when offline. A tap that hides or shows the action bar, swiping and the banner is also
 * tested. Each page of the pager is found by a view tag equal to its position.
 */
package com.selmeria.wsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selmeria.wsj.activity.MainActivity;
import com.selmeria.wsj.activity.StoryView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class StoryViewTest extends AppTest {

	private StoryView open(MainActivity activity, int position) {
		AdapterView<?> list = (AdapterView<?>) storyView(activity);
		// The click makes MainActivity start StoryView, and the intent it started is then used to
		// build StoryView, because Robolectric does not start the activity on its own.
		list.performItemClick(row(activity, position), position, position);
		StoryView story = Robolectric.buildActivity(StoryView.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		settle();
		return story;
	}

	private static ShadowWebView page(StoryView story, int position) {
		return shadowOf((HTML5WebView) story.findViewById(R.id.pager).findViewWithTag(position));
	}

	@Test
	public void storyShowsItsCleanedPageAndTheNextPageFallsBackToItsUrl() throws Exception {
		// In the feed the link's & is written as &amp;, as XML requires, while the article is
		// stored under the plain path.
		feed("/xml/rss/world_news.xml", "Cached", "/cached.html?id=1&amp;page=2", "4", "Uncached", "/uncached.html", "3");
		article("/cached.html?id=1&page=2", "Cached headline");
		MainActivity activity = launch();
		StoryView story = open(activity, 0);

		ShadowWebView.LoadDataWithBaseURL loaded = page(story, 0).getLastLoadDataWithBaseURL();
		// The page is loaded as data, with the story URL, entity decoded, as its base.
		assertEquals(SITE + "/cached.html?id=1&page=2", loaded.baseUrl);
		String html = loaded.data;
		assertTrue(html.contains("Stamp") && html.contains("Cached headline") && html.contains("Body of Cached headline"));
		// The article's relative link to more.html is made absolute on the site's address.
		assertTrue(html.contains("href=\"" + SITE + "/more.html\""));
		// The article page's site menu is left out.
		assertFalse(html.contains("Site menu"));

		((CustomViewPager) story.findViewById(R.id.pager)).setCurrentItem(1);
		settle();
		// The second story has no stored article, so its page loads the story URL directly.
		assertEquals(SITE + "/uncached.html", page(story, 1).getLastLoadedUrl());
	}

	@Test
	public void offlineBookmarkShowsItsStoredContent() throws Exception {
		feed("/xml/rss/world_news.xml", "Saved", "/saved.html", "4");
		article("/saved.html", "Saved headline");
		MainActivity activity = launch();
		// The bookmark is set while online and the network is cut only afterward, so the body
		// shown on opening can only come from what was stored.
		longPress(activity, 0);
		// The list now shows favorites, where the saved story is at position 0.
		select(activity, FAVORITES);

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StoryView story = open(activity, 0);
		assertTrue(page(story, 0).getLastLoadDataWithBaseURL().data.contains("Body of Saved headline"));
	}

	@Test
	public void tapTogglesActionBarSwipingAndBanner() throws Exception {
		feed("/xml/rss/world_news.xml", "Story", "/story.html", "4");
		StoryView story = open(launch(), 0);
		ViewGroup page = (ViewGroup) story.findViewById(R.id.pager).findViewWithTag(0);
		ViewGroup banner = (ViewGroup) story.findViewById(R.id.banner);
		// One banner child is present while the bars are shown.
		assertEquals(1, banner.getChildCount());

		// One tap hides the action bar, turns off swiping in the pager through a static flag and
		// removes the banner.
		tap(page);
		assertFalse(story.getSupportActionBar().isShowing());
		assertFalse(CustomViewPager.isSwipingEnabled);
		assertEquals(0, banner.getChildCount());

		tap(page);
		// Idling for a second lets delayed main-thread work run before the restored state is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(story.getSupportActionBar().isShowing());
		assertTrue(CustomViewPager.isSwipingEnabled);
		assertEquals(1, banner.getChildCount());
	}

	/**
	 * A tap is a down and an up at the same point, 10 ms apart, followed by settle().
	 */
	private void tap(ViewGroup page) {
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		settle();
	}
}
