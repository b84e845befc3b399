package com.dorrolin.fantasy.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * System dialogs for the game shell, shown on the UI thread of the activity given to setActivity.
 */
public class SystemUIUtil {
	private static Activity sActivity = null;

	public static void setActivity(Activity activity) {
		sActivity = activity;
	}

	/**
	 * A button whose text is null or empty is left out.
	 */
	public static void showDialog(final String title, final String message,
			final String yesText, final DialogInterface.OnClickListener yesListener,
			final String noText, final DialogInterface.OnClickListener noListener,
			final boolean cancelable) {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
				builder.setTitle(title);
				builder.setMessage(message);
				if (yesText != null && yesText.length() > 0)
					builder.setPositiveButton(yesText, yesListener);
				if (noText != null && noText.length() > 0)
					builder.setNegativeButton(noText, noListener);
				builder.setCancelable(cancelable);
				builder.create().show();
			}
		});
	}
}
