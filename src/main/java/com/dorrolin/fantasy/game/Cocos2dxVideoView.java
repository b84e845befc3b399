/*
 * Plays a video from the apk's assets on this SurfaceView. A MediaPlayer is opened only when a
 * start has been requested and a surface exists, whichever comes last. start() records the
 * request; surfaceCreated opens the player if the request is still pending. When the surface goes
 * away, stop() releases the player and clears the request, so playback does not resume on a new
 * surface until start() is called again. Layout is set through FrameLayout params: either a
 * margin-placed rectangle or a full-screen size.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Plays a video from the apk's assets on a SurfaceView. The listener hears EVENT_STARTED (4) once
 * playback has begun, so a skip button may be offered, and EVENT_COMPLETED (3) when it ends.
 */
public class Cocos2dxVideoView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "Cocos2dxVideoView";
	public static final int EVENT_COMPLETED = 3;
	public static final int EVENT_STARTED = 4;

	public interface OnVideoEventListener {
		void onVideoEvent(int tag, int event);
	}

	/**
	 * Passed back with every event, so one listener can tell several views apart.
	 */
	private final int mViewTag;
	private String mVideoFileName;
	private int mViewLeft, mViewTop, mViewWidth, mViewHeight;
	private boolean mFullScreenEnabled = false;
	private int mFullScreenWidth, mFullScreenHeight;
	private boolean mCanPause = true;
	// seeking is left to the player; this view offers no seek bar of its own
	private boolean mCanSeekPlay = true;
	/**
	 * Null whenever no video is open. start and surfaceCreated test it so that a second player is
	 * never opened.
	 */
	private MediaPlayer mMediaPlayer;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private OnVideoEventListener mOnVideoEventListener;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Remembers a start() made before the surface existed.
	 */
	private boolean mStartRequested = false;

	public Cocos2dxVideoView(Context context, int tag) {
		super(context);
		mViewTag = tag;
		getHolder().addCallback(this);
	}

	public void setVideoFileName(String fileName) {
		mVideoFileName = fileName;
	}

	public void setVideoRect(int left, int top, int width, int height) {
		mViewLeft = left;
		mViewTop = top;
		mViewWidth = width;
		mViewHeight = height;
		// The margins place the view at (left, top) in its parent.
		fixSize();
	}

	public void setFullScreenEnabled(boolean enabled, int width, int height) {
		mFullScreenEnabled = enabled;
		mFullScreenWidth = width;
		mFullScreenHeight = height;
		// Full screen uses the given size without margins. The stored rectangle comes back into
		// use once full screen is turned off.
		fixSize();
	}

	public void setCanPause(boolean canPause) {
		mCanPause = canPause;
	}

	public void setCanSeekPlay(boolean canSeekPlay) {
		mCanSeekPlay = canSeekPlay;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnCompletionListener(OnVideoEventListener listener) {
		mOnVideoEventListener = listener;
	}

	/**
	 * Starts at once when the surface exists, else as soon as it is created.
	 */
	public void start() {
		mStartRequested = true;
		// Calling start again while a player exists does nothing.
		if (mSurfaceHolder != null && mMediaPlayer == null) {
			openVideo();
		}
	}

	public void stop() {
		mStartRequested = false;
		if (mMediaPlayer != null) {
			try {
				// stop throws IllegalStateException on a player that is not yet prepared, e.g.
				// during prepareAsync. It is caught so release still runs.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				Log.e(TAG, "stop", e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void fixSize() {
		FrameLayout.LayoutParams lp;
		if (mFullScreenEnabled) {
			// For example, full screen at 1920x1080 ignores the rectangle and sits at the parent's
			// top-left.
			lp = new FrameLayout.LayoutParams(mFullScreenWidth, mFullScreenHeight);
		} else {
			lp = new FrameLayout.LayoutParams(mViewWidth, mViewHeight);
			lp.leftMargin = mViewLeft;
			lp.topMargin = mViewTop;
		}
		setLayoutParams(lp);
	}

	private void openVideo() {
		// The listeners are set before prepareAsync, so onPrepared cannot be missed.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback begins only after the asynchronous prepare finishes, and EVENT_STARTED
				// follows it.
				mp.start();
				if (mOnVideoEventListener != null)
					mOnVideoEventListener.onVideoEvent(mViewTag, EVENT_STARTED);
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnVideoEventListener != null)
					mOnVideoEventListener.onVideoEvent(mViewTag, EVENT_COMPLETED);
			}
		});
		mMediaPlayer.setOnErrorListener(mOnErrorListener);
		try {
			// openFd needs the asset stored uncompressed in the apk. Otherwise it throws, and the
			// catch below reports the error.
			AssetFileDescriptor afd = getContext().getAssets().openFd(mVideoFileName);
			// The offset and length pick the asset's bytes out of the apk file.
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + mVideoFileName, e);
			// The field is cleared before release, so the view never keeps a released player. The
			// error listener then gets that player with MEDIA_ERROR_UNKNOWN and extra 0.
			MediaPlayer failed = mMediaPlayer;
			mMediaPlayer = null;
			failed.release();
			if (mOnErrorListener != null)
				mOnErrorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// a tap pauses or resumes playback when pausing is allowed
		if (mCanPause && mMediaPlayer != null && event.getAction() == MotionEvent.ACTION_UP) {
			// Only ACTION_UP toggles, so each tap counts once.
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.pause();
			else
				mMediaPlayer.start();
		}
		// Returning true for ACTION_DOWN too is what lets the view receive the later ACTION_UP.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		// This opens only for a pending start and when no player exists yet.
		if (mStartRequested && mMediaPlayer == null)
			openVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The holder is cleared first, so a later start() waits for the next surfaceCreated
		// instead of opening on a dead surface.
		mSurfaceHolder = null;
		stop();
	}
}
