/*
 * Runs the voice manager through the game's engine: init, record, play, upload and download. Each
 * outcome is read from the callback line that EngineLog records. setUp clears the log and captured
 * playback writes, sets TestAudio's amplitude to 8000 and feeds the microphone, and ShadowPcmTrack
 * captures what playback writes. await idles the main looper every 20 ms until the call appears or
 * the time runs out, then fails.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrolin.fantasy.update.UpdateEngineActivity;
import com.ghlm.aligames.shadows.EngineLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mobi.normerio.lib.audio.IlbcCodec;
import mobi.normerio.lib.audio.TestAudio;
import mobi.normerio.lib.audio.TestAudio.ShadowPcmTrack;

/**
 * ShadowPcmTrack replaces the playback track so each written frame can be counted and checked for
 * sound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmTrack.class)
public class ArcVoiceManagerTest {
	@Before
	public void setUp() {
		EngineLog.clear();
		ShadowPcmTrack.written.clear();
		TestAudio.amplitude = 8000;
		TestAudio.feedMicrophone();
	}

	/** Waits for the engine to hear a call: SDK callbacks come through the main thread and the GL thread. */
	private static void await(String call) throws InterruptedException {
		await(call, 5000);
	}

	private static void await(String call, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (EngineLog.has(call)) return;
		}
		throw new AssertionError("engine never heard " + call);
	}

	@Test
	public void engineRecordsPlaysUploadsAndDownloadsVoiceMessages() throws Exception {
		GameRun.freshProcess();
		GameRun.startToGameView();
		await("initGame(", 15000); // the engine calls in once the game runs
		// An empty user id must make init fail; a non-empty one then succeeds.
		ArcVoiceManager.InitSdkAndUserInfo("");
		await("onArcVoiceInitFailed()");
		ArcVoiceManager.InitSdkAndUserInfo("player1");
		await("onArcVoiceInitFinish()");

		ArcVoiceManager.StartRecordingAudio("v1", "v1raw");
		await("onStartRecordResult(true)");
		// Records for about 200 ms; the test accepts any length of at least five frames.
		Thread.sleep(200);
		ArcVoiceManager.StopRecordingAudio();
		await("onStopRecordResult(true)");
		String dir = UpdateEngineActivity.getAssetsOutDir() + "/AudioFiles";
		byte[] tmf = Files.readAllBytes(new File(dir, "v1.tmf").toPath());
		byte[] pcm = Files.readAllBytes(new File(dir, "v1raw.pcm").toPath());
		// Each encoded frame is 38 bytes and stands for 160 samples, i.e. 320 PCM bytes; 10 frames
		// would mean 380 .tmf bytes and 3200 .pcm bytes.
		int frames = tmf.length / 38;
		assertTrue("frames " + frames, frames >= 5 && tmf.length % 38 == 0);
		assertEquals(frames * 320, pcm.length);
		short[] first = new short[160];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(first);
		// Sample 10 at 200 Hz and 8000 samples per second: 8000·sin(2π·200·10/8000) =
		// 8000·sin(π/2) = 8000.
		assertEquals((short) (8000 * Math.sin(2 * Math.PI * 200 * 10 / 8000)), first[10]);
		byte[] encoded = new byte[38];
		// Encoding the first PCM frame must give the first 38 .tmf bytes, so the file holds
		// encoded frames in order with nothing before them.
		IlbcCodec.encode(first, 0, encoded, 160);
		for (int i = 0; i < 38; i++) {
			assertEquals(encoded[i], tmf[i]);
		}

		ArcVoiceManager.StartPlayingAudioRecording("v1");
		await("onFinishPlayVoiceResult(true)");
		// Playback writes once per frame, so the write count equals the frame count.
		assertEquals(frames, ShadowPcmTrack.written.size());
		assertTrue(ShadowPcmTrack.anySound());
		EngineLog.clear();
		ArcVoiceManager.StartPlayingAudioRecording("missing");
		await("onFinishPlayVoiceResult(false)");

		ArcVoiceManager.UploadArcAudio("v1");
		await("onFileUploadResult(v1, true)");
		String url = ArcVoiceManager.GetDownLoadUrl();
		assertFalse(url.isEmpty());
		ArcVoiceManager.DownloadArcAudioFromUrl(url, "v2");
		await("onFileDownLoadResult(v2, true)");
		// The downloaded file must match the uploaded recording byte for byte.
		assertArrayEquals(tmf, Files.readAllBytes(new File(dir, "v2.tmf").toPath()));
		ArcVoiceManager.UploadArcAudio("missing");
		await("onFileUploadResult(missing, false)");
		// An unknown URL must fail and leave no v3.tmf behind.
		ArcVoiceManager.DownloadArcAudioFromUrl(url + ".gone", "v3");
		await("onFileDownLoadResult(v3, false)");
		assertFalse(new File(dir, "v3.tmf").exists());
	}
}
