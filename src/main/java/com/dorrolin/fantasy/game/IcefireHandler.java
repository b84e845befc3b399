/*
 * Runs engine and launch-screen requests on the main thread: a sender puts one of the codes below
 * in msg.what, and for codes 1 and 2 a DialogMessage or EditBoxMessage in msg.obj. handleMessage
 * passes each code to a dialog builder or to a GameApp method. For the edit box, the engine's
 * integer settings are looked up in the tables below, and out-of-range values fall back to plain
 * text with no IME action. Only the OK button of the edit box sends anything back, and it goes
 * through GameApp.mView.
 */
package com.dorrolin.fantasy.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Main-thread handler of GameApp: engine dialogs (1, 2), the splash steps (3, 4) and the launch
 * image and loading animation (5 to 8).
 */
public class IcefireHandler extends Handler {
	static final int HANDLER_SHOW_DIALOG = 1;
	static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	static final int HANDLER_SPLASH_SECOND = 3;
	static final int HANDLER_SPLASH_END = 4;
	static final int HANDLER_HIDE_LAUNCH_VIEW = 5;
	static final int HANDLER_SHOW_RUN_VIEW = 6;
	static final int HANDLER_HIDE_RUN_VIEW = 7;
	static final int HANDLER_CLICK_RUN_VIEW = 8;

	// Input types by the engine's edit box input mode: any, e-mail, numeric, phone number, url,
	// decimal, single line.
	private static final int[] INPUT_MODES = {
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
			InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
			InputType.TYPE_CLASS_PHONE,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
			InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
			InputType.TYPE_CLASS_TEXT };
	// Added by input flag: password, sensitive, capitalise words, sentences, all characters.
	private static final int[] INPUT_FLAGS = {
			InputType.TYPE_TEXT_VARIATION_PASSWORD,
			InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
			InputType.TYPE_TEXT_FLAG_CAP_WORDS,
			InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
			InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS };
	// IME action by return type: default, done, send, search, go.
	private static final int[] RETURN_TYPES = {
			EditorInfo.IME_NULL,
			EditorInfo.IME_ACTION_DONE,
			EditorInfo.IME_ACTION_SEND,
			EditorInfo.IME_ACTION_SEARCH,
			EditorInfo.IME_ACTION_GO };

	private final GameApp mActivity;

	public IcefireHandler(GameApp activity) {
		// Binding to the main looper means handleMessage runs on the main thread whatever thread
		// sends the message, so it may build dialogs and change views.
		super(Looper.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The type of msg.obj must match the code (DialogMessage for 1, EditBoxMessage for 2), or
		// the cast throws ClassCastException. Codes with no case are ignored.
		switch (msg.what) {
			case HANDLER_SHOW_DIALOG:
				showDialog((DialogMessage) msg.obj);
				break;
			case HANDLER_SHOW_EDITBOX_DIALOG:
				showEditBoxDialog((EditBoxMessage) msg.obj);
				break;
			case HANDLER_SPLASH_SECOND:
				mActivity.getWindow().setBackgroundDrawableResource(R.drawable.ledo_fantasy_splash2);
				break;
			case HANDLER_SPLASH_END:
				// The splash is marked as ended first. Then SDK initialisation runs when
				// delayInitSDk is set, and otherwise the network check runs.
				mActivity.setSplashEndFlag(true);
				if (mActivity.delayInitSDk)
					mActivity.initializeSDK();
				else
					mActivity.CheckAndShowNetworkDialog();
				break;
			case HANDLER_HIDE_LAUNCH_VIEW:
				mActivity.hideLaunchView();
				break;
			case HANDLER_SHOW_RUN_VIEW:
				mActivity.showRunView();
				break;
			case HANDLER_HIDE_RUN_VIEW:
				mActivity.hideRunView();
				break;
			case HANDLER_CLICK_RUN_VIEW:
				mActivity.clickRunView();
				break;
			default:
				break;
		}
	}

	private void showDialog(DialogMessage dialogMessage) {
		// The OK button has a null listener, so it only dismisses the dialog.
		new AlertDialog.Builder(mActivity)
				.setTitle(dialogMessage.title)
				.setMessage(dialogMessage.message)
				.setPositiveButton(mActivity.getString(R.string.strinfo_sure), null)
				.create().show();
	}

	/**
	 * OK hands the edited text to the engine.
	 */
	private void showEditBoxDialog(EditBoxMessage editBoxMessage) {
		final EditText input = new EditText(mActivity);
		// The mode indexes INPUT_MODES and the flag is OR-ed on top. For example, mode 6 with flag
		// 0 gives TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD. Mode 9 falls back to plain text,
		// and an out-of-range flag adds nothing.
		int inputType = pick(INPUT_MODES, editBoxMessage.inputMode, InputType.TYPE_CLASS_TEXT);
		if (editBoxMessage.inputFlag >= 0 && editBoxMessage.inputFlag < INPUT_FLAGS.length)
			inputType |= INPUT_FLAGS[editBoxMessage.inputFlag];
		input.setInputType(inputType);
		input.setImeOptions(pick(RETURN_TYPES, editBoxMessage.returnType, EditorInfo.IME_NULL));
		// A maxLength of zero or less installs no filter, so the length is unlimited.
		if (editBoxMessage.maxLength > 0)
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(editBoxMessage.maxLength) });
		input.setText(editBoxMessage.content);
		// The cursor goes after the last character, so typing appends to the given content.
		input.setSelection(input.getText().length());

		new AlertDialog.Builder(mActivity)
				.setTitle(editBoxMessage.title)
				.setView(input)
				.setPositiveButton(mActivity.getString(R.string.strinfo_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The whole edited text is handed over in one insertText call. Cancelling
						// or dismissing the dialog sends nothing.
						GameApp.mView.insertText(input.getText().toString());
					}
				})
				.create().show();
	}

	/**
	 * Any index outside the table, negative ones included, yields the fallback instead of
	 * throwing.
	 */
	private static int pick(int[] table, int index, int fallback) {
		return (index >= 0 && index < table.length) ? table[index] : fallback;
	}

	/**
	 * Payload for HANDLER_SHOW_DIALOG.
	 */
	public static class DialogMessage {
		public String title;
		public String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}

	/**
	 * Payload for HANDLER_SHOW_EDITBOX_DIALOG. inputMode, inputFlag and returnType are indices
	 * into the tables above, and maxLength is a character limit.
	 */
	public static class EditBoxMessage {
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
			this.title = title;
			this.content = content;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
}
