/*
 * Checks the menu model that CategoryManager.startCategorySetup builds, the saved current
 * category, and how MenuListAdapter maps flat list positions onto group headers and their entries.
 * CategoryManager keeps static lists: data.get(0).get(0) holds one map per group, and
 * data.get(1).get(g) holds the entries of group g.
 */
package com.selmeria.wsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	@Test
	public void menuIsParsedFromTheJsonWithFavoritesFirst() {
		CategoryManager.startCategorySetup(activity);
		String groups = "";
		for (TreeMap<String, String> group : CategoryManager.data.get(0).get(0))
			groups += group.get(CategoryManager.KEY_CAT_GROUP) + ";";
		assertEquals("MY FAVORITES;NEWS;MARKETS;SOCIAL MEDIA;", groups);
		// The first entry of the first group is the favorites category, found by its fixed link.
		assertEquals(CategoryManager.FAVORITE_CATEGORY_LINK, CategoryManager.data.get(1).get(0).get(0).get("link"));
		// socialMedia collects the links of the social group's entries only, so a feed link from
		// another group must not be in it.
		assertTrue(CategoryManager.socialMedia.contains("http://twitter.com/wsj"));
		assertFalse(CategoryManager.socialMedia.contains("http://online.wsj.com/xml/rss/world_news.xml"));
		// Each entry of the NEWS group carries an id of "id_" followed by 40 lowercase hex digits.
		for (TreeMap<String, String> item : CategoryManager.data.get(1).get(1))
			assertTrue(item.get("id").matches("id_[0-9a-f]{40}"));
	}

	@Test
	public void firstStartSelectsTheInitialCategoryLaterStartsTheSavedOne() {
		CategoryManager.startCategorySetup(activity);
		// Relies on no category having been saved before this test begins.
		assertEquals(CategoryManager.INITIAL_SELECTED_CATEGORY, CategoryManager.getCurrentCategory());
		CategoryManager.setCurrentCategory(7);
		// A second setup keeps the saved choice instead of going back to the initial category.
		CategoryManager.startCategorySetup(activity);
		assertEquals(7, CategoryManager.getCurrentCategory());
	}

	@Test
	public void menuAdapterFindsHeadersAndChildrenByFlatPosition() {
		CategoryManager.startCategorySetup(activity);
		MenuListAdapter adapter = new MenuListAdapter(activity, CategoryManager.data);
		// Headers and entries share one flat position space: 4 headers, plus 1 favorite, 3 news, 2
		// markets and 2 social entries, make 12.
		assertEquals(12, adapter.getCount());
		for (int position = 0; position < 12; position++)
			assertEquals(position == 0 || position == 2 || position == 6 || position == 9, MenuListAdapter.isParent(position));
		assertEquals("World", MenuListAdapter.getChildItem(3).get("title"));
		assertEquals("Markets", MenuListAdapter.getChildItem(7).get("title"));
		assertEquals("Twitter", MenuListAdapter.getChildItem(11).get("title"));
		// Position 8 is the second MARKETS entry, so its parent is the header at position 6.
		assertEquals("MARKETS", adapter.getParentItem(8).get("group"));
	}
}
