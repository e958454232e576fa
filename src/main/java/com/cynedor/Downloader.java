package com.cynedor;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches catalog pages and images over HTTP, one at a time.
 */
public class Downloader {

	private static String referer;

	public static synchronized void setReferer(String url) {
		referer = url;
	}

	public static synchronized void resetReferer() {
		referer = null;
	}

	/** waits until no other fetch is running */
	public static synchronized void blockForLoad() {
	}

	/** the page at the URL, or null if the site does not answer it */
	public static String fetch(URL url) throws IOException {
		return fetchPosted(url, "", null);
	}

	public static String open(URL url) throws IOException {
		return fetch(url);
	}

	public static String open(URL url, String type, String body) throws IOException {
		return fetchPosted(url, type, body);
	}

	/**
	 * @param url the page
	 * @param type the content type of the body, "" for a form
	 * @param body the body to post, null to get the page
	 * @return the page, or null if the site does not answer it
	 */
	public static synchronized String fetchPosted(URL url, String type, String body) throws IOException {
		HttpURLConnection connection = connect(url);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", type.equals("") ? "application/x-www-form-urlencoded" : type);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		byte[] page = read(connection);
		return page == null ? null : new String(page, StandardCharsets.UTF_8);
	}

	public static String fetchWithData(URL url, String type, String body) throws IOException { return fetchPosted(url, type, body); }

	/** writes what is at the URL to a file */
	public static synchronized void download(URL url, String path) throws IOException {
		byte[] data = read(connect(url));
		if (data == null)
			throw new IOException("no answer from " + url);
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(data);
		}
	}

	public static void save(URL url, String path) throws IOException {
		download(url, path);
	}

	private static HttpURLConnection connect(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (referer != null)
			connection.setRequestProperty("Referer", referer);
		return connection;
	}

	private static byte[] read(HttpURLConnection connection) throws IOException {
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			in.transferTo(data);
			return data.toByteArray();
		}
	}
}
