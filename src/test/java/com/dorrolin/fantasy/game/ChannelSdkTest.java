/*
 * Drives the channel chain the way the engine calls it: through JniProxy and GameApp statics,
 * answering the SDK's alert dialogs with button clicks. startGame clears the engine and Android
 * logs, starts a fresh process with a fixed ANDROID_ID and runs to the game view. Results are read
 * from EngineLog callback lines and from the DEBUG lines the SDK logs under tag XdSdk. Payment
 * results depend on the static sPaidForTests flag of com.xduc.Payment, which setPaid flips by
 * reflection and paidOff resets before settling. latestDialog requires the newest alert to be
 * showing with the expected title, so a stale dialog fails the test.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.dorrolin.fantasy.quickghxd.MyGame;
import com.dorrolin.fantasy.quickghxd.MyPlatform;
import com.dorrolin.fantasy.quickghxd.R;
import com.ghlm.aligames.shadows.EngineLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The channel chain as the engine drives it: JniProxy / GameApp statics -> MyPlatform -> PluginAgent
 * and its plugins -> the com.xduc stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    /**
     * The login test expects this as the user id, and the user name built from its last six
     * characters, d4e5f6.
     */
    private static final String DEVICE_ID = "a1b2c3d4e5f6";
    /**
     * The pay dialog is expected to show itemName, itemNum and price, and the pay log line
     * orderNo, itemName, itemNum, price and callback URL.
     */
    private static final String ORDER = "{\"orderNo\":\"O-77\",\"itemId\":\"gem60\",\"itemName\":\"60钻石\",\"itemNum\":\"1\","
            + "\"price\":\"6\",\"serviceID\":\"1\",\"serviceName\":\"S1\",\"payType\":\"0\",\"roleName\":\"Hero\","
            + "\"roleID\":\"r1\",\"rate\":\"10\",\"roleLevel\":\"3\",\"itemKind\":\"gem\"}";

    /**
     * Kept so lifecycleReachesChannelSdk can drive pause, stop, restart and destroy.
     */
    private ActivityController<MyGame> controller;
    private MyGame game;

    @Before
    public void startGame() {
        EngineLog.clear();
        ShadowLog.clear();
        GameRun.freshProcess();
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Splash end initialises the SDK; its success starts the update, whose end opens the game view.
        controller = GameRun.startToGameView();
        game = controller.get();
    }

    @After
    public void paidOff() throws Exception {
        // The flag is static, so it is reset after each test to keep a flip from leaking into
        // later tests.
        setPaid(false);
        GameRun.settle();
    }

    @Test
    public void initSuccessStartsTheGame() {
        assertTrue(sdkLog().contains("init YOUR_APP_ID"));
        assertTrue(game.isInitSDKSuccess());
        assertTrue(EngineLog.has("nativeStartResourceUpdate("));
    }

    @Test
    public void initFailureShowsDialogWhoseButtonQuits() {
        // With the network off, building a new MyPlatform runs init again, which must fail and
        // show the failure dialog.
        GameRun.setNetwork(false);
        new MyPlatform(game);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("初始化失败", shadowOf(dialog).getTitle().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The button carries the quit listener (finish, then System.exit, which would end the test run).
        Object alert = ReflectionHelpers.getField(dialog, "mAlert");
        // The dialog keeps the positive button's click as a Message whose obj is the listener, so
        // identity is checked without clicking.
        Message click = ReflectionHelpers.getField(alert, "mButtonPositiveMessage");
        assertSame(MyPlatform.listenerExitGame, click.obj);
    }

    @Test
    public void loginSuccessReachesEngineAndFillsUser() {
        assertFalse(JniProxy.isLogined());
        login();
        assertTrue(JniProxy.isLogined());
        assertEquals(DEVICE_ID, JniProxy.getUserID());
        assertEquals("用户d4e5f6", JniProxy.getUserName());
        String session = JniProxy.getSessionId();
        // Each login makes a new 36-character session id; a second login must change it.
        assertEquals(36, session.length());
        login();
        assertNotEquals(session, JniProxy.getSessionId());
    }

    @Test
    public void loginCancelAndFailureGiveTwoAndOnlyFailureShowsDialog() {
        JniProxy.login();
        idle();
        // Cancelling reports 2 and shows nothing new: the latest dialog is still the login window.
        AlertDialog loginWnd = latestDialog("登录");
        loginWnd.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameRun.until("nativeOnLogined(2)", () -> EngineLog.has("nativeOnLogined(2)"), 5000);
        assertFalse(JniProxy.isLogined());
        assertEquals(loginWnd, ShadowAlertDialog.getLatestAlertDialog());

        EngineLog.clear();
        GameRun.setNetwork(false);
        JniProxy.login();
        idle();
        // With the network off, confirming also reports 2, but this time the failure dialog
        // appears.
        latestDialog("登录").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.until("nativeOnLogined(2)", () -> EngineLog.has("nativeOnLogined(2)"), 5000);
        AlertDialog failWnd = latestDialog("登录失败");
        assertEquals("登录失败, 请检查网络后重试", shadowOf(failWnd).getMessage().toString());
        assertFalse(JniProxy.isLogined());
    }

    @Test
    public void logoutReportsThreeAndSwitchAccountLogsInAgain() {
        login();
        EngineLog.clear();
        JniProxy.logoutPlatform();
        GameRun.until("nativeOnLogined(3)", () -> EngineLog.has("nativeOnLogined(3)"), 5000);
        // Logout reports nativeOnLogout and then code 3, in that order.
        assertEquals(List.of("nativeOnLogout()", "nativeOnLogined(3)"), engineLines("nativeOnLog"));
        assertFalse(JniProxy.isLogined());

        login();
        EngineLog.clear();
        // Switching account first logs out with 3, then shows the login dialog, whose confirmation
        // reports 0.
        JniProxy.changeAccount();
        idle();
        GameRun.until("nativeOnLogined(3)", () -> EngineLog.has("nativeOnLogined(3)"), 5000);
        assertFalse(JniProxy.isLogined());
        latestDialog("登录").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.until("nativeOnLogined(0)", () -> EngineLog.has("nativeOnLogined(0)"), 5000);
        assertEquals(List.of("nativeOnLogout()", "nativeOnLogined(3)", "nativeOnLogined(0)"), engineLines("nativeOnLog"));
        assertTrue(JniProxy.isLogined());
    }

    @Test
    public void payAnswersUnpaidUnlessTheTestFlipsIt() throws Exception {
        // purchaseWithJson returns 0 at once; the result comes later through nativeOnBuyFinished:
        // 5 for confirm or cancel while unpaid, 3 for confirm once paid.
        assertEquals(0, GameApp.purchaseWithJson(ORDER));
        idle();
        AlertDialog payWnd = latestDialog("支付");
        assertEquals("60钻石 x1\n金额: 6", shadowOf(payWnd).getMessage().toString());
        payWnd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.until("nativeOnBuyFinished", () -> EngineLog.has("nativeOnBuyFinished("), 5000);
        assertEquals(List.of("nativeOnBuyFinished(5)"), engineLines("nativeOnBuyFinished("));

        EngineLog.clear();
        GameApp.purchaseWithJson(ORDER);
        idle();
        latestDialog("支付").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameRun.until("nativeOnBuyFinished", () -> EngineLog.has("nativeOnBuyFinished("), 5000);
        assertEquals(List.of("nativeOnBuyFinished(5)"), engineLines("nativeOnBuyFinished("));

        EngineLog.clear();
        setPaid(true);
        GameApp.purchaseWithJson(ORDER);
        idle();
        latestDialog("支付").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.until("nativeOnBuyFinished", () -> EngineLog.has("nativeOnBuyFinished("), 5000);
        assertEquals(List.of("nativeOnBuyFinished(3)"), engineLines("nativeOnBuyFinished("));
    }

    @Test
    public void shareGoesThroughChooserAndReportsItsType() {
        // Type all goes through a chooser wrapping ACTION_SEND with the title as subject and
        // content plus newline plus link as text; the engine gets true with the share type.
        GameApp.socialShareWithJson("{\"shareType\":\"all\",\"title\":\"T\",\"subTitle\":\"\",\"content\":\"C\","
                + "\"link\":\"http://example.com/g\",\"picUrl\":\"\"}");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("C\nhttp://example.com/g", send.getStringExtra(Intent.EXTRA_TEXT));
        GameRun.until("nativeOnShareResult", () -> EngineLog.has("nativeOnShareResult("), 5000);
        assertEquals(List.of("nativeOnShareResult(true, {\"shareType\":\"all\"})"), engineLines("nativeOnShareResult("));

        EngineLog.clear();
        // An empty string and a Weixin share start nothing, and no result arrives within 100 ms.
        GameApp.socialShareWithJson("");
        GameApp.socialShareWithJson("{\"shareType\":\"Weixin\",\"title\":\"T\",\"subTitle\":\"\",\"content\":\"C\","
                + "\"link\":\"\",\"picUrl\":\"\"}");
        assertNull(shadowOf(game).getNextStartedActivity());
        sleep(100);
        assertFalse(EngineLog.has("nativeOnShareResult("));
    }

    @Test
    public void roleDataReachesChannelForItsThreeFlowTypesOnly() {
        for (String flow : new String[] {"createRole", "loginGame", "upgradeLevel", "exitGame"}) {
            // roleLevel is the flow name's length: createRole 10, loginGame 9, upgradeLevel 12,
            // exitGame 8. The expected list shows exitGame dropped, createRole logged as create
            // and the other two as update.
            GameApp.transferExtendDataToSDKJsonStr("{\"gameFlowType\":\"" + flow + "\",\"roleID\":\"r1\",\"roleName\":\"Hero\","
                    + "\"roleLevel\":\"" + flow.length() + "\",\"zoneID\":\"1\",\"zoneName\":\"S1\",\"roleCreateTime\":\"1700000000\"}");
        }
        List<String> roles = new ArrayList<String>();
        for (String line : sdkLog()) {
            if (line.startsWith("setGameRoleInfo")) roles.add(line);
        }
        assertEquals(List.of("setGameRoleInfo create Hero Lv.10 S1", "setGameRoleInfo update Hero Lv.9 S1",
                "setGameRoleInfo update Hero Lv.12 S1"), roles);
    }

    @Test
    public void platformScreensAndValuesForPay() {
        assertTrue(JniProxy.hasPlatformCenter());
        assertFalse(JniProxy.hasPlatformForum());
        assertFalse(JniProxy.hasFeedback());
        login();
        JniProxy.enterPlatformCenter();
        idle();
        assertEquals("账号: 用户d4e5f6 (" + DEVICE_ID + ")", shadowOf(latestDialog("用户中心")).getMessage().toString());

        // The second call sets only userId; the pay line still carries the first call's
        // callbackURL, so keys not given are kept.
        JniProxy.setValues("{\"userId\":\"u9\",\"accessToken\":\"tk\",\"callbackURL\":\"http://127.0.0.1:9/pay\"}");
        JniProxy.setValues("{\"userId\":\"u10\"}");
        GameApp.purchaseWithJson(ORDER);
        assertTrue(sdkLog().contains("pay O-77 60钻石 x1 6 callback=http://127.0.0.1:9/pay"));
    }

    @Test
    public void backShowsGamesOwnExitDialogThroughChannelExitPath() {
        // With platform exit on, back still shows the game's own exit tip and yes button.
        assertTrue(JniProxy.usePlatformExit);
        game.onBackPressed();
        idle();
        AlertDialog exitWnd = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.exittip), shadowOf(exitWnd).getMessage().toString());
        assertEquals(game.getString(R.string.exityes), exitWnd.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void lifecycleReachesChannelSdk() {
        // onStart came before the SDK existed and is replayed once it is initialised.
        assertTrue(sdkLog().contains("onStart"));
        ShadowLog.clear();
        controller.pause().stop().restart().resume().newIntent(new Intent("x"));
        // onActivityResult is protected, hence reflection; request 7, result 0 and no data must
        // log "onActivityResult 7 0".
        ReflectionHelpers.callInstanceMethod(game, "onActivityResult", ClassParameter.from(int.class, 7),
                ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, null));
        controller.pause().stop().destroy();
        List<String> calls = new ArrayList<String>();
        for (String line : sdkLog()) {
            if (line.startsWith("on")) calls.add(line);
        }
        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult 7 0", "onPause", "onStop", "onDestroy"), calls);
    }

    private void login() {
        EngineLog.clear();
        JniProxy.login();
        idle();
        latestDialog("登录").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.until("nativeOnLogined(0)", () -> EngineLog.has("nativeOnLogined(0)"), 5000);
    }

    private static AlertDialog latestDialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void setPaid(boolean paid) throws Exception {
        // A static field, so it is set with a null target.
        Field field = com.xduc.Payment.class.getDeclaredField("sPaidForTests");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    private static List<String> sdkLog() {
        List<String> lines = new ArrayList<String>();
        // Only DEBUG lines under the SDK's tag count as SDK calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XdSdk")) {
            if (item.type == Log.DEBUG) lines.add(item.msg);
        }
        return lines;
    }

    private static List<String> engineLines(String prefix) {
        List<String> lines = new ArrayList<String>();
        for (String line : EngineLog.lines()) {
            if (line.startsWith(prefix)) lines.add(line);
        }
        return lines;
    }

    private static void idle() {
        // Runs posted main-thread work, which is what shows the SDK's dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

}
