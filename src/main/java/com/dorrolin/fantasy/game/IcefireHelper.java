/*
 * Static relay from engine-side callers to one listener: init stores the activity and listener,
 * and showDialog and showEditTextDialog forward their arguments unchanged.
 */
package com.dorrolin.fantasy.game;

import android.app.Activity;

/**
 * Holds the game activity and the listener through which engine requests (dialogs, edit boxes,
 * work for the GL thread) reach it.
 */
public class IcefireHelper {
	private static Activity sActivity;
	private static IcefireHelperListener sIcefireHelperListener;

	/**
	 * Call init before either show method. Until then the listener is null and they throw
	 * NullPointerException.
	 */
	public static void init(final Activity pActivity, final IcefireHelperListener pListener) {
		sActivity = pActivity;
		sIcefireHelperListener = pListener;
	}

	/**
	 * The listener decides which thread the dialog opens on.
	 */
	public static void showDialog(final String pTitle, final String pMessage) {
		sIcefireHelperListener.showDialog(pTitle, pMessage);
	}

	public static void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
		sIcefireHelperListener.showEditTextDialog(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
	}

	public interface IcefireHelperListener {
		void showDialog(final String pTitle, final String pMessage);

		void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength);

		void runOnGLThread(final Runnable pRunnable);
	}
}
