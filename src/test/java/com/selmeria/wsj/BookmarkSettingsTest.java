package com.selmeria.wsj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selmeria.wsj.activity.MainActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BookmarkSettingsTest extends AppTest {

	@Test
	public void favoritesListBookmarksOfAllCategoriesAndClearRemovesThem() throws Exception {
		feed("/xml/rss/world_news.xml", "World story", "/w", "3");
		feed("/xml/rss/us_news.xml", "U.S. story", "/u", "4");
		MainActivity activity = launch();
		longPress(activity, 0);
		select(activity, US);
		longPress(activity, 0);

		select(activity, FAVORITES);
		assertEquals(new HashSet<String>(Arrays.asList("World story", "U.S. story")), new HashSet<String>(titles(activity)));

		shadowOf(activity).clickMenuItem(R.id.menu_bookmarks);
		settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, titles(activity).size());

		select(activity, WORLD);
		assertEquals("false", Data.storyList.get(0).get(Data.KEY_FAVORITE));
		select(activity, US);
		assertEquals("false", Data.storyList.get(0).get(Data.KEY_FAVORITE));
	}
}
