/*
 * Drives DatabaseConnector through the ContentResolver. The category id "cat" goes in the insert
 * path and as the query selection, while updates name the row by its link in the selection and the
 * category in an "id" value. Column indices used here: 1 is the link, 5 the image, 6 the favorite
 * flag and 7 the stored page content.
 */
package com.selmeria.wsj;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DatabaseConnectorTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final Uri base = DatabaseConnector.CONTENT_URI;

	private void insert(String link, String favorite) {
		ContentValues v = new ContentValues();
		v.put("link", link);
		v.put("title", "Title " + link);
		v.put("image", "");
		v.put("favorite", favorite);
		resolver.insert(Uri.parse(base + "/cat"), v);
	}

	private Cursor query(String what) {
		// The selection argument carries the category id, not an SQL clause.
		return resolver.query(Uri.parse(base + "/" + what), null, "cat", null, null);
	}

	/**
	 * Reads one column of the first row the query returns, so the query must return at least one
	 * row.
	 */
	private String column(String what, int column) {
		Cursor c = query(what);
		c.moveToFirst();
		String value = c.getString(column);
		c.close();
		return value;
	}

	private void update(String key, String value) {
		ContentValues v = new ContentValues();
		v.put(key, value);
		v.put("id", "cat");
		// The selection "a" is the link of the row to change, and the "id" value is its category.
		resolver.update(Uri.parse(base + "/"), v, "a", null);
	}

	@Test
	public void insertKeepsOneRowPerLink() {
		insert("a", "false");
		insert("a", "false");
		// Inserting a link that is already present adds no second row.
		assertEquals(1, query(DatabaseConnector.GET_STORIES).getCount());
	}

	@Test
	public void pastTheLimitOneNonFavoriteRowGoes() {
		insert("first", "true");
		for (int i = 0; i < Config.DB_MAX_ENTRIES; i++)
			insert("link" + i, "false");
		// With limit N, the table now holds the favorite and N other rows, N+1 in all. This insert
		// would make N+2, so one non-favorite row is removed and the count stays at N+1.
		insert("one more", "false");

		assertEquals(Config.DB_MAX_ENTRIES + 1, query(DatabaseConnector.GET_STORIES).getCount());
		assertEquals("first", column(DatabaseConnector.GET_FAVORITES, 1));
		Cursor c = resolver.query(Uri.parse(base + "/" + DatabaseConnector.GET_STORIES), null, "cat", null, null);
		c.moveToPosition(1);
		// The second row being link1 rather than link0 shows that the earliest non-favorite row
		// was the one removed, while the favorite stayed.
		assertEquals("link1", c.getString(1));
		c.close();
	}

	@Test
	public void updateSetsImageOrContentOrFlipsTheFavorite() {
		insert("a", "false");
		// GET_IMAGES lists rows whose image is still empty, and a row drops out once its image is
		// set.
		assertEquals(1, query(DatabaseConnector.GET_IMAGES).getCount());
		update("image", "http://img.example/a.jpg");
		assertEquals(0, query(DatabaseConnector.GET_IMAGES).getCount());
		assertEquals("http://img.example/a.jpg", column(DatabaseConnector.GET_STORIES, 5));

		update("content", "<p>Saved</p>");
		assertEquals("<p>Saved</p>", column(DatabaseConnector.GET_STORIES, 7));

		// The favorite value passed is the current state, and it is stored inverted: "false" gives
		// "true", and "true" then gives back a non-favorite.
		update("favorite", "false");
		assertEquals("true", column(DatabaseConnector.GET_STORIES, 6));
		update("favorite", "true");
		assertEquals(0, query(DatabaseConnector.GET_FAVORITES).getCount());
	}

	@Test
	public void failedPageDownloadKeepsTheStoredContent() {
		// The paused executor keeps the download task from running in the background, so the only
		// result handled is the null passed to checkTaskType below.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		insert("a", "true");
		update("content", "<p>Saved</p>");
		DownloadHtmlContent download = new DownloadHtmlContent();
		download.startDownloading(RuntimeEnvironment.getApplication(), null, "a", "cat", DownloadHtmlContent.LOAD_INTO_DB);
		// A null page must not overwrite the content already stored for the bookmarked row.
		download.checkTaskType(null);
		assertEquals("<p>Saved</p>", column(DatabaseConnector.GET_STORIES, 7));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownUriThrows() {
		query("unknown");
	}
}
