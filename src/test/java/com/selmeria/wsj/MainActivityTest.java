/*
 * Runs MainActivity end to end on Robolectric, using helpers inherited from AppTest for feeds,
 * launching and reading the lists. It checks the menu, the story list, refresh, category
 * switching, bookmarks and the story view settings. Stories reach the screen either stored
 * directly through the ContentResolver or served as feeds that the activity downloads. settle() is
 * called after each action whose result arrives later, before the screen is read.
 */
package com.selmeria.wsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmeria.wsj.activity.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsMenuAndStoredStories() {
		// The stories are stored out of date order (3, 5, 4), so the assertion below shows the
		// list is sorted by date, newest first, and not by insertion order.
		for (String day : new String[] { "3", "5", "4" }) {
			ContentValues v = new ContentValues();
			v.put("link", SITE + "/a" + day);
			v.put("title", "Story " + day);
			// The date column holds epoch milliseconds as produced by FormatDate.
			v.put("date", FormatDate.convertToEpoch("Tue, " + day + " Sep 2013 10:00:00 +0000"));
			v.put("image", "");
			v.put("favorite", "false");
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(Uri.parse(DatabaseConnector.CONTENT_URI + "/" + categoryId(WORLD)), v);
		}
		MainActivity activity = launch();

		ListView menu = (ListView) activity.findViewById(R.id.menu_list);
		assertEquals(12, menu.getAdapter().getCount());
		// Position 2 of the flat menu is the NEWS header.
		assertEquals("NEWS", ((TextView) menu.getAdapter().getView(2, null, menu)).getText());
		assertEquals("World", ((TextView) menu.getAdapter().getView(WORLD, null, menu)).getText());
		assertTrue(storyView(activity) instanceof GridView);
		assertEquals(Arrays.asList("Story 5", "Story 4", "Story 3"), titles(activity));

		// Row 0 gets a picture and is then handed back to the adapter as the recycled view for
		// story 1, whose image is empty. getView must clear the old drawable rather than keep it.
		View row = row(activity, 0);
		((ImageView) row.findViewById(R.id.imageThumb)).setImageDrawable(new ColorDrawable(Color.RED));
		Data.storyAdapter.getView(1, row, (ViewGroup) storyView(activity));
		assertNull(((ImageView) row.findViewById(R.id.imageThumb)).getDrawable());
	}

	@Test
	public void refreshAddsNewStoriesNewestFirstWithoutDuplicates() throws Exception {
		// The first feed gives Old on day 3 and Newer on day 4.
		feed("/xml/rss/world_news.xml", "Old", "/old", "3", "Newer", "/newer", "4");
		MainActivity activity = launch();
		assertEquals(Arrays.asList("Newer", "Old"), titles(activity));

		// The new feed repeats both earlier items and adds a later one; after the refresh each
		// item appears once, newest first.
		feed("/xml/rss/world_news.xml", "Old", "/old", "3", "Newest", "/newest", "5", "Newer", "/newer", "4");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(Arrays.asList("Newest", "Newer", "Old"), titles(activity));
	}

	@Test
	public void choosingCategoriesShowsTheirStoriesOrTheWebPage() throws Exception {
		feed("/xml/rss/world_news.xml", "World story", "/w", "3");
		feed("/xml/rss/us_news.xml", "U.S. story", "/u", "3");
		MainActivity activity = launch();

		// Choosing a category also makes it the current one kept by CategoryManager.
		select(activity, US);
		assertEquals(Arrays.asList("U.S. story"), titles(activity));
		assertEquals(US, CategoryManager.getCurrentCategory());

		// The social entry has no feed, so the story area becomes an HTML5WebView that loads the
		// entry's link.
		select(activity, FACEBOOK);
		ShadowWebView web = shadowOf((HTML5WebView) storyView(activity));
		assertEquals("http://www.facebook.com/wsj", web.getLastLoadedUrl());

		// Going back to a feed category swaps the grid in again.
		select(activity, WORLD);
		assertTrue(storyView(activity) instanceof GridView);
		assertEquals(Arrays.asList("World story"), titles(activity));
	}

	@Test
	public void longPressTogglesTheBookmark() throws Exception {
		feed("/xml/rss/world_news.xml", "First", "/f", "4", "Second", "/s", "3");
		MainActivity activity = launch();

		// A long press on a row bookmarks its story and shows the bookmark mark on that row at
		// once.
		View row = longPress(activity, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_bookmark).getVisibility());
		// Reselecting the category rebuilds the rows from stored data, which shows the bookmark
		// was saved, and on row 1 only.
		select(activity, WORLD);
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.image_bookmark).getVisibility());
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.image_bookmark).getVisibility());

		// A second long press on the same row takes the bookmark off again.
		row = longPress(activity, 1);
		assertEquals(View.GONE, row.findViewById(R.id.image_bookmark).getVisibility());
		select(activity, WORLD);
		// The stored favorite flag reads "false" after the list is rebuilt.
		assertEquals("false", Data.storyList.get(1).get(Data.KEY_FAVORITE));
	}

	@Test
	public void storySettingsSwitchViewAndTextSizeAndReset() throws Exception {
		feed("/xml/rss/world_news.xml", "Only", "/o", "3");
		MainActivity activity = launch();

		// The story view menu opens a dialog with a list or grid choice and a text size bar, and
		// its positive button applies them.
		shadowOf(activity).clickMenuItem(R.id.menu_story_view);
		settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.radio_list)).setChecked(true);
		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
		seekBar.setProgress(50);
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		assertTrue(storyView(activity) instanceof ListView);
		// With the bar at 50, the description text size is 15 pixels.
		assertEquals(15f, ((TextView) row(activity, 0).findViewById(R.id.description)).getTextSize(), 0.1f);

		shadowOf(activity).clickMenuItem(R.id.menu_story_view);
		settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(storyView(activity) instanceof GridView);
		assertEquals(Config.TEXT_DEFAULT_SIZE, Prefs.getMasterTextSize());
	}

	@Test
	public void bookmarksFilterShowsOnlyBookmarkedStories() throws Exception {
		feed("/xml/rss/world_news.xml", "First", "/f", "4", "Second", "/s", "3");
		MainActivity activity = launch();

		shadowOf(activity).clickMenuItem(R.id.menu_bookmarks);
		settle();
		// With no bookmarks, the filter only shows a notice and leaves the full list in place.
		assertEquals(activity.getString(R.string.no_favorite_items), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("First", "Second"), titles(activity));

		// After the second story is bookmarked, the filter shows it alone.
		longPress(activity, 1);
		shadowOf(activity).clickMenuItem(R.id.menu_bookmarks);
		settle();
		assertEquals(Arrays.asList("Second"), titles(activity));
	}
}
