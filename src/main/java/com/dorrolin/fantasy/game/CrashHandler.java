/*
 * Process-wide uncaught exception handler. init installs the singleton and keeps the handler it
 * replaced. On a crash it reports the cause to Flurry, then exits for a SecurityException or
 * forwards the exception to the saved handler, printing the stack trace itself when there is none.
 */
package com.dorrolin.fantasy.game;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// Use singleton.
	public static CrashHandler INSTANCE = new CrashHandler();

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}
	
	/** 保存当前的默认处理器，并把自己设为默认处理器；再次调用时保留最初保存的处理器 */
	public void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	// 当uncaughtException发生时会转入该重写的方法来处理
	public void uncaughtException(Thread thread, Throwable ex) {
		// Only the direct cause is used, one level deep; an exception without a cause is reported
		// as itself.
		Throwable cause = ex.getCause();
		if(cause == null){
			cause = ex;
		}
		FlurryManager.LogEventException("EVENT_UNCAUGHT_EXCEPTION_HAPPEN", cause);
		
		String name = cause.getClass().toString();
		FlurryManager.FlurryError(name, name, cause);
		// Tests the exact class of the outer exception, not subclasses or the cause; umeng stats
		// are saved before the process exits with status 0.
		if (ex.getClass() == SecurityException.class) {
			PlayerAnalyzer.umeng_saveStas();
			System.exit(0);
		}else {
			// 如果系统提供了默认的异常处理器，则交给系统去结束我们的程序，否则就由我们自己结束自己

			if (mDefaultHandler == null || mDefaultHandler.getClass() == CrashHandler.class) {// 没有默认处理器，或是自己的类
				ex.printStackTrace();
			} else {
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
