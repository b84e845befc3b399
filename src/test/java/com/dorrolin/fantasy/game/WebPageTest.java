/*
 * Exercises GameApp's web helpers against a local HttpServer that records each request as method,
 * URI, Content-Type, Content-Length and body, and always answers 200 with no body. loadUrlWebview
 * must start LedowebviewActivity, which openPage takes from the game's started-activity queue and
 * builds. The page test then drives the page's WebView shadow through link handling, history
 * buttons, reload and close. The request test checks that getHttpUrl's GET does not delay the
 * page, and that postHttpUrl sends a form with its byte length.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** GameApp.loadUrlWebview's page, getHttpUrl's check and postHttpUrl's form. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	/**
	 * Server threads add entries while the test thread reads them.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	private String base;
	private GameApp game;

	@Before
	public void setUp() throws Exception {
		GameRun.freshProcess();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// getFirst gives null for an absent header, so a plain GET is recorded as "null null"
			// with an empty body.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ exchange.getRequestHeaders().getFirst("Content-Length") + " " + new String(body, StandardCharsets.UTF_8));
			try {
				if (exchange.getRequestURI().getPath().equals("/check"))
					Thread.sleep(2000); // a slow server
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		game = GameRun.start().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
		GameRun.settle();
	}

	private LedowebviewActivity openPage() {
		// The page is reached only through the intent the game started, which must name
		// LedowebviewActivity.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(LedowebviewActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LedowebviewActivity.class, intent).setup().get();
	}

	private static void click(LedowebviewActivity page, int id) {
		page.findViewById(id).performClick();
	}

	@Test
	public void pageOpensInsideViewWithBackForwardReloadAndClose() {
		GameApp.loadUrlWebview(base + "/news.html");
		LedowebviewActivity page = openPage();
		WebView view = page.findViewById(R.id.ledowebView);
		ShadowWebView web = shadowOf(view);
		assertEquals(base + "/news.html", web.getLastLoadedUrl());

		// A link followed in the page opens in the same view (the WebView asks its client first).
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, base + "/event.html"));
		assertEquals(base + "/event.html", web.getLastLoadedUrl());

		web.pushEntryToHistory(base + "/news.html");
		web.pushEntryToHistory(base + "/event.html");
		// With news and then event in the history, the first Back goes back once; the second, with
		// nothing before news, only shows a toast.
		click(page, R.id.ledowebviewBack);
		click(page, R.id.ledowebviewBack);
		assertEquals(1, web.getGoBackInvocations());
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());

		// After that one step back there is one page ahead, so again only the first Forward
		// navigates.
		click(page, R.id.ledowebviewForward);
		click(page, R.id.ledowebviewForward);
		assertEquals(1, web.getGoForwardInvocations());
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

		click(page, R.id.ledowebviewReload);
		assertEquals(1, web.getReloadInvocations());
		click(page, R.id.ledowebviewfinish);
		assertTrue(page.isFinishing());
	}

	@Test
	public void urlIsCheckedWithGetAndFormIsPostedWithItsUtf8Length() {
		// The second argument does not reach the server: the recorded request carries only the
		// URL's own query.
		GameApp.getHttpUrl(base + "/check?id=7", "unused=1");
		long opening = System.currentTimeMillis();
		openPage();
		assertTrue("the page opens without waiting for the check", System.currentTimeMillis() - opening < 1500);
		GameRun.until("get", () -> requests.size() == 1, 5000);
		assertEquals(List.of("GET /check?id=7 null null "), requests);

		String form = "name=永恒之歌&lv=9";
		GameApp.postHttpUrl(base + "/report", form);
		GameRun.until("post", () -> requests.size() == 2, 5000);
		// Content-Length must count UTF-8 bytes: the form has 14 characters, but its four CJK
		// characters take 3 bytes each, giving 22.
		assertEquals("POST /report application/x-www-form-urlencoded " + form.getBytes(StandardCharsets.UTF_8).length + " " + form, requests.get(1));
	}
}
