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
				+ "<div id=\"article_story_body\"><p>Body</p><a href=\"/x.html\">x</a><cite>Cite</cite></div>", "http://online.wsj.com/x");
		assertTrue(html.contains("Sept. 3, 2013") && html.contains("Headline") && html.contains("<p>Body</p>"));
		assertTrue(html.contains("href=\"http://online.wsj.com/x.html\""));
		assertFalse(html.contains("Navigation") || html.contains("Cite"));
	}

	@Test
	public void nullStaysNull() {
		assertNull(CustomCleanHTML.clean(null, "http://online.wsj.com/x"));
	}
}
