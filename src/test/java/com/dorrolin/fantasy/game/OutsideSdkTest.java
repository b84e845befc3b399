/*
 * Exercises cloud file transfer, speech recognition and analytics as the engine and game call
 * them, checking the callbacks the engine receives in EngineLog and the analytics lines in
 * ShadowLog. Uploads go to a local TLS server that the JVM reaches through https proxy and
 * trust-store system properties; downloads use a plain local HTTP server. setUp gives each test a
 * new temp dir and reset process state, while tearDown clears those properties, re-enables the
 * analyzer, waits for start-up work and restores the default exception handler.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.dorrolin.fantasy.update.UpdateEngineActivity;
import com.ghlm.aligames.shadows.EngineLog;
import com.iflytek.cloud.SpeechRecognizer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Cloud files, speech and analytics as the engine and the game drive them (issue 7, jobs 2-4). */
@RunWith(RobolectricTestRunner.class)
public class OutsideSdkTest {
	/**
	 * Set by startFakeQiniu from a values array in the same order, and cleared in tearDown so
	 * later tests connect directly.
	 */
	private static final String[] PROXY_KEYS = { "https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
			"javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType" };
	private File dir;
	private Thread.UncaughtExceptionHandler savedHandler;

	@Before
	public void setUp() throws Exception {
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		EngineLog.clear();
		ShadowLog.clear();
		GameRun.freshProcess();
		// A fresh temp dir per test holds the bucket, the keystore and downloaded files.
		dir = Files.createTempDirectory("outside").toFile();
	}

	@After
	public void tearDown() {
		for (String key : PROXY_KEYS)
			System.clearProperty(key);
		PlayerAnalyzer.setAnalyzerEnable(true);
		GameRun.settle();
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	@Test
	public void qiniuUploadStoresFileUnderKeyAndEngineHearsResult() throws Exception {
		File bucket = new File(dir, "bucket");
		startFakeQiniu(bucket);
		GameRun.startToGameView();
		File voice = new File(dir, "talk.tmf");
		Files.write(voice.toPath(), "encoded voice frames".getBytes(StandardCharsets.UTF_8));
		// The upload policy names bucket:key as its scope and a deadline one hour ahead in epoch
		// seconds; the token is access key, signature and the URL-safe Base64 policy, joined by
		// colons.
		String policy = "{\"scope\":\"voices:v-1\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
		qiniumanager.UploadFile(voice.getPath(), "v-1", "ak:sign:" + Base64.getUrlEncoder().encodeToString(policy.getBytes()));
		// The upload runs off the main looper and must set up the proxy tunnel and TLS first,
		// hence the longer 20 s wait.
		GameRun.until("upload result", () -> EngineLog.has("OnQiniuUploadResult("), 20000);
		assertEquals(List.of("OnQiniuUploadResult(v-1, true)"), lines("OnQiniuUpload"));
		// The file stored under key v-1 must match the source byte for byte.
		assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(new File(bucket, "v-1").toPath()));

		// A token without the expected parts must end as a failed upload, reported under its own
		// key.
		qiniumanager.UploadFile(voice.getPath(), "v-2", "not-a-token");
		GameRun.until("refused upload", () -> EngineLog.has("OnQiniuUploadResult(v-2"), 5000);
		assertTrue(EngineLog.has("OnQiniuUploadResult(v-2, false)"));
	}

