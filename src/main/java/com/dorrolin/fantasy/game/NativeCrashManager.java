/*
 * Static helpers for log files kept in the update engine's writable assets directory. A
 * lordtest.log under 1 MB can be renamed to a package-specific upload name, and that renamed file
 * can later be scanned for a "[LUA ERROR]" line. A package-specific update log can be recreated
 * empty and then appended to, including the resolved address of a download host. The class also
 * picks between the external and internal cache directories.
 */
package com.dorrolin.fantasy.game;

import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NativeCrashManager {

	/**
	 * The upload copy is named as the package name followed by this suffix, in the same directory
	 * as lordtest.log.
	 */
	public static final String _suffix_uploadLuaErrLordTestLog = "_luaerr_lordtest.log";
	public static final String _fileName_luaErrLordTestLog = "lordtest.log";
	private static String getUpdateLogName(){
		return (GameApp.getApp().getPackageName() + "_update.log");
	}

	/**
	 * Returns true only if lordtest.log exists and available() is under 1024 KB, i.e. under 1 MB.
	 * For example, 1,048,575 bytes gives 1023 and passes, while 1,048,576 gives 1024 and fails. A
	 * missing file or an I/O error returns false.
	 */
	public static boolean isLordTestLogSizeSmallEnoughToUploadForLuaErr(){
		boolean bSmallSize = false;
		InputStream fis = null;
		try {
			File srcfile = new File(UpdateEngineActivity.getAssetsOutDir() + "/" + _fileName_luaErrLordTestLog);
			if (srcfile.exists()){
				fis = new FileInputStream(srcfile);
				if (fis != null){
					// small enough means under 1 MB
					int kBDataSize = fis.available() / 1024;
					if (kBDataSize < 1024)
						bSmallSize = true;
				}
			}	
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}finally{
			if (fis != null){
				try {
					fis.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bSmallSize;
	}

	/**
	 * This renames rather than copies, so lordtest.log no longer exists under its own name
	 * afterwards; the result of renameTo is ignored.
	 */
	public static void copyLordTestLogToLuaErrUploadFileName(){
		try {
			File logFile = new File(UpdateEngineActivity.getAssetsOutDir() + "/" + _fileName_luaErrLordTestLog);
			File dstFile = new File(UpdateEngineActivity.getAssetsOutDir() + "/" + GameApp.getApp().getPackageName() + _suffix_uploadLuaErrLordTestLog);
			if (logFile.exists())
				logFile.renameTo(dstFile);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads the renamed upload file line by line only when it is under 1 MB and stops at the first
	 * line containing "[LUA ERROR]". A missing file, a larger file or a read error all return
	 * false.
	 */
	public static boolean isHaveLuaErrorWithUploadLordTestLog(){
		boolean bExistErr = false;
		InputStream fis = null;
		InputStreamReader inputreader = null;
		BufferedReader buffreader = null; 
		try {
			File srcfile = new File(UpdateEngineActivity.getAssetsOutDir() + "/" + GameApp.getApp().getPackageName() + _suffix_uploadLuaErrLordTestLog);
			if (srcfile.exists()){
				fis = new FileInputStream(srcfile);
				boolean bSmallSize = false;
				if (fis != null){
					int kBDataSize = fis.available() / 1024;
					if (kBDataSize < 1024)
						bSmallSize = true;
				}
				if (fis != null && bSmallSize){
					inputreader = new InputStreamReader(fis);
					buffreader = new BufferedReader(inputreader);
					String line = null;
					while ((line = buffreader.readLine()) != null) {
						if (line.contains("[LUA ERROR]")) {
							bExistErr = true;
							break;
						}
					}
				}
			}	
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}finally{
			if (fis != null){
				try {
					fis.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputreader != null){
				try {
					inputreader.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (buffreader != null){
				try {
					buffreader.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bExistErr;
	}

	/**
	 * The size check comes first, so a log of 1 MB or more stays under its original name and is
	 * never scanned by isHaveLuaErrorWithUploadLordTestLog.
	 */
	public static void checkLuaErrorAndUploadLordTestLogIfNeed(){
		if (isLordTestLogSizeSmallEnoughToUploadForLuaErr()){
			copyLordTestLogToLuaErrUploadFileName();
		}
	}

	public static void handleUpdateFiles(){
		uploadUpdateErrorLog(UpdateEngineActivity.getAssetsOutDir() + "/update.log");
	}

	public static void uploadUpdateErrorLog(String logFilename) {
	}

	/**
	 * An existing log is first renamed to its path with the current milliseconds appended, and
	 * that file is then deleted. After that an empty file is created under the original name; a
	 * creation failure is only printed.
	 */
	public static void createUpdateLogFile()
	{
		File updatelog = new File(UpdateEngineActivity.getAssetsOutDir() + "/" + getUpdateLogName());
		if (updatelog.exists()){
			File to = new File(updatelog.getAbsolutePath() + System.currentTimeMillis());
			updatelog.renameTo(to);
			to.delete();
		}

		try {
			updatelog.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}




	/**
	 * Opens the update log in append mode on each call and writes the content plus a newline; any
	 * exception is swallowed, so logging never throws to the caller.
	 */
	public static void SDXLLog(String content) 
	{
		try
		{
			String path = UpdateEngineActivity.getAssetsOutDir() + "/" + getUpdateLogName();
			BufferedWriter write = new BufferedWriter(new FileWriter(path,true));
			write.write(content + "\n");
			write.flush();
			write.close();
		} catch (Exception e) {
		}
	}

	public static void LogUpdateIPAddress(String url)
	{
		if (url.indexOf("http://") != -1)
		{
			url = url.substring(url.indexOf("http://") + "http://".length());
			if (url.indexOf("/") != -1)
			{
				url = url.substring(0, url.indexOf("/"));
			}
		}

		try {
			InetAddress inet = InetAddress.getByName(url);
			SDXLLog("ip address = " + inet.toString());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the host the same way as LogUpdateIPAddress, but returns the address text instead of
	 * logging it, and an empty string if the host cannot be resolved.
	 */
	public static String GetIPAddress(String url)
	{
		if (url.indexOf("http://") != -1)
		{
			url = url.substring(url.indexOf("http://") + "http://".length());
			if (url.indexOf("/") != -1)
			{
				url = url.substring(0, url.indexOf("/"));
			}
		}

		String ret = "";
		try {
			InetAddress inet = InetAddress.getByName(url);
			ret = inet.toString();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return ret;
	}

	private static void moveFile(String src,String destdir)
	{
		File file = new File(src);
		File dir = new File(destdir);
		// The file keeps its name inside destdir; a failed rename is silently ignored.
		file.renameTo(new File(dir,file.getName()));
	}

	/**
	 * Copies through a 4096-byte buffer into destdir under the same file name, replacing any file
	 * already there; a missing source does nothing.
	 */
	private static void copyFile(String src,String destdir)
	{
		try{
			File srcfile = new File(src);  
			if (srcfile.exists()) {
				File destfile = new File(destdir + "/" + srcfile.getName());
				InputStream in = new FileInputStream(srcfile);  
				OutputStream out = new FileOutputStream(destfile);
				byte[] buffer=new byte[4096];  
				int byteread=0;  
				while((byteread = in.read(buffer)) != -1)
					out.write(buffer, 0, byteread);
				in.close();
				out.flush();
				out.close();                
			}  
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	public static String getCacheDir() {
		// Prefers the external cache directory and falls back to internal storage when
		// getExternalCacheDir returns null, for example when shared storage is unavailable.
		return (GameApp.getApp().getExternalCacheDir() != null) ? GameApp.getApp().getExternalCacheDir().getAbsolutePath() : GameApp.getApp().getCacheDir().getAbsolutePath();
	}
}
