/*
 * Runs the game's APK update check against a local HTTP server and follows the offer dialog, the
 * download service and the result dialog. setUp binds the server to the port of the update_url
 * resource and records each request path. It serves a one-entry version list with verCode 2 for
 * any .json path and the byte array at /dl/new.apk, and answers 404 to anything else.
 * offerAndDownload starts the game, accepts the offer and runs AppUpdateService by hand. The two
 * tests differ only in whether the package manager reports the archive signed like the installed
 * app. tearDown stops the server and zeroes AppUpdateManager's static server version for the next
 * test.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.dorrolin.fantasy.update.AppUpdateManager;
import com.dorrolin.fantasy.update.AppUpdateService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The new-APK flow: version JSON, offer, download service, result. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Appended on the server's handler thread and read on the test thread, hence a copy-on-write
	 * list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Only its length is checked, against the size of the downloaded file.
	 */
	private final byte[] apk = new byte[60000];
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		GameRun.freshProcess();
		// The app requests the host and port from its own update_url, so the server must listen on
		// that port.
		int port = new URL(app.getString(R.string.update_url)).getPort();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			// The exact download path gets the APK bytes, any other non-.json path gets null and
			// so a 404, and every .json path gets the version list pointing back to this server.
			byte[] body = path.equals("/dl/new.apk") ? apk : !path.endsWith(".json") ? null
					: ("[{\"verCode\":\"2\",\"apkurl\":\"http://127.0.0.1:" + port + "/dl/new.apk\"}]").getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer the response has no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// The static survives between tests, so it is reset to keep a remembered version from
		// skipping or altering the next check.
		ReflectionHelpers.setStaticField(AppUpdateManager.class, "m_ServerVersion", 0);
	}

	private static AlertDialog dialogTitled(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null unless the latest alert is showing with exactly this title, so it can serve
		// as a polling condition.
		return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
	}

	/** Runs the game to the offer, takes 更新 and runs the service it starts. */
	private AppUpdateService offerAndDownload() {
		GameRun.start();
		GameRun.until("软件升级", () -> dialogTitled("软件升级") != null, 10000);
		// The version file path is built from the platform id and channel id; the test asserts the
		// app asked for exactly it.
		String json = "/app/plat_" + JniProxy.getPlatformID() + "_b_cid_" + app.getString(R.string.channel_id) + "com_ghlm_aligames.json";
		assertTrue(requests.contains(json));
		AlertDialog offer = dialogTitled("软件升级");
		assertEquals("发现新版本，立即更新", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
		// The started service does not run by itself, so it is built from the captured intent and
		// given create and one start command.
		return Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1).get();
	}

	private File downloaded() {
		return new File(new File(app.getExternalFilesDir(null), "gameapk"), "fantasy.apk");
	}

	@Test
	public void newerVersionIsDownloadedWithProgressAndForeignSignatureFails() {
		AppUpdateService service = offerAndDownload();
		// With no matching signature arranged, the download is expected to end in the failure
		// dialog and the service stops itself.
		GameRun.until("下载失败", () -> dialogTitled("下载失败") != null, 10000);
		assertTrue("the service ends with its download", shadowOf(service).isStoppedBySelf());
		assertEquals(apk.length, downloaded().length());
		ProgressDialog progress = null;
		// Keeps the last ProgressDialog shown, whose message must read as a percentage and which
		// must be dismissed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				progress = (ProgressDialog) d;
		assertTrue(shadowOf(progress).getMessage().toString().matches("正在更新，进度：\\d+%"));
		assertTrue(shadowOf(progress).hasBeenDismissed());
	}

	@Test
	public void archiveSignedLikeInstalledAppIsOfferedForInstall() {
		// The same signature is set on the installed package and on the archive info for the
		// download path, which leads to the install offer.
		Signature key = new Signature("30820122");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { key };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { key };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(downloaded().getAbsolutePath(), archive);
		offerAndDownload();
		GameRun.until("install offer", () -> dialogTitled("暗黑黎明") != null, 10000);
		AlertDialog done = dialogTitled("暗黑黎明");
		assertEquals("下载成功，点击确定安装！", shadowOf(done).getMessage().toString());
		// The install intent is started as soon as the success dialog shows; the OK click starts
		// another for the same file.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(downloaded()), install.getData());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.fromFile(downloaded()), shadowOf(app).getNextStartedActivity().getData());
	}
}
