/*
 * Appends log lines to the session log file through one daemon thread: log queues a message, and
 * run takes queued messages one at a time and passes each to writeToFile. The writer is opened
 * once, in append mode, when the thread class is first used.
 */
package com.dorrolin.bomb;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class LogCollector {
	private static final String TAG = "ledoSdk";
	
	static class LogThread extends Thread {
		private final static BlockingDeque<String> logs = new LinkedBlockingDeque<String>();
		private static final LogThread instance = new LogThread();
		private static BufferedWriter bw;
		@SuppressLint("SimpleDateFormat")
		private final static DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public static LogThread getInstance(){
			return instance;
		}
		
		private LogThread(){
			// A daemon thread does not keep the process alive, so its endless loop ends with the
			// app.
			this.setDaemon(true);
			
			try {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(LedoCrashSdk.getLogFileDir(), true), "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		
		public void writeToFile(String log) throws IOException{
			Date date = new Date();
			// If opening the file failed, bw stays null and messages are discarded without error;
			// otherwise each line is the yyyy-MM-dd HH:mm:ss time, a space, the message and a
			// newline, flushed at once.
			if (bw != null) {
				Log.d(TAG, "append:" + log);
				// Both the queue thread and synchronous callers of log(msg, 0) write through this
				// same writer, and share the date format, which is not thread safe.
				synchronized (this) {
					bw.append(sdf.format(date) + " " + log + "\n");
					bw.flush();
				}
			}
		}
		
		@Override
		public void run() {
			while (true) {				 
				try {
					// take blocks until a message arrives; a failed write is printed and the loop
					// goes on to the next message.
					String log = LogThread.logs.take();
					writeToFile(log);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void log(String log){
		if(LedoCrashSdk.getConext() != null){
			// The queue is unbounded, so add does not block; lines wait there until initLogFile
			// has started the thread.
			LogThread.logs.add(log);		
		}
	}

}
