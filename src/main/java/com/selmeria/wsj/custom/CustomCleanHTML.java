/*
 * Turns a fetched article page into a compact HTML fragment for display. It parses the page with
 * jsoup, makes site-relative links absolute, and copies out only the stamp, headline and story
 * body. It then reparses that, restyles headings, captions and images, strips some inset blocks,
 * and wraps the result with link colours. On null input or any exception the input string is
 * returned unchanged.
 */
package com.selmeria.wsj.custom;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CustomCleanHTML {
	
	public static String clean(String dirty, String url) {
		if (dirty != null) {
			try {

				Document doc = Jsoup.parse(dirty);

				String simpleLink = "http://online.wsj.com";

				// Update site-relative hrefs; absolute addresses, other schemes and in-page anchors stay.
				Elements hrefs = doc.select("a[href]");
				for (Element element : hrefs ) {
					// Only paths starting with a single slash get the prefix, so /a/b becomes
					// simpleLink followed by /a/b, while protocol-relative //host paths are left
					// alone.
					if (element.attr("href").startsWith("/") && !element.attr("href").startsWith("//")) {
						element.attr("href", simpleLink + element.attr("href"));
					}
				}

				String finalHTML = "";

				// Set article stamp
				finalHTML += "<h3>" + doc.select("ul.metadataType-articleStamp").text() + "</h3>";

				// Set title
				finalHTML += doc.select("div.articleHeadlineBox").select("h1").toString();

				// Append story
				finalHTML += doc.select("div[id=article_story_body]").toString();

				// Clean HTML
				Document cleanDoc = Jsoup.parse(finalHTML);
				cleanDoc.select("h1").attr("style", "font-size:large");
				cleanDoc.select("h2").attr("style", "font-size:medium");
				cleanDoc.select("h3").attr("style", "font-size:small");
				cleanDoc.select("div").removeAttr("style");
				cleanDoc.select("cite").remove();
				cleanDoc.select("div[class=insetCol3wide]").remove();
				cleanDoc.select("div[class=insetZoomTargetBox]").select("a").remove();

				// Image captions
				cleanDoc.select("p[class=targetCaption]").attr("style", "color:#333; font-size:small");

				cleanDoc.select("img")
				.removeAttr("border")
				.removeAttr("vspace")
				.removeAttr("hspace")
				.removeAttr("width")
				.removeAttr("height")
				.attr("style", "max-width:100%; padding-top:10px")
				.append("</br>");

				dirty = "<style> a:link {color:#0A3E73;} a:visited {color:#0A3E73;}</style>" + cleanDoc.toString() + "</br></br></br></br>";
				
	         } catch (Exception e) {
	             e.printStackTrace();
	         }
		}
		return dirty;
	}
	
	
	
}
