/*
 * Runs the updater's download and file code against a local HttpServer that serves a 100000-byte
 * random file and a short text, and answers 404 with no body for any other path. The
 * DownloadingUpdater shadow replaces the native resource update: when keys is set, it queues those
 * keys through download. download calls AsynFileDownloader's statics by reflection in the order
 * Clear, InitUrlAndDestdir, DownloadOneFileAsyn per key, then StartDownload. Progress and results
 * come back as native notices recorded in EngineLog. The statics prefix, keys and dest are shared
 * with the shadow and are reset in setUp and tearDown.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrolin.fantasy.update.AsynFileDownloader;
import com.dorrolin.fantasy.update.UpdateEngineActivity;
import com.dorrolin.fantasy.update.Utils;
import com.ghlm.aligames.shadows.EngineLog;
import com.ghlm.aligames.shadows.ShadowUpdateEngineActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** The updater's downloads and file helpers, as the native updater calls them (issue 7, job 1). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateDownloadTest.DownloadingUpdater.class)
public class UpdateDownloadTest {
	/**
	 * Filled in setUp from a fixed Random seed, so its bytes are the same on every run.
	 */
	private static final byte[] BIG = new byte[100000];
	private static final byte[] SMALL = "artres patch".getBytes(StandardCharsets.UTF_8);
	/**
	 * These are static because the static shadow method and download read them; keys stays null
	 * unless a test wants the updater to fetch.
	 */
	private static String prefix;
	private static String[] keys;
	private static File dest;
	private HttpServer server;
	private Thread.UncaughtExceptionHandler savedHandler;

	/** The native updater when it has files to fetch: it queues them and waits for the notices. */
	@Implements(UpdateEngineActivity.class)
	public static class DownloadingUpdater extends ShadowUpdateEngineActivity {
		@Implementation
		protected static void nativeStartResourceUpdate() {
			// With no keys the base shadow's behaviour is kept, so tests that only start the game
			// are unaffected.
			if (keys == null) {
				ShadowUpdateEngineActivity.nativeStartResourceUpdate();
				return;
			}
			EngineLog.call("nativeStartResourceUpdate");
			download(keys);
		}
	}

	@Before
	public void setUp() throws Exception {
		// The default handler is saved here and put back in tearDown, so any replacement made
		// during a test does not outlive it.
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		EngineLog.clear();
		ShadowLog.clear();
		GameRun.freshProcess();
		new Random(7).nextBytes(BIG);
		Map<String, byte[]> files = new HashMap<>();
		files.put("/res/big.bin", BIG);
		files.put("/res/a.txt", SMALL);
		// Port 0 lets the system pick a free port; prefix is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A length of -1 sends the headers with no body, so an unknown path gets a bare 404.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		prefix = "http://127.0.0.1:" + server.getAddress().getPort() + "/res/";
		dest = Files.createTempDirectory("dl").toFile();
		keys = null;
	}

	@After
	public void tearDown() {
		keys = null;
		GameRun.settle();
		server.stop(0);
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	/**
	 * Each batch starts with Clear and sets the URL prefix and destination (with a trailing slash)
	 * before queueing keys; StartDownload comes last, after every key is queued.
	 */
	static void download(String... urlkeys) {
		jni("Clear");
		jni("InitUrlAndDestdir", prefix, dest.getPath() + "/");
		for (String key : urlkeys)
			jni("DownloadOneFileAsyn", key);
		jni("StartDownload");
	}

	// the native side reaches the package's statics through JNI, whatever their access
	private static void jni(String name, String... args) {
		try {
			// Every argument is a String, so the parameter types are all String.class and the
			// method is found by name and arity; a lookup or invocation failure becomes an
			// AssertionError.
			Class<?>[] types = new Class<?>[args.length];
			java.util.Arrays.fill(types, String.class);
			Method m = AsynFileDownloader.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			m.invoke(null, (Object[]) args);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> completions() {
		List<String> done = new ArrayList<>();
		// The prefix matches both nativeNotifyCompleted() and nativeNotifyCompletedFailed(), so
		// the count covers batches finished either way.
		for (String line : EngineLog.lines())
			if (line.startsWith("nativeNotifyCompleted"))
				done.add(line);
		return done;
	}

	@Test
	public void updaterDownloadsReachUpdateThreadAndCompletionNotices() throws Exception {
		// keys are set before start, so the shadow downloads both files once the updater begins.
		keys = new String[] { "big.bin", "a.txt" };
		GameRun.start();
		GameRun.until("downloads", () -> completions().size() == 1, 8000);
		assertEquals(List.of("nativeNotifyCompleted()"), completions());
		assertArrayEquals(BIG, Files.readAllBytes(new File(dest, "big.bin").toPath()));
		assertArrayEquals(SMALL, Files.readAllBytes(new File(dest, "a.txt").toPath()));
		// The 100000-byte file is reported in two steps, 65536 then 34464, which add up to its
		// size.
		assertTrue(EngineLog.has("nativeNotifyDownSizeChanged(65536, big.bin)"));
		assertTrue(EngineLog.has("nativeNotifyDownSizeChanged(34464, big.bin)"));
		assertTrue(EngineLog.has("nativeNotifyDownFileSuc(big.bin)"));
		assertTrue(EngineLog.has("nativeNotifyDownFileSuc(a.txt)"));

		// a second batch with a missing file ends failed, after both files were answered
		download("a.txt", "gone.bin");
		GameRun.until("second batch", () -> completions().size() == 2, 8000);
		List<String> lines = EngineLog.lines();
		// The batch result is the last line logged, so nothing is reported after it.
		assertEquals("nativeNotifyCompletedFailed()", lines.get(lines.size() - 1));
		assertTrue(EngineLog.has("nativeNotifyDownFileFail(gone.bin)"));
		assertFalse(new File(dest, "gone.bin").exists());

		// Ending the update lets the game go on to create its view.
		UpdateEngineActivity.NotifyEnd();
		GameRun.until("game view", () -> GameApp.mView != null, 8000);
	}

	@Test
	public void urlDownloadReportsToEngineOnGlThread() throws Exception {
		GameRun.startToGameView();
		// two downloads under way at once each report their own index
		AsynFileDownloader.StartDownloadUrl(prefix + "big.bin", dest.getPath(), "notice.bin", 5000, 3);
		AsynFileDownloader.StartDownloadUrl(prefix + "gone.bin", dest.getPath(), "gone.bin", 5000, 4);
		GameRun.until("both results", () -> EngineLog.has("OnDownloadURLSuc(") && EngineLog.has("OnDownloadURLFailed("), 5000);
		// The log is passed as the failure message, to show what was reported if the success line
		// is missing.
		assertTrue(EngineLog.lines().toString(), EngineLog.has("OnDownloadURLSuc(notice.bin, 3)"));
		assertTrue(EngineLog.has("OnDownloadURLFailed(gone.bin, 4)"));
		assertArrayEquals(BIG, Files.readAllBytes(new File(dest, "notice.bin").toPath()));
	}

	@Test
	public void fileHelpersCheckCopyUnzipAndRemove() throws Exception {
		File dir = new File(dest, "a/b");
		UpdateEngineActivity.CreateDir(dir.getPath());
		assertTrue(dir.isDirectory());
		File so = new File(dir, "libgame.so");
		Files.write(so.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		// This is the well-known MD5 of "hello"; a missing file yields an empty string instead.
		assertEquals("5d41402abc4b2a76b9719d911017c592", UpdateEngineActivity.GetFileMD5(so.getPath()));
		assertEquals("", UpdateEngineActivity.GetFileMD5(new File(dir, "none").getPath()));
		File hash = new File(dest, "libgame.md5");
		Files.write(hash.toPath(), "5d41402abc4b2a76b9719d911017c592\n".getBytes(StandardCharsets.UTF_8));
		// The hash file holds the hex digest followed by a newline, and CheckMD5 matches it
		// against the file's own digest; a missing hash file gives false.
		assertTrue(UpdateEngineActivity.CheckMD5(so.getPath(), hash.getPath()));
		Files.write(hash.toPath(), "0d41402abc4b2a76b9719d911017c592\n".getBytes(StandardCharsets.UTF_8));
		assertFalse(UpdateEngineActivity.CheckMD5(so.getPath(), hash.getPath()));
		assertFalse(UpdateEngineActivity.CheckMD5(so.getPath(), new File(dest, "none.md5").getPath()));
		File zeroLed = new File(dir, "zero.so");
		Files.write(zeroLed.toPath(), "hello33".getBytes(StandardCharsets.UTF_8));
		// The digest of "hello33" begins with 00, so both digests must keep the leading zeros and
		// their full 32-digit length for the next check to pass.
		assertEquals("005529451481309d2b8f708bbb81ea41", UpdateEngineActivity.GetFileMD5(zeroLed.getPath()));
		Files.write(hash.toPath(), "005529451481309d2b8f708bbb81ea41\n".getBytes(StandardCharsets.UTF_8));
		assertTrue("leading zeros count", UpdateEngineActivity.CheckMD5(zeroLed.getPath(), hash.getPath()));

		File copy = new File(dest, "private/lib/libgame.so");
		UpdateEngineActivity.copyLib(so.getPath(), copy.getPath());
		assertEquals("hello", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
		// Copying from a missing source removes the copy made before, instead of leaving it in
		// place.
		UpdateEngineActivity.copyLib(new File(dir, "none.so").getPath(), copy.getPath());
		assertFalse("a failed copy leaves no library to load", copy.exists());

		File zip = new File(dest, "patch.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The archive holds a directory entry, a file, and an entry that climbs out of the
			// target with ../.
			for (String name : new String[] { "res/", "res/ui.png", "../escape.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/"))
					out.write(name.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		File target = new File(dest, "unzipped");
		assertTrue(UpdateEngineActivity.unZipFileToTargetDir(zip.getPath(), target.getPath()));
		assertEquals("res/ui.png", new String(Files.readAllBytes(new File(target, "res/ui.png").toPath()), StandardCharsets.UTF_8));
		// target's parent is dest, so ../escape.txt would land here; the unzip still reports true
		// while not writing it there.
		assertFalse(new File(dest, "escape.txt").exists());
		assertFalse(UpdateEngineActivity.unZipFileToTargetDir(new File(dest, "none.zip").getPath(), target.getPath()));

		// Removes a together with the nested b and the file written into it.
		UpdateEngineActivity.RemoveDir(new File(dest, "a").getPath());
		assertFalse(new File(dest, "a").exists());
	}

	@Test
	public void updateUrlSelectionIsSavedUnderArtres() {
		GameRun.start();
		// update_need_select is 0 in this build: no choice of update address is asked for
		assertFalse(UpdateEngineActivity.needToSelectUpdateUrl());
		UpdateEngineActivity.saveHaveSelectUpdateUrl();
		// The choice is stored as a properties file with key haveselected, under artres in the
		// assets output directory.
		String file = UpdateEngineActivity.getAssetsOutDir() + "/artres/updatetype";
		assertEquals("yes", Utils.loadConfig(file).getProperty("haveselected"));
	}
}
