/*
 * Checks that CustomCleanHTML.clean keeps only the date stamp, headline box and story body of an
 * article page, makes its site-relative links absolute and passes null through.
 */
package com.selmeria.wsj;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmeria.wsj.custom.CustomCleanHTML;

import org.junit.Test;

public class CustomCleanHTMLTest {

	@Test
	public void keepsStampHeadlineAndBodyWithAbsoluteLinks() {
		String html = CustomCleanHTML.clean("<div id=\"nav\">Navigation</div>"
				+ "<ul class=\"metadataType-articleStamp\"><li>Sept. 3, 2013</li></ul>"
				+ "<div class=\"articleHeadlineBox\"><h1>Headline</h1></div>"
				+ "<div id=\"article_story_body\"><p>Body</p><a href=\"/x.html\">x</a><cite>Cite</cite>"
				+ "<a href=\"https://s.example/y\">y</a><a href=\"mailto:desk@example.com\">m</a><a href=\"#top\">t</a></div>", "http://online.wsj.com/x");
		assertTrue(html.contains("Sept. 3, 2013") && html.contains("Headline") && html.contains("<p>Body</p>"));
		assertTrue(html.contains("href=\"http://online.wsj.com/x.html\""));
		// Links that are already absolute, mailto links and in-page anchors stay as they were.
		assertTrue(html.contains("href=\"https://s.example/y\"") && html.contains("href=\"mailto:desk@example.com\"") && html.contains("href=\"#top\""));
		// Both the navigation block outside the kept parts and the cite inside the body are
		// dropped.
		assertFalse(html.contains("Navigation") || html.contains("Cite"));
	}

	@Test
	public void nullStaysNull() {
		assertNull(CustomCleanHTML.clean(null, "http://online.wsj.com/x"));
	}
}
