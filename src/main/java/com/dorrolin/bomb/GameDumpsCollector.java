/*
 * Gathers native crash dumps for upload by listing the .dmp files in the SDK's dump directory. If
 * any exist, it empties and recreates the upload directory, moves each dump into it and copies the
 * SDK's current log files beside them. getDumpFiles reports whether any dump was found, and with
 * none, nothing is moved or copied.
 */
package com.dorrolin.bomb;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

class GameDumpsCollector {
    public static boolean getDumpFiles() {
        return checkAllCrashFile();
    }

    private static boolean checkAllCrashFile() {
        String[] crashes = searchForDumpFiles();
        if (crashes == null || crashes.length == 0) {
        	return false;
        } else {
        	moveAllDumlFiles(crashes);
        	return true;
        }
    }

    /**
     * Creates the dump directory when it is absent. If list still cannot read it, list returns
     * null, which checkAllCrashFile treats as no dumps.
     */
    private static String[] searchForDumpFiles() {       
        File crashdir = new File(getCrashesDir());
        if (!crashdir.exists()) {
            crashdir.mkdirs();
        }
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".dmp");
            }
        };
        return crashdir.list(filter);
    }
    
    private static void moveAllDumlFiles(String[] crashes) {
    	File destdir = new File(getCrashUpDir());
    	// Clearing the directory first means it holds only this round's dumps and logs.
    	CollectorUtils.RemoveDir(destdir.getAbsolutePath());
    	destdir.mkdirs();
    	
        for (String dumpName : crashes) {
            CollectorUtils.moveFile(getCrashesDir() + "/" + dumpName, destdir.getAbsolutePath());
        }
        
        // 复制当前 Log 文件
        Vector<String> logs = LedoCrashSdk.getLogFileName();
        for (int i = 0; i < logs.size(); i++) {
            // Logs are copied rather than moved, so the live log files stay in place.
            CollectorUtils.copyFile(LedoCrashSdk.getLogPath() + "/" + logs.elementAt(i), destdir.getAbsolutePath());
        }
    }

    private static String getCrashesDir() {
        return LedoCrashSdk.getDumpPath();
    }

    private static String getCrashUpDir() {
        return LedoCrashSdk.getCrashUploadDir();
    }
}
