/*
 * Keeps at most one MediaPlayer for the current asset path and reuses it while the same path is
 * played again. mIsPaused and mIsStopped record the player state, so start, pause and stop are
 * only called from states where they are allowed. end releases everything and resets those flags.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music played from the apk's assets. A missing or unplayable file is logged and the
 * music stays off.
 */
public class IcefireMusic {
	private static final String TAG = "IcefireMusic";

	private final Context mContext;
	private MediaPlayer mBackgroundMediaPlayer;
	private String mCurrentPath;
	private boolean mIsPaused = false;
	private boolean mIsStopped = false;

	public IcefireMusic(final Context context) {
		mContext = context;
	}

	public void playBackgroundMusic(final String path, final boolean isLoop) {
		// On a new path, or when there is no player, the old one is released through end and a
		// fresh one is prepared. Playing the same path again only rewinds and restarts.
		if (mBackgroundMediaPlayer == null || !path.equals(mCurrentPath)) {
			end();
			mBackgroundMediaPlayer = createMediaPlayer(path);
			mCurrentPath = path;
		}
		// Creation failed. mCurrentPath still names the path, but because the player is null, the
		// next call retries opening it.
		if (mBackgroundMediaPlayer == null) {
			Log.e(TAG, "playBackgroundMusic: background media player is null");
			return;
		}
		try {
			// a stopped player must be prepared again before it can start
			if (mIsStopped) {
				mBackgroundMediaPlayer.prepare();
				mIsStopped = false;
			}
			mBackgroundMediaPlayer.setLooping(isLoop);
			// Every play starts from the beginning, even when the player was paused.
			mBackgroundMediaPlayer.seekTo(0);
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "playBackgroundMusic: error state", e);
		}
	}

	public void stopBackgroundMusic() {
		// The flag keeps stop from being called twice. That matters because a stopped player needs
		// prepare again, which playBackgroundMusic does when mIsStopped is set.
		if (mBackgroundMediaPlayer != null && !mIsStopped) {
			mBackgroundMediaPlayer.stop();
			mIsStopped = true;
			mIsPaused = false;
		}
	}

	public void pauseBackgroundMusic() {
		// Only a player that is playing is marked paused, so resume never restarts one that was
		// stopped or never started.
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mIsPaused) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	/**
	 * Releases the player; a later play opens the file again.
	 */
	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
		}
		mBackgroundMediaPlayer = null;
		mCurrentPath = null;
		mIsPaused = false;
		mIsStopped = false;
	}

	private MediaPlayer createMediaPlayer(final String path) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			// The asset is opened as a descriptor with offset and length, because it may sit
			// inside the apk file. The descriptor is closed once setDataSource has it.
			AssetFileDescriptor assetFileDescriptor = mContext.getAssets().openFd(path);
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			mediaPlayer.prepare();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path, e);
			// A failed player is released before returning null, so it holds no native resources.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return mediaPlayer;
	}
}
