/*
 * Keeps a copy of the edit box text and, after each change, finds the shared prefix with the new
 * text. It sends backspaces for the old tail and inserts the new tail, so the engine replays edits
 * as keystrokes.
 */
package com.dorrolin.fantasy.game;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Turns edits of the game's edit box into engine input: added text goes to GameView.insertText,
 * each removed character to GameView.deleteBackward.
 */
public class IcefireTextInputWraper implements TextWatcher, OnEditorActionListener {
	private final GameView mGameView;
	private String mText = "";

	public IcefireTextInputWraper(final GameView pGameView) {
		mGameView = pGameView;
	}

	/**
	 * mText must match what the edit box holds before editing starts, or the first diff sends
	 * wrong deletions. Null counts as empty.
	 */
	public void setOriginText(final String pOriginText) {
		mText = pOriginText == null ? "" : pOriginText;
	}

	@Override
	public void beforeTextChanged(final CharSequence pCharSequence, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence pCharSequence, final int start, final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		String newText = s.toString();
		int same = 0;
		// Example: the old text is "abc" and the new text is "abx". Then same = 2, so one
		// deleteBackward is sent followed by insertText("x"). A change in the middle resends
		// everything after it.
		while (same < mText.length() && same < newText.length() && mText.charAt(same) == newText.charAt(same)) {
			same++;
		}
		for (int i = mText.length(); i > same; i--) {
			mGameView.deleteBackward();
		}
		if (newText.length() > same) {
			mGameView.insertText(newText.substring(same));
		}
		mText = newText;
	}

	@Override
	public boolean onEditorAction(final TextView pTextView, final int pActionID, final KeyEvent pKeyEvent) {
		if (pActionID == EditorInfo.IME_ACTION_DONE) {
			GameView.closeIMEKeyboard();
		}
		// Returning false leaves the default handling of the action in place, even after the
		// keyboard is closed.
		return false;
	}
}
