package com.dorrolin.fantasy.game;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The hidden edit box that takes keyboard input for the game view.
 */
public class IcefireEditText extends EditText {
	private GameView mIcefireGLSurfaceView;

	public IcefireEditText(final Context context) {
		super(context);
	}

	public void setIcefireGLSurfaceView(final GameView pIcefireGLSurfaceView) {
		mIcefireGLSurfaceView = pIcefireGLSurfaceView;
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
		// Back while editing hands focus back to the game view.
		if (pKeyCode == KeyEvent.KEYCODE_BACK && mIcefireGLSurfaceView != null) {
			mIcefireGLSurfaceView.requestFocus();
			return true;
		}
		return super.onKeyDown(pKeyCode, pKeyEvent);
	}
}
