/*
 * Checks how Utils.getImageUrlFromPage picks one image URL from a page served under SITE, using
 * pages written by file() with the given head and body.
 */
package com.selmeria.wsj;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest extends AppTest {

	private String imageOf(String head, String body) throws Exception {
		file("/page.html", "<html><head>" + head + "</head><body>" + body + "</body></html>");
		return Utils.getImageUrlFromPage(SITE + "/page.html");
	}

	@Test
	public void pageImageFollowsTheTagOrder() throws Exception {
		// An image_src meta wins over an og:image that comes before it in the page.
		assertEquals("http://img.example/name.jpg", imageOf("<meta property=\"og:image\" content=\"http://img.example/og.jpg\">"
				+ "<meta name=\"image_src\" content=\"http://img.example/name.jpg\">", ""));
		// A bare name such as relative.png is passed over, and the og:image is taken instead.
		assertEquals("http://img.example/og.jpg", imageOf("<meta name=\"image_src\" content=\"relative.png\">"
				+ "<meta property=\"og:image\" content=\"http://img.example/og.jpg\">", ""));
	}

	@Test
	public void pageImageIsMadeAbsoluteAndKeepsTheLastUrl() throws Exception {
		// A root-relative link is prefixed with the site's address.
		assertEquals(SITE + "/img/a.jpg", imageOf("<link rel=\"image_src\" href=\"/img/a.jpg\">", ""));
		// Where the value holds one URL inside another, the last URL is kept.
		assertEquals("https://cdn.example/b.jpg", imageOf("<meta name=\"thumbnail\" content=\"http://proxy.example/https://cdn.example/b.jpg\">", ""));
	}

	@Test
	public void pageImageFallsBackToTheFirstJpegImg() throws Exception {
		// Without meta or link tags, the first img ending in .jpg is taken: logo.png is skipped
		// and d.jpg comes too late.
		assertEquals("http://img.example/c.jpg", imageOf("", "<img src=\"logo.png\"><img src=\"http://img.example/c.jpg\"><img src=\"d.jpg\">"));
		// A page with no image at all gives an empty string.
		assertEquals("", imageOf("", "<p>No image</p>"));
	}
}
