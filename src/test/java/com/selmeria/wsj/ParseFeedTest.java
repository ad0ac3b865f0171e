/*
 * Checks ParseFeed.getStoryList, which turns RSS or Atom text into one map per item with keys such
 * as link, title, description, date, image and favorite. Relative image paths are resolved against
 * the feed URL passed with the text.
 */
package com.selmeria.wsj;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.Test;

public class ParseFeedTest {

	private static ArrayList<TreeMap<String, String>> parse(String body) {
		// Wraps item markup in an RSS channel and passes a feed URL whose host is used to make
		// image paths absolute.
		return new ParseFeed().getStoryList("<rss><channel>" + body + "</channel></rss>", "http://online.wsj.com/xml/rss/world.xml");
	}

	@Test
	public void imageComesFromEnclosureOrFromAnImgInTheText() {
		ArrayList<TreeMap<String, String>> stories = parse(
				"<item><title>A</title><enclosure url=\"http://img.example/a.jpg\" type=\"image/jpeg\"/></item>"
				+ "<item><title>B</title><description>&lt;p&gt;&lt;img src=\"/img/b.jpg\"&gt;&lt;/p&gt;</description></item>"
				+ "<item><title>C</title><description>No picture</description></item>");
		assertEquals("http://img.example/a.jpg", stories.get(0).get("image"));
		assertEquals("http://online.wsj.com/img/b.jpg", stories.get(1).get("image"));
		// When no image is found the value is an empty string, not null.
		assertEquals("", stories.get(2).get("image"));
	}

	@Test
	public void rssItemsTakeTheLinkInOrderAndPlainText() {
		ArrayList<TreeMap<String, String>> stories = parse(
				"<item><title>Tom &amp;amp; Jerry</title><link>http://a.example/link</link>"
				+ "<feedburner:origLink>http://a.example/orig</feedburner:origLink>"
				+ "<description>&lt;b&gt;Bold&lt;/b&gt; news</description>"
				+ "<pubDate>Tue, 3 Sep 2013 10:00:00 +0000</pubDate></item>"
				+ "<item><title>Two</title><link>not a url</link><guid>http://a.example/guid</guid></item>");
		assertEquals(2, stories.size());
		// The origLink is preferred over the plain link.
		assertEquals("http://a.example/orig", stories.get(0).get("link"));
		assertEquals("Tom & Jerry", stories.get(0).get("title"));
		// Markup in the description is removed, leaving only its text.
		assertEquals("Bold news", stories.get(0).get("description"));
		// pubDate is stored as epoch milliseconds, the same value FormatDate gives for this date.
		assertEquals("1378202400000", stories.get(0).get("date"));
		// New stories start unbookmarked.
		assertEquals("false", stories.get(0).get("favorite"));
		// A link that is not a URL is passed over, and the guid is used in its place.
		assertEquals("http://a.example/guid", stories.get(1).get("link"));
	}

	@Test
	public void atomEntriesTakeTheLinkHref() {
		ArrayList<TreeMap<String, String>> stories = new ParseFeed().getStoryList(
				"<feed><entry><title>Atom</title><link href=\"http://a.example/atom\"/><content>Text</content></entry></feed>", "");
		assertEquals("http://a.example/atom", stories.get(0).get("link"));
		assertEquals("Text", stories.get(0).get("description"));
	}

	@Test
	public void xmlThatIsNotAFeedGivesNoStories() {
		// Well-formed XML without items gives an empty list, not null.
		assertEquals(0, new ParseFeed().getStoryList("<html><body>Not found</body></html>", "").size());
	}
}
