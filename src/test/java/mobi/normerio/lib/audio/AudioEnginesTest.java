/*
 * Robolectric tests of the two audio engines. They are fed by TestAudio's real-time 200 Hz
 * microphone and checked through ShadowPcmTrack, which records each short array written to an
 * AudioTrack. setUp clears the shared engine log and recorded writes, then restarts the tone at
 * amplitude 8000. tearDown puts the gain back to 1.0 because it is set through a static method and
 * would carry into later tests.
 */
package mobi.normerio.lib.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ghlm.aligames.shadows.EngineLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import mobi.normerio.lib.audio.TestAudio.ShadowPcmTrack;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmTrack.class)
public class AudioEnginesTest {
	@Before
	public void setUp() {
		EngineLog.clear();
		ShadowPcmTrack.written.clear();
		TestAudio.amplitude = 8000;
		TestAudio.feedMicrophone();
	}

	@After
	public void tearDown() {
		LevelAudioEngine.setGain(1.0);
	}

	@Test
	public void levelEngineRecordsFramesWithLevelAndPlaysThemWithGain() {
		LevelAudioEngine engine = new LevelAudioEngine();
		engine.initRecorder();
		AudioFrame frame = null;
		// Only the last of eight frames is checked; its RMS level must lie in (0, 1].
		for (int i = 0; i < 8; i++) {
			frame = engine.readFrame();
		}
		double level = LevelAudioEngine.getCurrentRms();
		assertTrue("level " + level, level > 0 && level <= 1);
		assertEquals(160, frame.samples.length);
		// 160 samples (20 ms at 8 kHz) encode to 38 bytes, and encoding the same samples directly
		// must give the engine's bytes.
		byte[] expected = new byte[38];
		IlbcCodec.encode(frame.samples, 0, expected, 160);
		assertArrayEquals("encoded from the recorded samples", expected, frame.encoded);
		byte[] encoded = frame.encoded.clone();

		TestAudio.amplitude = 0;
		engine.readFrame();
		// With amplitude 0, the next frame is all zeros, so the RMS must be exactly 0.
		assertEquals("silence", 0.0, LevelAudioEngine.getCurrentRms(), 0.0);
		engine.stopRecorder();

		engine.startPlayer();
		LevelAudioEngine.setGain(0.5);
		engine.decodeAndPlay(encoded);
		short[] decoded = new short[160];
		IlbcCodec.decode(encoded, decoded, 38);
		short[] played = ShadowPcmTrack.last();
		assertFalse(TestAudio.silent(played));
		for (int i = 0; i < 160; i++) {
			// Each played sample is the decoded one times 0.5, truncated toward zero by the short
			// cast; for example, 301 plays as 150.
			assertEquals((short) (decoded[i] * 0.5f), played[i]);
		}
		LevelAudioEngine.setGain(8.0);
		engine.decodeAndPlay(encoded);
		played = ShadowPcmTrack.last();
		boolean clipped = false;
		for (int i = 0; i < 160; i++) {
			int loud = (int) (decoded[i] * 8f);
			// At gain 8, samples are clamped to the short range: a decoded 5000 gives 40000 and
			// plays as 32767, not the wrapped -25536.
			assertEquals("clipped, not wrapped", (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, loud)), played[i]);
			clipped |= loud > Short.MAX_VALUE;
		}
		assertTrue(clipped);
		int writes = ShadowPcmTrack.written.size();
		// A 37-byte buffer must produce no write.
		engine.decodeAndPlay(new byte[37]);
		assertEquals("only 38-byte frames play", writes, ShadowPcmTrack.written.size());
		engine.stopPlayer();
	}

	@Test
	public void ilbcEnginePlaysQueuedFramesOnceSixteenWaitAndRestartsForSpeaker() {
		// The device model is set before the engine is built; the log must then show echo
		// cancellation opened with (1, 0, 1).
		ShadowBuild.setModel("Nexus One");
		IlbcAudioEngine engine = new IlbcAudioEngine();
		engine.start();
		assertTrue(EngineLog.lines().toString(), EngineLog.has("EchoCancel.open(1, 0, 1)"));

		byte[][] frames = new byte[16][38];
		// Sixteen 38-byte frames recorded from the tone become the input for decodeFrame.
		for (int i = 0; i < 16; i++) {
			assertEquals(38, engine.readFrame(frames[i]));
		}
		assertFalse("nothing queued yet", ShadowPcmTrack.anySound());

		// readFrame drives the playback writes here. With 15 frames queued it writes silence; once
		// the 16th arrives, the first queued frame is the one decoded and played.
		for (int i = 0; i < 15; i++) {
			engine.decodeFrame(frames[i], 0);
		}
		engine.readFrame(new byte[38]);
		assertTrue("15 pending frames wait", TestAudio.silent(ShadowPcmTrack.last()));

		engine.decodeFrame(frames[15], 0);
		engine.readFrame(new byte[38]);
		short[] expected = new short[160];
		IlbcCodec.decode(frames[0], expected, 38);
		assertFalse(TestAudio.silent(expected));
		assertArrayEquals("the first queued frame plays", expected, ShadowPcmTrack.last());

		// Speaker mode is passed to echo cancellation and playback restarts with its queue
		// emptied, so the next read writes only silence.
		engine.setSpeakerMode(true);
		assertTrue(EngineLog.has("EchoCancel.setSpeakerMode(true)"));
		ShadowPcmTrack.written.clear();
		assertEquals(38, engine.readFrame(new byte[38]));
		assertFalse("playback restarted with an empty queue", ShadowPcmTrack.anySound());

		engine.stop();
		assertTrue(EngineLog.has("EchoCancel.close()"));
		int writes = ShadowPcmTrack.written.size();
		// After stop, decodeFrame must not write anything.
		engine.decodeFrame(frames[1], 0);
		assertEquals(writes, ShadowPcmTrack.written.size());
	}
}
