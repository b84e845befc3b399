package com.TalveDex.Util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records uncaught exceptions (LD0006). The record is stored in the database at once, since the
 * process usually ends right after, and is sent with the other stored records on a later run.
 */
public class CrashDispose implements Thread.UncaughtExceptionHandler {

	private static final String INTERFACEID = "LD0006";

	private static CrashDispose crashDispose;

	private Thread.UncaughtExceptionHandler previousHandler;

	private CrashDispose() {
	}

	public static synchronized void createCrashDispose(Context context) {
		if (crashDispose == null) {
			crashDispose = new CrashDispose();
		}
	}

	public static synchronized CrashDispose getCrashDispose() {
		return crashDispose;
	}

	/**
	 * Puts the previous handler back if this one is still installed.
	 */
	public static synchronized void removeCrashDispose() {
		if (crashDispose != null) {
			if (Thread.getDefaultUncaughtExceptionHandler() == crashDispose) {
				Thread.setDefaultUncaughtExceptionHandler(crashDispose.previousHandler);
			}
			crashDispose = null;
		}
	}

	/**
	 * Installs this handler in front of the current default one; a second call keeps it as is.
	 */
	public synchronized void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			StringWriter stackTrace = new StringWriter();
			throwable.printStackTrace(new PrintWriter(stackTrace));
			GetInformation getInformation = GetInformation.getGetInformation();
			String record = new JsonUtil(INTERFACEID)
					.appendRaw(getInformation.getMetaData("LEDAO_APP_KEY"))
					.appendRaw(getInformation.getAppVersionNameCode())
					.appendRaw(getInformation.getOnlyAddress(null))
					.appendRaw(thread.getName())
					.appendRaw(stackTrace.toString())
					.appendRaw(DateUtil.getDateEN())
					.getJson("CrashMessage");
			DataBaseUtil.insertRecord(record, "CrashMessage", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (previousHandler != null) {
				previousHandler.uncaughtException(thread, throwable);
			}
		}
	}
}
