/*
 * Sets up crash capture and a per-run log file, then uploads any pending crash files. init builds
 * an app key from manifest metadata and an upload address from the caller's hash. initSdk stores
 * the paths in static fields, creates the dump folder and passes it to native code, rotates the
 * log and starts the writer thread, and finally packages and sends collected dumps. Every path
 * getter reads the stored Context, so init must run before any of them.
 */
package com.dorrolin.bomb;

import android.content.Context;
import android.content.pm.PackageManager;

import com.TalveDex.Util.GetInformation;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class LedoCrashSdk {

	private static String mUploadPath = "";
	private static String mLogPath = "";
	private static String mDumpPath = "";
	private static Vector<String> mLogFileName;
	private static Context mContext;
	private static String mAppKey = "";
	private static String mCachePath = "";
	private static String mLogFile = "";
	private native static void setUpBreakpad(String dumpDir);
	static{
		System.loadLibrary("breakpad");
	}
	
	public static void init(Context context, String sourceMd5){
		mContext = context;
		Vector<String> logfilenames = new Vector<String>();
		logfilenames.add("ledo_game.log");
		// The key is "android" followed by the LEDAO_APP_KEY manifest value; it and the caller's
		// hash go unencoded into the upload query string.
		String thisAppKey = "android" + GetInformation.getGetInformation().getMetaData("LEDAO_APP_KEY");
		String thisAppVersion = sourceMd5;
		String uploadurl = "http://dump.crash-upload.example/upload_android_dump?" +
                "appToken=" + thisAppKey +
                "&appVersion=" + thisAppVersion;
		initSdk(context, thisAppKey, uploadurl, getCacheDir() + "/log" ,logfilenames,getCacheDir() + "/crashes");
	} 
	
	private static void initSdk(Context context, String appKey, String uploadurl, String logdir,Vector<String> logfilenames, String dumpdir){
		mContext = context;
		mAppKey = appKey;
		mUploadPath = uploadurl;
		mLogPath = logdir;
		mDumpPath = dumpdir;
		mLogFileName = logfilenames;
		if(dumpdir != null && dumpdir != ""){
			File temp = new File(dumpdir);
			if(!temp.exists()){
				temp.mkdirs();
			}
			setUpBreakpad(dumpdir);
		}
		
		// Order matters: initLogFile fixes the log path before the writer thread class is first
		// touched, because that class's constructor opens whatever path is held then.
		initLogFile();
		start();
	}
	
	private static void start(){
		if(mContext != null){
			uploadFiles();
		}
	}
	
	private static void initLogFile(){
		File ldir = new File(getCacheDir() + "/log");
		if(!ldir.exists()){
			ldir.mkdirs();
		}
		
		if (mLogFile == "") {
			mLogFile = getCacheDir() + "/log/ledo_game_ct.log";
		}
		
		// The first call sets the current log to <cache>/log/ledo_game_ct.log; the previous run's
		// copy is renamed to ledo_game.log, the name init lists, after any older copy is deleted,
		// and a fresh empty file replaces it.
		File oldLog = new File(getCacheDir() + "/log", "ledo_game.log");
		if (oldLog.exists()) {
			oldLog.delete();
		}
		
		File logfile = new File(mLogFile);
		if (logfile.exists()) {
			logfile.renameTo(new File(getCacheDir() + "/log", "ledo_game.log"));
		}
		
		File newfile = new File(mLogFile);
		try {
			if (newfile.exists()) {
				newfile.delete();
			}
			newfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Thread.start may run only once per thread, so a second call of this method would throw
		// IllegalThreadStateException.
		LogCollector.LogThread.getInstance().start();
	}
	
	private static void uploadFiles(){
		// Device info is written and the upload folder zipped only when dump collection reports
		// files, and the upload goes ahead only if packaging returned a zip file.
		if (GameDumpsCollector.getDumpFiles()) {
			try {
				CollectorUtils.saveDeviceInfo(getCrashUploadDir() + "/deviceinfo.txt");
				File zipFile = CollectorUtils.packageAllFile(getCrashUploadDir(), getCrashZipFile());
				if(zipFile != null){
					CollectorUtils.UpladFile(getCrashZipFile(), mUploadPath);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getLogPath(){
		return mLogPath;
	}
	
	public static String getDumpPath(){
		return mDumpPath;
	}
	
	public static Vector<String> getLogFileName(){
		return mLogFileName;
	}
	
	public static Context getConext(){
		return mContext;
	}
	
	public static String getCacheDir(){
		// Without external storage the base becomes the internal cache path plus "/cache", while
		// the crashup and except folders sit directly under the internal cache instead.
		return mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir().getAbsolutePath() : mContext.getCacheDir() + "/cache";
	}
	
	public static String getCrashZipFile() throws PackageManager.NameNotFoundException{
		return getCacheDir() + "/" + mContext.getPackageName() + "_" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode + ".zip";
	}
	
	
	public static String getCrashUploadDir(){
		return mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir().getAbsolutePath() + "/crashup" : mContext.getCacheDir() + "/crashup";
	}
	
	public static String getExceptionDir(){
		return mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir().getAbsolutePath() + "/except" : mContext.getCacheDir() + "/except";
	}
	
	public static String getAppKey(){
		return mAppKey;
	}
	
	public static void log(String log){
		log(log, 1);
	}
	
	/**
	 * A non-zero async queues the line for the writer thread, which drops it before a Context is
	 * set; zero writes it on the caller's thread and only prints an IOException.
	 */
	public static void log(String log, int async){
		if(async != 0){
			LogCollector.log(log);
		}else{
			try {
				LogCollector.LogThread.getInstance().writeToFile(log);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getLogFileDir(){
		return mLogFile;
	}

}
