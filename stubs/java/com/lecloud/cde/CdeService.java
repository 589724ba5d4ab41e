// Stands in for the CDE engine, the native P2P service the SDK starts on the device: it listens
// on this machine (127.0.0.1) and answers a link-shell request by fetching the URL it carries
// (through the device's own network settings) and handing back the answer.
package com.lecloud.cde;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

public class CdeService {

	private static HttpServer server;

	/** Starts the engine once; returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			server.createContext("/linkshell", CdeService::linkShell);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "cde");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			Log.d("CdeService", "started on " + server.getAddress().getPort());
		}
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The engine's address for url, or null while it is not running. */
	public static synchronized String linkShellUrl(String url) {
		if (server == null || url == null) {
			return null;
		}
		try {
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/linkshell?url=" + URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	private static void linkShell(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		int code = 400;
		byte[] body = new byte[0];
		String type = "text/plain";
		if (query != null && query.startsWith("url=")) {
			HttpURLConnection c = (HttpURLConnection) new URL(URLDecoder.decode(query.substring(4), "UTF-8")).openConnection();
			try {
				code = c.getResponseCode();
				type = c.getContentType() == null ? type : c.getContentType();
				InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; in != null && (n = in.read(b)) > 0; ) {
					out.write(b, 0, n);
				}
				body = out.toByteArray();
			} catch (IOException e) {
				code = 502;
			} finally {
				c.disconnect();
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream responseBody = exchange.getResponseBody()) {
			responseBody.write(body);
		}
	}
}
