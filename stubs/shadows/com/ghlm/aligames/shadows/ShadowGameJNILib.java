/*
 * Stand-in for the native game library behind GameJNILib: initGame answers true, every call is
 * printed and kept by EngineLog (the AssetManager of initGame is left out of the line).
 */
package com.ghlm.aligames.shadows;

import android.content.res.AssetManager;

import com.dorrolin.fantasy.game.GameJNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these bodies in place of the native methods, so no game state exists behind
 * them. initGame's true is fixed whatever the size, and the touch, key, text and controller input
 * only reach EngineLog. Result callbacks such as OnDownloadURLSuc or onStopRecordResult trigger
 * nothing further, so no engine code ever calls back into Java from here.
 */
@Implements(GameJNILib.class)
public class ShadowGameJNILib {
    @Implementation
    protected static void setAssetsPath(String assetsPath, String apkPath) {
        EngineLog.call("setAssetsPath", assetsPath, apkPath);
    }

    @Implementation
    protected static void setWritablePath(String writablePath) {
        EngineLog.call("setWritablePath", writablePath);
    }

    @Implementation
    protected static boolean initGame(AssetManager assetManager, int width, int height) {
        EngineLog.call("initGame", width, height);
        return true;
    }

    @Implementation
    protected static void tick() {
        EngineLog.call("tick");
    }

    @Implementation
    protected static void onPause() {
        EngineLog.call("onPause");
    }

    @Implementation
    protected static void onResume() {
        EngineLog.call("onResume");
    }

    @Implementation
    protected static void onBatteryPowerChange(int battery) {
        EngineLog.call("onBatteryPowerChange", battery);
    }

    @Implementation
    protected static void touchBegin(int id, int x, int y, int touchnum) {
        EngineLog.call("touchBegin", id, x, y, touchnum);
    }

    @Implementation
    protected static void touchMove(int id, int x, int y, int touchnum) {
        EngineLog.call("touchMove", id, x, y, touchnum);
    }

    @Implementation
    protected static void touchEnd(int id, int x, int y, int touchnum) {
        EngineLog.call("touchEnd", id, x, y, touchnum);
    }

    @Implementation
    protected static void nativeKeyDown(int keyCode) {
        EngineLog.call("nativeKeyDown", keyCode);
    }

    @Implementation
    protected static void nativehandleMotionController(float ls_x, float ls_y, float rs_x, float rs_y, float lt_triger, float rt_triger) {
        EngineLog.call("nativehandleMotionController", ls_x, ls_y, rs_x, rs_y, lt_triger, rt_triger);
    }

    @Implementation
    protected static void nativeInsertText(String text) {
        EngineLog.call("nativeInsertText", text);
    }

    @Implementation
    protected static void nativeDeleteBackward() {
        EngineLog.call("nativeDeleteBackward");
    }

    @Implementation
    protected static void enableEnterButton() {
        EngineLog.call("enableEnterButton");
    }

    @Implementation
    protected static void OnTakePhotoFinish(String filePath) {
        EngineLog.call("OnTakePhotoFinish", filePath);
    }

    @Implementation
    protected static void OnDownloadURLSuc(String urlKey, int index) {
        EngineLog.call("OnDownloadURLSuc", urlKey, index);
    }

    @Implementation
    protected static void OnDownloadURLFailed(String urlKey, int index) {
        EngineLog.call("OnDownloadURLFailed", urlKey, index);
    }

    @Implementation
    protected static void OnQiniuUploadResult(String key, boolean isOK) {
        EngineLog.call("OnQiniuUploadResult", key, isOK);
    }

    @Implementation
    protected static void OnQiniuDownloadSeccess(String key, int statusCode) {
        EngineLog.call("OnQiniuDownloadSeccess", key, statusCode);
    }

    @Implementation
    protected static void OnQiniuDownloadFail(String key, int errorCode) {
        EngineLog.call("OnQiniuDownloadFail", key, errorCode);
    }

    @Implementation
    protected static void onArcVoiceInitFinish() {
        EngineLog.call("onArcVoiceInitFinish");
    }

    @Implementation
    protected static void onArcVoiceInitFailed() {
        EngineLog.call("onArcVoiceInitFailed");
    }

    @Implementation
    protected static void onFileUploadResult(String fileName, boolean result) {
        EngineLog.call("onFileUploadResult", fileName, result);
    }

    @Implementation
    protected static void onFileDownLoadResult(String fileName, boolean result) {
        EngineLog.call("onFileDownLoadResult", fileName, result);
    }

    @Implementation
    protected static void onFinishPlayVoiceResult(boolean didFinishPlaying) {
        EngineLog.call("onFinishPlayVoiceResult", didFinishPlaying);
    }

    @Implementation
    protected static void onStartRecordResult(boolean result) {
        EngineLog.call("onStartRecordResult", result);
    }

    @Implementation
    protected static void onStopPlayVoiceResult(boolean result) {
        EngineLog.call("onStopPlayVoiceResult", result);
    }

    @Implementation
    protected static void onStopRecordResult(boolean result) {
        EngineLog.call("onStopRecordResult", result);
    }

    @Implementation
    protected static void onIFlyTekRecognizedResult(String fileName, String result, boolean success) {
        EngineLog.call("onIFlyTekRecognizedResult", fileName, result, success);
    }
}
