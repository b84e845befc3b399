/*
 * Runs offline speech recognition on prerecorded PCM files with the iFlytek SpeechRecognizer and
 * reports each outcome to native code via GameJNILib.onIFlyTekRecognizedResult. InitSdk must run
 * first; it creates the shared listeners and recognizer once and sets the audio directory.
 * StartVoiceRecognize loads the named file, splits it into chunks and hands them to writeAudio,
 * which streams them to the recognizer on a background thread. Results build up in static state
 * and are delivered on the GameView GL thread, and only one recognition can be active at a time.
 */
package com.dorrolin.fantasy.game;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class IFlyTekManager {
	/**
	 * Collects partial results of the current recognition; it is cleared at each new start and
	 * read when the last result arrives.
	 */
	private static String mResult = "";
	private static String mFileName = "";
	private static String mAppId = "YOUR_IFLYTEK_APP_ID";
	private static String mTimeOut = "20000";
	private static String mAudioFileDirectory = "";
	private static InitListener mInitListener = null;
	private static SpeechRecognizer mSpeechRecognizer = null;
	private static RecognizerListener mRecognizerListener = null;

	public static void InitSdk() {
		initListener();
		initRecognizerListener();
		// 初始化识别对象
		if (mSpeechRecognizer == null) {
			// SDK init parameters are joined as comma-separated key=value pairs.
			String params = "appid=" + mAppId + ",timeout=" + mTimeOut;
			SpeechUtility.createUtility(GameApp.getApp(), params);
			mSpeechRecognizer = SpeechRecognizer.createRecognizer(GameApp.getApp(), mInitListener);
        	// 设置参数
        	mSpeechRecognizer.setParameter("params", null);
        	// 设置听写引擎
        	mSpeechRecognizer.setParameter("domain", "iat");
        	// 设置语言
        	mSpeechRecognizer.setParameter("language", "zh_cn");
        	// 设置语言区域
        	mSpeechRecognizer.setParameter("accent", "mandarin");
        	mSpeechRecognizer.setParameter("result_type", "plain");
        	mSpeechRecognizer.setParameter("audio_source", "-1");
        	mSpeechRecognizer.setParameter("sample_rate", "16000");
		}
		
		// Set on every call, even when the recognizer already exists.
		mAudioFileDirectory = UpdateEngineActivity.getAssetsOutDir() + "/AudioFiles";
	}

	/**
	 * The not-initialised and busy rejections report failure synchronously on the caller's thread,
	 * while later failures are queued to the GL thread.
	 */
	public static void StartVoiceRecognize(String fileName) {
		if (mSpeechRecognizer == null) {
			GameJNILib.onIFlyTekRecognizedResult(fileName, "", false);
			return;
		}
		
		if (mSpeechRecognizer.isListening()) {
			GameJNILib.onIFlyTekRecognizedResult(fileName, "", false);
			return;
		}
		
		// The recognizer's callbacks report under this name, so it changes only once the recognizer is free.
		mFileName = fileName;
		// Clearing here stops text from a previous file carrying into this result.
		mResult = "";
		String filePath = mAudioFileDirectory + "/" + fileName + ".pcm";
		// For a name like "a1", the file read is <audio dir>/a1.pcm.
		byte[] data = readFileFromPath(filePath);
		if (data == null || data.length <= 0) { 
			Log.d("IFlyTek", "file data invalid length =" + (data == null ? 0 : data.length)); 
			// An unreadable or empty file still yields a failure callback, so native code always
			// gets an answer.
			GameApp.mView.queueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.onIFlyTekRecognizedResult(mFileName, "", false);
				}
			});
		} else { 
			// The chunk size is a tenth of the file: 32000 bytes give ten 3200-byte chunks, and 25
			// bytes give a size of 2 and thirteen chunks. Under ten bytes the size is 0, and
			// splitBuffer returns an empty list.
			ArrayList<byte[]> buffers = splitBuffer(data, data.length, data.length/10);
			writeAudio(buffers); 
		}
	}

	private static void initListener() {
		if (mInitListener == null) {
			mInitListener = new InitListener() {
				@Override
				public void onInit(int code) {
					if (code != 0) {
						Log.e("IFlyTek", "Init IFlyTek error " + code);
					}
				}
			};
		}
	}

	private static void initRecognizerListener() {
		if (mRecognizerListener == null) {
			mRecognizerListener = new RecognizerListener() {
				@Override
				public void onVolumeChanged(int arg0, byte[] arg1) {}

				@Override
				public void onResult(RecognizerResult result, boolean isLast) {
					// Partial results are concatenated in arrival order; the callback fires only
					// once isLast is true.
					mResult += result.getResultString();
					Log.d("IFlyTek", "recognize result = " + mResult);
					
					if (isLast) {
						GameApp.mView.queueEvent(new Runnable() {
							@Override
							public void run() {
								GameJNILib.onIFlyTekRecognizedResult(mFileName, mResult, true);
							}
						});
					}
				}

				@Override
				public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {}

				@Override
				public void onError(SpeechError error) {
					// Errors report the file name now current, with empty text and a failure flag.
					GameApp.mView.queueEvent(new Runnable() {
						@Override
						public void run() {
							Log.d("IFlyTek", "recognize error");
							GameJNILib.onIFlyTekRecognizedResult(mFileName, "", false);
						}
					});
				}

				@Override
				public void onEndOfSpeech() {}

				@Override
				public void onBeginOfSpeech() {}
			};
		}
	}

	/**
	 * Sized by available(), which for a local file is its remaining length; if opening fails, null
	 * is returned.
	 */
	private static byte[] readFileFromPath(String strFilePath) {
		byte[] buffer = null;
		InputStream inStream = null;
		try {
			File f = new File(strFilePath);
			inStream = new FileInputStream(f);
			buffer = new byte[inStream.available()];
			inStream.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return buffer;
	}

	/**
	 * Copies buffer[0, length) into chunks of spsize bytes, with the last chunk holding the
	 * remainder; invalid arguments give an empty list.
	 */
	private static ArrayList<byte[]> splitBuffer(byte[] buffer, int length, int spsize) {
		ArrayList<byte[]> array = new ArrayList<byte[]>();
		if (spsize <= 0 || length <= 0 || buffer == null || buffer.length < length)
			return array;
		int size = 0;
		// Each pass advances size by the chunk just copied, so the loop ends exactly at length.
		while (size < length) {
			int left = length - size;
			if (spsize < left) {
				byte[] sdata = new byte[spsize];
				System.arraycopy(buffer, size, sdata, 0, spsize);
				array.add(sdata);
				size += spsize;
			} else {
				byte[] sdata = new byte[left];
				System.arraycopy(buffer, size, sdata, 0, left);
				array.add(sdata);
				size += left;
			}
		}
		return array;
	}

	/**
	 * Runs on a new thread because writing sleeps between chunks.
	 */
	private static void writeAudio(final ArrayList<byte[]> buffers) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A non-zero code means listening did not start, so no audio is written and
				// failure is reported.
				int code = mSpeechRecognizer.startListening(mRecognizerListener);
				if (code != 0) {
					Log.d("IFlyTek", "Start IFlyTek error " + code);
					GameApp.mView.queueEvent(new Runnable() {
						@Override
						public void run() {
							GameJNILib.onIFlyTekRecognizedResult(mFileName, "", false);
						}
					});
					return;
				}
				
				for (int i = 0; i < buffers.size(); i++) {
					try {
						mSpeechRecognizer.writeAudio(buffers.get(i), 0, buffers.get(i).length);
						// Writes are paced 40 ms apart, so ten chunks take about 400 ms; an
						// interrupt only skips the rest of that pause.
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Stopping ends the audio input; the recognizer then delivers its final result or
				// error through mRecognizerListener.
				mSpeechRecognizer.stopListening();
			}
		}).start();
	}

}
