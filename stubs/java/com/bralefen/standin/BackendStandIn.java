// Stand-in for the app's backend, which can't be had: a small HTTP server on localhost (JDK
// com.sun.net.httpserver). It answers each request path from a data folder, one JSON file a path
// ("/Proom/MODIFY_COVER" is answered with DIR/Proom/MODIFY_COVER.json; a path without a file gets
// 404), and records every request the app sends (method, path, query, body). The app reaches it
// through the system property bralefen.backend, which HttpConstant reads. A listener (the push
// stand-in) is told of each request with the answer it got.
package com.bralefen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackendStandIn {

	/** The property that HttpConstant reads for the backend's base URL. */
	public static final String PROPERTY = "bralefen.backend";

	/** One request as the app sent it. */
	public static final class Recorded {
		public final String method;
		public final String path;
		public final String query;
		public final String body;
		/** The request's Cookie header (the signed-in user's token), or null. */
		public final String cookie;

		Recorded(String method, String path, String query, String body, String cookie) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
			this.cookie = cookie;
		}

		@Override
		public String toString() {
			return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : "\n  body: " + body);
		}
	}

	private final File dataDir;
	private final File recordFile;
	private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());
	private HttpServer server;
	private volatile java.util.function.BiConsumer<Recorded, String> listener;

	/** dataDir holds the answers; recordFile (may be null) gets one entry per request. */
	public BackendStandIn(File dataDir, File recordFile) {
		this.dataDir = dataDir;
		this.recordFile = recordFile;
	}

	/** Starts on 127.0.0.1 at port (0: any free port) and returns the base URL. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return url();
	}

	/** Starts and points the app at this server (system property bralefen.backend). */
	public String startAndPointApp(int port) throws IOException {
		String url = start(port);
		System.setProperty(PROPERTY, url);
		System.setProperty("com.bralefen.storage.baseUrl", url);
		return url;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Told of each request and its answer's text (null when it has none). */
	public void setListener(java.util.function.BiConsumer<Recorded, String> listener) {
		this.listener = listener;
	}

	public void stop() {
		if (server != null) server.stop(0);
	}

	/** The requests received so far, oldest first. */
	public List<Recorded> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			body = buf.toString(StandardCharsets.UTF_8);
		}
		Recorded recorded = new Recorded(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body,
				exchange.getRequestHeaders().getFirst("Cookie"));
		requests.add(recorded);
		if (recordFile != null) {
			synchronized (this) {
				try (OutputStream out = new FileOutputStream(recordFile, true)) {
					out.write((recorded + "\n").getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		File answer = answerFile(path);
		byte[] bytes;
		int status;
		if (answer != null) {
			bytes = Files.readAllBytes(answer.toPath());
			status = 200;
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else {
			bytes = ("no answer for " + path).getBytes(StandardCharsets.UTF_8);
			status = 404;
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		}
		// No kept-alive connections: a client must not reuse one after the stand-in restarts.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
		if (listener != null) listener.accept(recorded, answer == null ? null : new String(bytes, StandardCharsets.UTF_8));
	}

	/** DIR/path.json, if it exists inside the data folder. */
	private File answerFile(String path) throws IOException {
		if (path == null || path.equals("/") || path.contains("..")) return null;
		File file = new File(dataDir, path.substring(1) + ".json");
		if (!file.isFile()) return null;
		if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator)) return null;
		return file;
	}
}
