/*
 * Stand-in for the news site and the web cache that DownloadHtmlContent asks (outside servers that
 * can't be had here). It serves the files of a folder by path on 127.0.0.1:80, and answers the
 * cache's path /search?q=cache:URL (its parameter q URL-encoded) with the file stored for URL's path
 * and, where it has one, query, e.g. "page.html?id=1&p=2". The hosts file beside this
 * folder points the site's and the cache's host names at it (-Djdk.net.hosts.file).
 */
package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;

public class NewsServer implements HttpHandler {

	private static HttpServer server;
	private static File folder;

	/** Serves the given folder from now on; starts the server on first use. */
	public static synchronized void serve(File root) throws IOException {
		folder = root;
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", new NewsServer());
			server.start();
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		String query = uri.getRawQuery();
		if (path.equals("/search") && query != null && query.startsWith("q=cache:")) {
			URI page = URI.create(URLDecoder.decode(query.split("&")[0].substring("q=cache:".length()), "UTF-8"));
			path = page.getPath() + (page.getRawQuery() == null ? "" : "?" + page.getRawQuery());
		}
		File file = new File(folder, path);
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "Not found".getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", path.endsWith(".xml") ? "text/xml; charset=UTF-8"
				: path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream");
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
