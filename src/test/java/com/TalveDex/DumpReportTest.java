/*
 * Checks that a crash dump left in the cache's crashes folder before start-up is zipped with the
 * last session's log and a device-info file, posted as a multipart upload to the dump host, and
 * then deleted. It also checks that LedoCrashSdk log lines, written at once or queued, land in its
 * log file in call order with a timestamp. Each test opens a LocalCollector, which points the
 * JVM's HTTP proxy at a local server recording every request, and closes it afterwards.
 */
package com.TalveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.TalveDex.Interface.TalveDexCore;
import com.dorrolin.bomb.LedoCrashSdk;
import com.ghlm.aligames.shadows.EngineLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * LedoCrashSdk's log thread can start once per class loader, so this class runs in a sandbox of its
 * own (its instrumented packages differ from the others') and starts the SDK once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.TalveDex.Interface")
public class DumpReportTest {
	private LocalCollector collector;

	@Before
	public void setUp() throws Exception {
		collector = new LocalCollector();
		// Cleared so that the setUpBreakpad check below sees only this test's engine calls.
		EngineLog.clear();
	}

	@After
	public void tearDown() {
		// Removes the SDK instance and restores the proxy properties and the default
		// uncaught-exception handler, so no global state outlives the test.
		collector.close();
	}

	@Test
	public void waitingDumpsAreZippedWithLogsAndDeviceInfoAndUploaded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Falls back to cacheDir/cache when there is no external cache; the setUpBreakpad check
		// below expects the SDK to use this same folder.
		File cache = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : new File(app.getCacheDir(), "cache");
		write(new File(cache, "crashes/a1.dmp"), "minidump");
		// Stored under the _ct name; the zip is expected to carry it as ledo_game.log.
		write(new File(cache, "log/ledo_game_ct.log"), "last session");

		TalveDexCore.CreateInstance(app, true, true, "md5");
		// The upload happens in the background, so the test polls for up to thirty seconds until a
		// request to the dump host shows up.
		LocalCollector.await("dump upload", () -> upload() != null);

		LocalCollector.Request upload = upload();
		assertEquals("POST http://dump.crash-upload.example/upload_android_dump?appToken=androidghlm_aligames&appVersion=md5", upload.line);
		assertTrue(upload.contentType, upload.contentType.startsWith("multipart/form-data"));
		// ISO-8859-1 maps each byte to exactly one char, so indexes found in this string are also
		// byte offsets into the raw body passed to unzip.
		String body = new String(upload.body, StandardCharsets.ISO_8859_1);
		int part = body.indexOf("Content-Disposition: form-data; name=\"upload\"; filename=\"com.ghlm.aligames_1.zip\"");
		assertTrue(body, part >= 0);
		// The zip bytes start right after the blank line ending the part's headers; +4 skips that
		// CRLF CRLF.
		Map<String, String> zip = unzip(upload.body, body.indexOf("\r\n\r\n", part) + 4);
		assertEquals("minidump", zip.get("a1.dmp"));
		assertEquals("last session", zip.get("ledo_game.log"));
		assertTrue(zip.get("deviceinfo.txt"), zip.get("deviceinfo.txt").startsWith("gameid: androidghlm_aligames\npackagename: com.ghlm.aligames\n"));
		assertFalse("a core index is no CPU name", zip.get("deviceinfo.txt").matches("(?s).*\ncpu: \\d+\n.*"));
		assertFalse(new File(cache, "crashes/a1.dmp").exists());
		assertTrue(EngineLog.has("setUpBreakpad(" + cache + "/crashes)"));

		LedoCrashSdk.log("written now", 0);
		LedoCrashSdk.log("queued");
		// The queued line is written by the SDK's log thread, so the file is polled until it
		// appears.
		File log = new File(LedoCrashSdk.getLogFileDir());
		LocalCollector.await("queued log line", () -> read(log).contains("queued"));
		assertTrue(read(log), read(log).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d written now\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d queued\n"));
	}

	private LocalCollector.Request upload() {
		for (LocalCollector.Request request : collector.requests()) {
			// Returns the first request to the dump host, or null while none has arrived, which
			// makes it usable as the await condition.
			if (request.line.startsWith("POST http://dump.crash-upload.example/")) return request;
		}
		return null;
	}

	/**
	 * Maps each entry name to its UTF-8 text; a repeated name keeps the last entry read.
	 */
	private static Map<String, String> unzip(byte[] bytes, int offset) throws Exception {
		Map<String, String> entries = new HashMap<String, String>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes, offset, bytes.length - offset));
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
		}
		return entries;
	}

	private static void write(File file, String text) throws Exception {
		// Creates the crashes and log folders, which do not exist in a fresh cache.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
