/*
 * Turns RSS or Atom XML into story maps with link, title, description, date in epoch milliseconds,
 * image, a false favorite flag and empty content. getStoryList takes item elements, or entry
 * elements when there are none, and getFeedItem fills each field by trying tag names in order. The
 * feed URL is kept statically so that relative image paths can be made absolute.
 */
package com.selmeria.wsj;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class ParseFeed {

	private static final int TYPE_DATE = 13;
	private static final int TYPE_IMAGE = 14;
	private static final int TYPE_LINK = 10;
	private static final int TYPE_TITLE = 11;
	private static final int TYPE_DESCRIPTION= 12;
	private static String mUrl;

	public ArrayList<TreeMap<String, String>> getStoryList(String xml, String url) {
		mUrl = url;
		
		ArrayList<TreeMap<String, String>> storyList = new ArrayList<TreeMap<String, String>>();
		try {
			// Any exception is caught below, so the caller gets the stories parsed so far,
			// possibly none.
			Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
			
			
			String[] nodeItem = {"item", "entry"};
			Elements root = null;
			
			for(String node:nodeItem) {
				 root = doc.getElementsByTag(node);
				 
				 if(root.size() > 0) {
					 break;
				 }
			}

			
			// If neither tag is present, root holds the empty entry result and the list stays
			// empty.
			int size = root.size();

			for (int i = 0; i < size; i++) {

				TreeMap<String, String> map = new TreeMap<String, String>();
				Element e = root.get(i);
				
				map.put("link", getFeedItem(TYPE_LINK, e));
				map.put("title", getFeedItem(TYPE_TITLE, e));
				map.put("description", getFeedItem(TYPE_DESCRIPTION, e));
				map.put("date", FormatDate.convertToEpoch(getFeedItem(TYPE_DATE, e)));
				map.put("image", getFeedItem(TYPE_IMAGE, e));
				map.put("favorite", "false");
				map.put("content", "");
				storyList.add(map);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return storyList;
	}

	private String getFeedItem(int type, Element e) {
		
		String data = "";
		ArrayList<String>nodeItem = null;

		switch (type) {
		case TYPE_LINK:
			nodeItem = new ArrayList<String>();
			nodeItem.add("feedburner:origLink");
			nodeItem.add("link");
			nodeItem.add("guid");
			
			break;
			
		case TYPE_TITLE:
			nodeItem = new ArrayList<String>();
			nodeItem.add("title");
			break;
			
		case TYPE_DESCRIPTION:
			nodeItem = new ArrayList<String>();
			nodeItem.add("description");
			nodeItem.add("content");
			
			break;
			
		case TYPE_DATE:
			nodeItem = new ArrayList<String>();
			nodeItem.add("pubDate");
			nodeItem.add("published");
			nodeItem.add("dc:date");
			break;
			
		case TYPE_IMAGE:
			nodeItem = new ArrayList<String>();
			nodeItem.add("enclosure");
			nodeItem.add("media:thumbnail");
			nodeItem.add("media:content");
			nodeItem.add("photo:thumbnail");
			nodeItem.add("News:Image");
			
			break;

		default:
			break;
		}


		Elements el;
		for(String node:nodeItem) {
			el = e.getElementsByTag(node);

			if(el.size() > 0) {
				
				// The first match's text is used if it is non-empty. Otherwise the href from it or
				// its descendants is used. Either value is then stripped of markup by Jsoup.
				if(el.get(0).text() != null && !el.get(0).text().equals("")) {
					
					data = el.get(0).text();

					
				} else if(el.get(0).getElementsByAttribute("href") != null) {
					
					data = el.get(0).getElementsByAttribute("href").attr("href");

					
				} else {
					
					data = null;
					
				}

				if(data != null) {
					data = Jsoup.parse(data).text();
				}

			}



			// Links and images stop at the first value starting with http, and the text fields
			// stop at the first non-empty value. Otherwise data keeps the last value read.
			if(type == TYPE_LINK || type == TYPE_IMAGE) {
				if(data.length() > 0 && data.startsWith("http")) break;
			} else if(type == TYPE_DESCRIPTION || type == TYPE_DATE || type == TYPE_TITLE) {
				if(data.length() > 0) break;
			}

		} 

		// The first image fallback takes the url attribute of an image/jpeg element, kept only if
		// it starts with http.
		if(type == TYPE_IMAGE && data.length() <= 0) {
			el = e.getElementsByAttributeValue("type", "image/jpeg");
			
			if(el.size() > 0) {
				data = el.get(0).attr("url").trim();
				if(!data.startsWith("http")) data = "";
			}
		}
		
		if(type == TYPE_IMAGE && data.length() <= 0) {
			Elements ee = Jsoup.parse(e.text()).getElementsByAttribute("src");
			for(Element imgE:ee) {
				
				String img = imgE.attr("src");
				if(img.contains("jpg") || img.contains("png")) {
					if(img.startsWith("http")) {
						data = img;
					} else if(img.startsWith("/")) {
						
						String mainUrl = "";
						try {
							URL furl = new URL(mUrl);
							mainUrl = furl.getProtocol()+"://"+furl.getHost();
						} catch (MalformedURLException e1) {
							e1.printStackTrace();
						}
						
						data = mainUrl+img;
					}
				}
				
			}
		}

		return data;

	}
}
