/*
 * Drives MyGame's login and post-init steps with both permissions denied, and checks that each
 * step asks for exactly one permission under its own request code. Every test starts a fresh game
 * at its game view before denying storage and phone state. The asked helper reads requests back
 * from the activity shadow, and the answer helper feeds results through
 * onRequestPermissionsResult. The main looper is idled after each answer and before counting login
 * dialogs, so posted work has run.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dorrolin.fantasy.quickghxd.MyGame;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** doLogin and the post-init step ask for their permission, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private MyGame game;

	@Before
	public void setUp() {
		GameRun.freshProcess();
		game = GameRun.startToGameView().get();
		// Denying both here means doLogin and the post-init step cannot go straight on and must
		// ask.
		app.denyPermissions(STORAGE, PHONE);
	}

	@After
	public void tearDown() {
		GameRun.settle();
	}

	private static long loginWindows() {
		// The looper is idled first so that a dialog posted by a permission answer is shown before
		// dialogs are counted by their title.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getShownDialogs().stream().filter(d -> "登录".equals(String.valueOf(shadowOf(d).getTitle()))).count();
	}

	private PermissionsRequest asked(int requestCode, String permission) {
		PermissionsRequest ask = shadowOf(game).getLastRequestedPermission();
		assertEquals(requestCode, ask.requestCode);
		assertArrayEquals(new String[] { permission }, ask.requestedPermissions);
		return ask;
	}

	private void answer(PermissionsRequest ask, int result) {
		game.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] { result });
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginAsksForStorageAndGoesOnOnceGranted() {
		long before = loginWindows();
		game.doLogin();
		PermissionsRequest ask = asked(GameApp.REQUEST_CODE_ASK_MOUNT_PERMISSIONS, STORAGE);
		assertEquals(before, loginWindows());
		// The permission is granted in the app too, so its state agrees with the GRANTED result
		// passed in next.
		app.grantPermissions(STORAGE);
		answer(ask, PackageManager.PERMISSION_GRANTED);
		assertEquals(before + 1, loginWindows());
	}

	@Test
	public void refusalsOnlyToast() {
		long before = loginWindows();
		// The engine calls the post-init step through JNI, which ignores Java access.
		ReflectionHelpers.callInstanceMethod(game, "doPostinitializeGame");
		answer(asked(GameApp.REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS, PHONE), PackageManager.PERMISSION_DENIED);
		assertEquals("READ_PHONE_STATE Denied", ShadowToast.getTextOfLatestToast());
		game.doLogin();
		answer(asked(GameApp.REQUEST_CODE_ASK_MOUNT_PERMISSIONS, STORAGE), PackageManager.PERMISSION_DENIED);
		assertEquals("MOUNT_UNMOUNT_FILESYSTEMS Denied", ShadowToast.getTextOfLatestToast());
		assertEquals(before, loginWindows());
	}
}
