package com.TalveDex;

import com.TalveDex.Interface.TalveDexCore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Local server standing for the fixed hosts the SDK names (the collector URL's JSON, the collector,
 * the dump upload), reached through the JVM's proxy settings. close() removes the SDK and restores
 * the proxy settings and the default uncaught-exception handler a test found.
 */
public class LocalCollector implements HttpHandler, AutoCloseable {
	public static final String URL_JSON = "http://url.analytics.example/ghlm_aligames.json";
	public static final String COLLECTOR = "http://collector.analytics.example/collect";

	public volatile int urlStatus = 200;
	public volatile int collectorStatus = 200;

	/** One request: "METHOD uri", its Content-Type, body and the status answered. */
	public static class Request {
		public String line, contentType;
		public byte[] body;
		public int status;
	}

	private final List<Request> requests = new ArrayList<Request>();
	private final HttpServer server;
	private final String oldHost = System.getProperty("http.proxyHost");
	private final String oldPort = System.getProperty("http.proxyPort");
	public final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public LocalCollector() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		String uri = exchange.getRequestURI().toString();
		request.line = exchange.getRequestMethod() + " " + uri;
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) body.write(buffer, 0, n);
		request.body = body.toByteArray();
		byte[] answer = new byte[0];
		request.status = 404;
		if (uri.equals(URL_JSON)) {
			request.status = urlStatus;
			answer = ("{\"url\":\"" + COLLECTOR + "\"}").getBytes("UTF-8");
		} else if (uri.equals(COLLECTOR)) {
			request.status = collectorStatus;
		} else if (uri.startsWith("http://dump.crash-upload.example/")) {
			request.status = 200;
		}
		synchronized (this) {
			requests.add(request);
		}
		exchange.sendResponseHeaders(request.status, request.status == 200 && answer.length > 0 ? answer.length : -1);
		OutputStream out = exchange.getResponseBody();
		if (request.status == 200) out.write(answer);
		out.close();
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** The records the collector accepted, in arrival order. */
	public List<JSONObject> records() throws Exception {
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (Request request : requests()) {
			if (request.line.equals("POST " + COLLECTOR) && request.status == 200) {
				records.add(new JSONObject(new String(request.body, "UTF-8")));
			}
		}
		return records;
	}

	/** The accepted records with that interface id. */
	public List<JSONObject> records(String interfaceId) throws Exception {
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (JSONObject record : records()) {
			if (record.getString("interfaceId").equals(interfaceId)) records.add(record);
		}
		return records;
	}

	/** Waits up to thirty seconds for condition; fails the test when it does not hold by then. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	@Override
	public void close() {
		TalveDexCore.RemoveInstance();
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		server.stop(0);
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
	}

	private static void restore(String key, String value) {
		if (value == null) System.clearProperty(key); else System.setProperty(key, value);
	}
}
