/*
 * Stand-in for the ArcVoice voice-messaging SDK (com.talkray.arcvoice.ArcVoice), which cannot be
 * had. register accepts any non-empty user id and sets up the call client; the audio recorder
 * records the microphone through the voice library's LevelAudioEngine into a .tmf file of 38-byte
 * encoded frames and a .pcm file of 16-bit little-endian samples, and plays .tmf files back through
 * it; upload copies a file into a local store folder under the app's files and answers with the
 * stored copy's file: URL, which download fetches back. Callbacks arrive on the main thread.
 */
package com.talkray.arcvoice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.talkray.arcvoice.client.ArcVoiceClient;
import mobi.normerio.lib.audio.AudioFrame;
import mobi.normerio.lib.audio.LevelAudioEngine;
import mobi.normerio.lib.phone.PhoneNumber;
import mobi.normerio.lib.session.SessionManager;

public final class ArcVoice {
	private static final int FRAME_SIZE = 38;
	private static ArcVoice instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService transfers = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "arcvoice-transfer");
			thread.setDaemon(true);
			return thread;
		}
	});
	private volatile String userId;
	private volatile File store;
	private volatile ArcMessagingEventHandler messagingHandler;
	private volatile AudioRecorder recorder;

	private ArcVoice() {
	}

	public static synchronized ArcVoice getInstance() {
		if (instance == null) {
			instance = new ArcVoice();
		}
		return instance;
	}

	public void register(Context context, String appId, String appCredentials, ArcRegion region, String userId,
			final ArcVoiceEventHandler eventHandler, String audioDirectory,
			ArcMessagingEventHandler messagingHandler) {
		Context app = context.getApplicationContext();
		this.messagingHandler = messagingHandler;
		if (userId == null || userId.length() == 0) {
			post(new Runnable() {
				public void run() {
					eventHandler.onError(ArcError.INVALID_USER_ID);
				}
			});
			return;
		}
		this.userId = userId;
		this.store = new File(app.getFilesDir(), "arcvoice-store");
		ArcVoiceClient.INSTANCE.register(app, new PhoneNumber(region.countryCode, userId), eventHandler);
		SessionManager.INSTANCE.setAudioManager((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
		post(new Runnable() {
			public void run() {
				eventHandler.onRegister();
			}
		});
	}

	public AudioRecorder getAudioRecorder(AudioRecorderHandler handler) {
		this.recorder = new AudioRecorder(handler);
		return this.recorder;
	}

	/** Stops the recording and playback of the recorder handed out last. */
	public void stopAudio() {
		AudioRecorder current = this.recorder;
		if (current != null) {
			current.stopRecordingAudio();
			current.stopPlayingAudioRecording();
		}
	}

	public void uploadArcAudioFile(final String filePath) {
		final ArcMessagingEventHandler handler = this.messagingHandler;
		this.transfers.execute(new Runnable() {
			public void run() {
				File source = new File(filePath);
				try {
					File stored = new File(store, userId + "-" + System.currentTimeMillis() + "-" + source.getName());
					copy(new FileInputStream(source), stored);
					final String url = stored.toURI().toURL().toString();
					post(new Runnable() {
						public void run() {
							handler.onAudioFileUploadSuccess(url, filePath);
						}
					});
				} catch (IOException e) {
					final ArcError error = source.isFile() ? ArcError.UPLOAD_FAILED : ArcError.AUDIO_FILE_NOT_FOUND;
					post(new Runnable() {
						public void run() {
							handler.onAudioFileUploadFailure(filePath, error);
						}
					});
				}
			}
		});
	}

	public void downloadArcAudioFile(final String url, final String filePath) {
		final ArcMessagingEventHandler handler = this.messagingHandler;
		this.transfers.execute(new Runnable() {
			public void run() {
				try {
					copy(new URL(url).openStream(), new File(filePath));
					post(new Runnable() {
						public void run() {
							handler.onAudioFileDownloadSuccess(url, filePath);
						}
					});
				} catch (final IOException e) {
					new File(filePath).delete();
					post(new Runnable() {
						public void run() {
							handler.onAudioFileDownloadFailure(url, filePath, ArcError.DOWNLOAD_FAILED, e);
						}
					});
				}
			}
		});
	}

	private static void copy(InputStream in, File target) throws IOException {
		try {
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private void post(Runnable callback) {
		this.mainHandler.post(callback);
	}

	public interface AudioRecorderHandler {
		void onAudioPlaybackFinished(String filePath, boolean didFinishPlaying);

		void onAudioPlaybackFailed(String filePath, ArcError error);

		void onAudioRecordingStartSuccess(String filePath);

		void onAudioRecordingFailed(String filePath, ArcError error);
	}

	/** Records to and plays from files, one recording and one playback at a time. */
	public final class AudioRecorder {
		private final AudioRecorderHandler handler;
		private volatile boolean recording;
		private volatile boolean playing;
		private Thread recordingThread;
		private Thread playbackThread;

		private AudioRecorder(AudioRecorderHandler handler) {
			this.handler = handler;
		}

		public synchronized void startRecordingAudio(final String tmfFilePath, String pcmFilePath) {
			OutputStream tmf = null;
			OutputStream pcm = null;
			if (!this.recording) {
				try {
					tmf = new BufferedOutputStream(new FileOutputStream(tmfFilePath));
					pcm = new BufferedOutputStream(new FileOutputStream(pcmFilePath));
				} catch (IOException e) {
					closeQuietly(tmf);
					tmf = null;
				}
			}
			if (tmf == null) {
				post(new Runnable() {
					public void run() {
						handler.onAudioRecordingFailed(tmfFilePath, ArcError.RECORDING_FAILED);
					}
				});
				return;
			}
			this.recording = true;
			final OutputStream tmfOut = tmf;
			final OutputStream pcmOut = pcm;
			this.recordingThread = new Thread(new Runnable() {
				public void run() {
					record(tmfFilePath, tmfOut, pcmOut);
				}
			}, "arcvoice-record");
			this.recordingThread.start();
		}

		private void record(final String tmfFilePath, OutputStream tmf, OutputStream pcm) {
			LevelAudioEngine engine = new LevelAudioEngine();
			try {
				engine.initRecorder();
				post(new Runnable() {
					public void run() {
						handler.onAudioRecordingStartSuccess(tmfFilePath);
					}
				});
				byte[] pcmBytes = new byte[2 * 160];
				while (this.recording) {
					AudioFrame frame = engine.readFrame();
					if (frame.encoded == null) {
						continue;
					}
					tmf.write(frame.encoded, 0, FRAME_SIZE);
					for (int i = 0; i < 160; i++) {
						pcmBytes[2 * i] = (byte) frame.samples[i];
						pcmBytes[2 * i + 1] = (byte) (frame.samples[i] >> 8);
					}
					pcm.write(pcmBytes);
				}
			} catch (final Exception e) {
				this.recording = false;
				post(new Runnable() {
					public void run() {
						handler.onAudioRecordingFailed(tmfFilePath, ArcError.RECORDING_FAILED);
					}
				});
			} finally {
				engine.stopRecorder();
				closeQuietly(tmf);
				closeQuietly(pcm);
			}
		}

		/** Returns once the files are complete. */
		public void stopRecordingAudio() {
			this.recording = false;
			join(this.recordingThread);
		}

		public synchronized void startPlayingAudioRecording(final String filePath) {
			final File file = new File(filePath);
			if (!file.isFile()) {
				post(new Runnable() {
					public void run() {
						handler.onAudioPlaybackFailed(filePath, ArcError.AUDIO_FILE_NOT_FOUND);
					}
				});
				return;
			}
			stopPlayingAudioRecording();
			this.playing = true;
			this.playbackThread = new Thread(new Runnable() {
				public void run() {
					play(filePath, file);
				}
			}, "arcvoice-play");
			this.playbackThread.start();
		}

		private void play(final String filePath, File file) {
			LevelAudioEngine engine = new LevelAudioEngine();
			InputStream in = null;
			boolean failed = false;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				engine.startPlayer();
				byte[] frame = new byte[FRAME_SIZE];
				while (this.playing && readFrame(in, frame)) {
					engine.decodeAndPlay(frame);
				}
			} catch (Exception e) {
				failed = true;
			} finally {
				engine.stopPlayer();
				closeQuietly(in);
			}
			final boolean finished = this.playing;
			this.playing = false;
			if (failed) {
				post(new Runnable() {
					public void run() {
						handler.onAudioPlaybackFailed(filePath, ArcError.PLAYBACK_FAILED);
					}
				});
			} else {
				post(new Runnable() {
					public void run() {
						handler.onAudioPlaybackFinished(filePath, finished);
					}
				});
			}
		}

		public void stopPlayingAudioRecording() {
			this.playing = false;
			join(this.playbackThread);
		}

		private boolean readFrame(InputStream in, byte[] frame) throws IOException {
			int read = 0;
			while (read < frame.length) {
				int n = in.read(frame, read, frame.length - read);
				if (n == -1) {
					return false;
				}
				read += n;
			}
			return true;
		}

		private void join(Thread thread) {
			if (thread != null && thread != Thread.currentThread()) {
				try {
					thread.join(2000);
				} catch (InterruptedException e) {
				}
			}
		}

		private void closeQuietly(java.io.Closeable closeable) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
