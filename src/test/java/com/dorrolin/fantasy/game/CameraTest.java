/*
 * Checks the capture and pick paths started by GameApp.takePicture and takePhoto. Each one opens
 * CameraActivity for a result, and CameraActivity starts a capture or gallery pick and then a
 * crop. Only a successful crop sends OnTakePhotoFinish with the output path to the engine. setUp
 * starts a fresh process at the game view, moves external storage, clears FileProvider's cache and
 * grants write permission; tearDown lets pending work settle. openCamera builds CameraActivity
 * from the intent the game started, and cropAnswered checks the crop request, answers it and
 * returns its output path.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ghlm.aligames.shadows.EngineLog;

import java.io.File;
import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** GameApp.takePicture / takePhoto: CameraActivity, the crop, the path to the engine. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	private GameApp game;

	@Before
	public void setUp() {
		EngineLog.clear();
		GameRun.freshProcess();
		game = GameRun.startToGameView().get();
		// Robolectric roots external storage apart from its public folders; FileProvider caches roots.
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() {
		GameRun.settle();
	}

	private CameraActivity openCamera() {
		// The game starts CameraActivity for a result, which is only recorded, so the activity is
		// built by hand from that intent.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
	}

	private static String cropAnswered(CameraActivity camera, Uri expectedSource, int result) {
		IntentForResult crop = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop must read from the capture target or the picked image.
		assertEquals(expectedSource, crop.intent.getData());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The answer carries an empty intent; the path comes from the request's EXTRA_OUTPUT,
		// where the crop writes.
		shadowOf(camera).receiveResult(crop.intent, result, new Intent());
		return out.getPath();
	}

	private static void engineGets(String path) {
		// Waits for an exact line, so the engine must receive precisely this path.
		GameRun.until("OnTakePhotoFinish(" + path + ")", () -> EngineLog.lines().contains("OnTakePhotoFinish(" + path + ")"), 5000);
	}

	@Test
	public void pictureAndPhotoAreCroppedAndPathsReachEngine() {
		GameApp.takePicture();
		CameraActivity camera = openCamera();
		IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture target is a content URI from the app's own FileProvider authority.
		assertEquals("com.ghlm.aligames.fileprovider", target.getAuthority());
		// Null data: a capture writes to the target URI, not into the result.
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
		engineGets(cropAnswered(camera, target, Activity.RESULT_OK));
		assertTrue(camera.isFinishing());

		// A file URI that need not exist; the test only checks that it is passed to the crop.
		Uri picked = Uri.fromFile(new File(game.getCacheDir(), "picked.png"));
		GameApp.takePhoto();
		CameraActivity photo = openCamera();
		IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Cleared so an earlier line cannot satisfy the wait if both crops use the same output
		// path.
		EngineLog.clear();
		engineGets(cropAnswered(photo, picked, Activity.RESULT_OK));
	}

	@Test
	public void withoutPermissionOnlyToastsAndCancelsClose() {
		// Without write permission the pick path only shows the toast and starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GameApp.takePhoto();
		CameraActivity denied = openCamera();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有存储权限，无法选取图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(denied).getNextStartedActivityForResult());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GameApp.takePhoto();
		CameraActivity pickCancelled = openCamera();
		// A cancelled pick finishes the activity with no crop.
		shadowOf(pickCancelled).receiveResult(shadowOf(pickCancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(pickCancelled.isFinishing());

		GameApp.takePicture();
		CameraActivity cropCancelled = openCamera();
		IntentForResult shot = shadowOf(cropCancelled).getNextStartedActivityForResult();
		shadowOf(cropCancelled).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// A cancelled crop finishes too; across all three cases the engine never hears
		// OnTakePhotoFinish.
		cropAnswered(cropCancelled, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Activity.RESULT_CANCELED);
		assertTrue(cropCancelled.isFinishing());
		assertFalse(EngineLog.has("OnTakePhotoFinish("));
	}
}