	@Test
	public void qiniuDownloadFetchesFileAndFailureDeletesPartialFile() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// /cut promises 1000 bytes but sends only 5 and closes, so the client reaches end of
			// stream early.
			boolean cut = exchange.getRequestURI().getPath().equals("/cut");
			exchange.sendResponseHeaders(200, cut ? 1000 : 5);
			exchange.getResponseBody().write("voice".getBytes(StandardCharsets.UTF_8));
			exchange.getResponseBody().flush();
			exchange.close();
		});
		server.start();
		try {
			GameRun.startToGameView();
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			// Arguments: URL, target dir ending in "/", file name and timeout in ms.
			qiniumanager.DownloadFile(url + "/ok", dir.getPath() + "/", "ok.tmf", 5000);
			GameRun.until("download", () -> EngineLog.has("OnQiniuDownloadSeccess("), 5000);
			assertTrue(EngineLog.has("OnQiniuDownloadSeccess(ok.tmf, 200)"));
			assertEquals("voice", new String(Files.readAllBytes(new File(dir, "ok.tmf").toPath()), StandardCharsets.UTF_8));

			qiniumanager.DownloadFile(url + "/cut", dir.getPath() + "/", "cut.tmf", 5000);
			GameRun.until("failure", () -> EngineLog.has("OnQiniuDownloadFail("), 5000);
			assertTrue(EngineLog.has("OnQiniuDownloadFail(cut.tmf, "));
			// The partly written file from the failed download must be deleted.
			assertFalse(new File(dir, "cut.tmf").exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void speechTextReachesEngineAndBadInputOrBusyRecognizerFailsOnce() throws Exception {
		GameRun.startToGameView();
		IFlyTekManager.InitSdk();
		File audio = new File(UpdateEngineActivity.getAssetsOutDir(), "AudioFiles");
		audio.mkdirs();
		// 16000 samples at level 3000; the expected result below reports a one-second length and a
		// volume of 3000 for this file.
		Files.write(new File(audio, "hi.pcm").toPath(), pcm(16000, 3000));
		Files.write(new File(audio, "again.pcm").toPath(), pcm(8000, 3000));
		// The silent file, the empty file, and "none", which has no file at all, are the three
		// inputs that must each fail.
		Files.write(new File(audio, "quiet.pcm").toPath(), pcm(8000, 0));
		Files.write(new File(audio, "empty.pcm").toPath(), new byte[0]);

		IFlyTekManager.StartVoiceRecognize("hi");
		SpeechRecognizer recognizer = ReflectionHelpers.getStaticField(IFlyTekManager.class, "mSpeechRecognizer");
		// The first recognition must still be listening when the second call arrives, so the
		// second meets a busy recognizer.
		GameRun.until("listening", recognizer::isListening, 2000);
		IFlyTekManager.StartVoiceRecognize("again");
		GameRun.until("text", () -> EngineLog.has("onIFlyTekRecognizedResult(hi, 语音"), 5000);
		// the busy call fails at once under its own name, and the file under way keeps its text
		assertEquals(List.of("onIFlyTekRecognizedResult(again, , false)", "onIFlyTekRecognizedResult(hi, 语音1.0秒，音量3000, true)"),
				lines("onIFlyTek"));

		// Each bad input must yield exactly one false result; the 100 ms sleep gives a second,
		// late callback time to appear.
		for (String name : new String[] { "quiet", "none", "empty" }) {
			EngineLog.clear();
			IFlyTekManager.StartVoiceRecognize(name);
			GameRun.until(name, () -> EngineLog.has("onIFlyTek"), 5000);
			Thread.sleep(100);
			assertEquals(List.of("onIFlyTekRecognizedResult(" + name + ", , false)"), lines("onIFlyTek"));
		}

		// a recognizer that will not start answers the file as failed
		EngineLog.clear();
		// A recognizer whose startListening returns a nonzero code, 20001, so the start itself
		// fails.
		ReflectionHelpers.setStaticField(IFlyTekManager.class, "mSpeechRecognizer", new SpeechRecognizer() {
			@Override
			public int startListening(com.iflytek.cloud.RecognizerListener listener) {
				return 20001;
			}
		});
		IFlyTekManager.StartVoiceRecognize("hi");
		GameRun.until("start error", () -> EngineLog.has("onIFlyTek"), 5000);
		assertEquals(List.of("onIFlyTekRecognizedResult(hi, , false)"), lines("onIFlyTek"));
		// Puts the real recognizer back in the static field for whatever runs next.
		ReflectionHelpers.setStaticField(IFlyTekManager.class, "mSpeechRecognizer", recognizer);
	}

	@Test
	public void analyticsHearGameStartAndLogin() {
		// as in a new process: no umeng event sent yet, no Flurry session
		ReflectionHelpers.<Map<?, ?>>getStaticField(PlayerAnalyzer.class, "s_umeng_mapEventTAGCurPlayed").clear();
		ReflectionHelpers.setStaticField(FlurryManager.class, "s_sessionStarted", false);
		ReflectionHelpers.setStaticField(FlurryManager.class, "s_openTimedEvent", null);
		GameRun.startToGameView();
		assertTrue(log("UMGameAgent").contains("onResume MyGame"));
		assertTrue(log("MobclickAgent").contains("onEvent android_one_insfplay_click_gameicon"));
		// The session must start before any other Flurry line, using the key shown.
		assertEquals("onStartSession FLURRY-LOCAL-KEY", log("FlurryAgent").get(0));

		ShadowLog.clear();
		// Login opens a dialog; clicking its positive button logs in, and the engine hears result
		// 0.
		JniProxy.login();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameRun.until("login", () -> EngineLog.has("nativeOnLogined(0)"), 5000);
		List<String> flurry = log("FlurryAgent");
		int open = flurry.indexOf("logEvent EVENT_JNIPROXY_SHOWLOGIN timed");
		int close = flurry.indexOf("endTimedEvent EVENT_JNIPROXY_SHOWLOGIN");
		// The timed show-login event must open and then close, and the success event must be the
		// very next Flurry line after the close.
		assertTrue(flurry.toString(), open >= 0 && close > open);
		assertEquals("logEvent EVENT_SDKLOGIN_SUCCESS timed", flurry.get(close + 1));
	}

	@Test
	public void umengRulesOncePerPlayFirstPlayPropertiesAndValue() {
		PlayerAnalyzer.setAnalyzerEnable(true);
		// With first play unset, the first-play record is ignored; once it is set, o7_first is
		// sent only once, despite two calls.
		PlayerAnalyzer.setHasEnterGameSceneCurInstall(false);
		PlayerAnalyzer.setFristPlayGameCurInstall(false);
		PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("o7_first");
		PlayerAnalyzer.setFristPlayGameCurInstall(true);
		PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("o7_first");
		PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("o7_first");
		// o7_first was already sent during this play, so the once-per-play record sends nothing
		// more.
		PlayerAnalyzer.umeng_RecordEventOneTimeOnePlay("o7_first");
		// Before a scene is entered, the till-scene record sends o7_once, and the once-per-play
		// call after it is dropped; after entering, o7_scene is not sent.
		PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("o7_once");
		PlayerAnalyzer.umeng_RecordEventOneTimeOnePlay("o7_once");
		// Multi-time events are sent on every call, giving two o7_multi lines.
		PlayerAnalyzer.umeng_RecordEventMultiTimeOnePlay("o7_multi");
		PlayerAnalyzer.umeng_RecordEventMultiTimeOnePlay("o7_multi");
		PlayerAnalyzer.setHasEnterGameSceneCurInstall(true);
		PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("o7_scene");
		// Of the four o7_buy calls, only the one with item sword is logged, without the empty cnt;
		// the later axe call and the unknown record type "sometimes" send nothing.
		PlayerAnalyzer.umeng_RecordEventWithProperty("{\"eventtag\":\"o7_buy\",\"recordtimetype\":\"one_oneplay\"}");
		PlayerAnalyzer.umeng_RecordEventWithProperty("{\"eventtag\":\"o7_buy\",\"recordtimetype\":\"one_oneplay\",\"item\":\"sword\",\"cnt\":\"\"}");
		PlayerAnalyzer.umeng_RecordEventWithProperty("{\"eventtag\":\"o7_buy\",\"recordtimetype\":\"one_oneplay\",\"item\":\"axe\"}");
		PlayerAnalyzer.umeng_RecordEventWithProperty("{\"eventtag\":\"o7_buy\",\"recordtimetype\":\"sometimes\",\"item\":\"axe\"}");
		// Value events: o7_pay with 42 is logged with its shop property, the 12.5 one without a
		// property is not, and o7_gift logs an empty map with value 7.
		PlayerAnalyzer.umeng_RecordEventWithPropertyAndData("{\"eventtag\":\"o7_pay\",\"recordtimetype\":\"multi_oneplay\",\"eventnumdata\":\"42\",\"shop\":\"a\"}");
		PlayerAnalyzer.umeng_RecordEventWithPropertyAndData("{\"eventtag\":\"o7_pay\",\"recordtimetype\":\"multi_oneplay\",\"eventnumdata\":\"12.5\"}");
		PlayerAnalyzer.umeng_RecordEventWithPropertyAndData("{\"eventtag\":\"o7_gift\",\"recordtimetype\":\"one_oneplay\",\"eventnumdata\":\"7\"}");
		// Saving logs onKillProcess once; after the analyzer is disabled, neither the event nor a
		// second save is logged.
		PlayerAnalyzer.umeng_saveStas();
		PlayerAnalyzer.setAnalyzerEnable(false);
		PlayerAnalyzer.umeng_RecordEventMultiTimeOnePlay("o7_multi");
		PlayerAnalyzer.umeng_saveStas();
		assertEquals(List.of("onEvent o7_first", "onEvent o7_once", "onEvent o7_multi", "onEvent o7_multi",
				"onEvent o7_buy {item=sword}", "onEventValue o7_pay {shop=a} 42", "onEventValue o7_gift {} 7", "onKillProcess"),
				log("MobclickAgent"));
	}

	private static List<String> log(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	private static List<String> lines(String prefix) {
		List<String> found = new ArrayList<>();
		for (String line : EngineLog.lines())
			if (line.startsWith(prefix))
				found.add(line);
		return found;
	}

	// 16-bit little-endian samples alternating between +level and -level
	private static byte[] pcm(int samples, int level) {
		// Two bytes per sample, low byte first; level 3000 (0x0BB8) becomes B8 0B, and -3000
		// becomes 48 F4.
		byte[] data = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			int v = i % 2 == 0 ? level : -level;
			data[2 * i] = (byte) v;
			data[2 * i + 1] = (byte) (v >> 8);
		}
		return data;
	}

	/**
	 * Qiniu's servers, reached through the VM's proxy settings: the SDK's https requests arrive as
	 * CONNECT, then TLS with a certificate made here for its host names; the zone query names the
	 * upload host and a form upload is stored in bucket under its key.
	 */
	private void startFakeQiniu(File bucket) throws Exception {
		bucket.mkdirs();
		File keys = new File(dir, "qiniu.p12");
		// keytool makes an EC key pair in a PKCS12 store, valid for two days, whose SAN lists the
		// zone and upload host names so TLS host checks pass.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "qiniu",
				"-keyalg", "EC", "-dname", "CN=qiniu", "-ext", "SAN=dns:uc.qbox.me,dns:upload.qiniup.com", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret").redirectErrorStream(true).start();
		// Reads all of keytool's output before waiting, so a full pipe cannot block the process.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keys.toPath())) {
			store.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Only key managers are given, since this context serves as the TLS server and checks no
		// client certificates.
		tls.init(kmf.getKeyManagers(), null, null);
		// Port 0 picks a free port on the loopback address.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					// One thread per connection, so a kept-alive tunnel cannot stop new
					// connections from being accepted.
					new Thread(() -> serveQiniu(s, tls, bucket)).start();
				} catch (Exception e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		// Matches PROXY_KEYS index by index: https traffic goes through this port as a proxy, and
		// the same keystore serves as the trust store.
		String[] values = { "127.0.0.1", String.valueOf(server.getLocalPort()), keys.getPath(), "secret", "PKCS12" };
		for (int i = 0; i < PROXY_KEYS.length; i++)
			System.setProperty(PROXY_KEYS[i], values[i]);
	}

	private static void serveQiniu(Socket socket, SSLContext tls, File bucket) {
		try (Socket s = socket) {
			String line = readLine(s.getInputStream());
			// Only proxy CONNECT tunnels are served; any other first line closes the socket.
			if (line == null || !line.startsWith("CONNECT "))
				return;
			// Skips the CONNECT request's headers up to the blank line that ends them.
			while (!readLine(s.getInputStream()).isEmpty()) {
			}
			s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			// Wraps the existing tunnel socket in TLS as the server side; closing the TLS socket
			// also closes the underlying one.
			SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true);
			ssl.setUseClientMode(false);
			InputStream in = ssl.getInputStream();
			OutputStream out = ssl.getOutputStream();
			// Serves requests one after another on the same connection until the stream ends or a
			// blank request line arrives.
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int length = 0;
				String header;
				// "content-length:" is 15 characters, so the number starts right after it; the
				// body is then read as exactly that many bytes.
				while (!(header = readLine(in)).isEmpty())
					if (header.toLowerCase().startsWith("content-length:"))
						length = Integer.parseInt(header.substring(15).trim());
				String body = new String(in.readNBytes(length), StandardCharsets.ISO_8859_1);
				// The default reply to the zone query names upload.qiniup.com as the only
				// accelerated upload host, cached for a day.
				String json = "{\"ttl\":86400,\"up\":{\"acc\":{\"main\":[\"upload.qiniup.com\"]},\"src\":{\"main\":[]},"
						+ "\"old_acc\":{\"main\":[]},\"old_src\":{\"main\":[]}}}";
				// A form upload posted to the root is stored under its key field, and the reply
				// echoes the key.
				if (line.startsWith("POST / ")) {
					String key = part(body, "key");
					// ISO-8859-1 maps each byte to one char and back, so the file bytes come
					// through unchanged.
					Files.write(new File(bucket, key).toPath(), part(body, "file").getBytes(StandardCharsets.ISO_8859_1));
					json = "{\"key\":\"" + key + "\"}";
				}
				byte[] reply = json.getBytes(StandardCharsets.UTF_8);
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nX-Reqid: fake\r\nContent-Length: " + reply.length
						+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(reply);
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// the content of the multipart form field name
	private static String part(String body, String name) {
		// The content starts after the blank line following the field's name="..." header and ends
		// before the next boundary line; for example, the field key yields v-1.
		int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
		return body.substring(start, body.indexOf("\r\n--", start));
	}

	private static String readLine(InputStream in) throws Exception {
		StringBuilder text = new StringBuilder();
		int c;
		// Reads up to a newline, dropping carriage returns; null is returned only when the stream
		// ends before any character, and a blank line gives an empty string.
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				text.append((char) c);
		return c == -1 && text.length() == 0 ? null : text.toString();
	}
}
