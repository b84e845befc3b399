/*
 * Wraps the ArcVoice SDK for the game's voice messages: record, play, upload and download audio
 * files. InitSdkAndUserInfo must run before any other method, because it sets the audio directory
 * and suffixes, wipes and recreates that directory, registers the SDK with the user id and obtains
 * the recorder. The other methods take bare file names from native code and build full paths as
 * directory + "/" + name + suffix. SDK callbacks are logged and forwarded to GameJNILib, most of
 * them through GameApp.mView.queueEvent; all state is static and shared by every caller.
 */
package com.dorrolin.fantasy.game;

import android.util.Log;

import com.dorrolin.fantasy.update.UpdateEngineActivity;
import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.ArcMessagingEventHandler;
import com.talkray.arcvoice.ArcRegion;
import com.talkray.arcvoice.ArcVoice;
import com.talkray.arcvoice.ArcVoiceEventHandler;

import java.io.File;
import java.util.Map;

public class ArcVoiceManager {
	
	// 用户当前使用的声音压缩格式文件的后缀
	private static String mTmfSuffix = "";
	/**
	 * Suffix for raw PCM recordings; it stays empty until InitSdkAndUserInfo sets it.
	 */
	private static String mPcmSuffix = "";
	/**
	 * URL from the latest successful upload, returned by GetDownLoadUrl; each later upload
	 * overwrites it.
	 */
	private static String mDownloadUrl = "";
	
	private static final String mAppId = "YOUR_ARCVOICE_APP_ID";
	private static final String mAppCredentials = "YOUR_ARCVOICE_APP_CREDENTIALS";
	
	// 语音数据文件存放的目录
	private static String mAudioFileDirectory = "";
	
	/**
	 * Fetched once from ArcVoice.getInstance and kept across repeated init calls.
	 */
	private static ArcVoice mArcVoice;
	/**
	 * Recorder bound to the handler built in InitSdkAndUserInfo; it is null until that method
	 * runs, so the play and record methods need init first.
	 */
	private static ArcVoice.AudioRecorder mAudioRecorder;
	
	private static String mUserId = "";
	
	/**
	 * Can be called again: each call wipes the directory, registers again with new handlers and
	 * replaces mAudioRecorder.
	 */
	public static void InitSdkAndUserInfo(String userId) {
		mUserId = userId;
		mTmfSuffix = ".tmf";
		mPcmSuffix = ".pcm";
		
		
		// The path must be set before cleanAllAudioFiles, which removes whatever directory
		// mAudioFileDirectory names.
		mAudioFileDirectory = UpdateEngineActivity.getAssetsOutDir() + "/AudioFiles";
		cleanAllAudioFiles();
		File audioFolder = new File(mAudioFileDirectory);
		// mkdir creates only the last level, so the assets output directory must already exist.
		if(!audioFolder.exists()) {
			audioFolder.mkdir();
		}
		
		ArcVoiceEventHandler arcVoiceEventHandler = new ArcVoiceEventHandler() {
			@Override
			public void onRegister() {
				// Unlike the later callbacks, register success and failure call native code
				// directly rather than through queueEvent.
				GameJNILib.onArcVoiceInitFinish();
				Log.d("ArcVoiceManager", "onRegister");
			}

			@Override
			public void onError(ArcError arcError) {
				GameJNILib.onArcVoiceInitFailed();
				Log.d("ArcVoiceManager", "onError");
			}
			
			// 下面这几个暂时不用，
			@Override
			public void onCallStatusUpdate(Map memberStatusMap) {
				Log.d("ArcVoiceManager", "onCallStatusUpdate");
			}

			@Override
			public void onCallDisconnected() {
				Log.d("ArcVoiceManager", "onCallDisconnected");

			}

			@Override
			public void onCallConnected() {
				Log.d("ArcVoiceManager", "onCallConnected");

			}
		};
		
		ArcMessagingEventHandler arcMessagingEventHandler = new ArcMessagingEventHandler() {
			@Override
			public void onAudioFileUploadSuccess(String url,final String filePath) {
				Log.d("ArcVoiceManager", "onAudioFileUploadSuccess: " + url);
				// Stored before the native notice is queued, so GetDownLoadUrl can return this URL
				// when native code handles the result.
				mDownloadUrl = url;
				GameApp.mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						// Native code receives the bare name it passed to UploadArcAudio, not the
						// full path.
						GameJNILib.onFileUploadResult(getFileNameByFilePath(filePath), true);
					}
				});
			}
			
			@Override
			public void onAudioFileUploadFailure(final String filePath, ArcError arcError) {
				Log.d("ArcVoiceManager", "onAudioFileUploadFailure with error: " + arcError.name());
				GameApp.mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GameJNILib.onFileUploadResult(getFileNameByFilePath(filePath), false);
					}
				});
			}
			
			@Override
			public void onAudioFileDownloadSuccess(String url, final String filePath) {
				Log.d("ArcVoiceManager", "onAudioFileDownloadSuccess: " + filePath);
				
				GameApp.mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GameJNILib.onFileDownLoadResult(getFileNameByFilePath(filePath), true);
					}
				});
			}

			@Override
			public void onAudioFileDownloadFailure(String serverFileUrl, final String filePath, ArcError arcError,
					Exception e) {
				Log.d("ArcVoiceManager", "onAudioMessageReceiveFailure  with error: " + arcError.name());
				GameApp.mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GameJNILib.onFileDownLoadResult(getFileNameByFilePath(filePath), false);
					}
				});
			}
		};

		// Reuses the same instance on later init calls.
		if (mArcVoice == null) {			
			mArcVoice = ArcVoice.getInstance();
		}
		
		//SDK的初始化，带上userId作为参数
		mArcVoice.register(GameApp.getApp(), mAppId, mAppCredentials, ArcRegion.BEIJING, mUserId, arcVoiceEventHandler, mAudioFileDirectory, arcMessagingEventHandler);
		
		ArcVoice.AudioRecorderHandler audioRecordingHandler = new ArcVoice.AudioRecorderHandler() {
			
			
			@Override
			public void onAudioPlaybackFinished(String filePath, final boolean didFinishPlaying) {
				Log.d("ArcVoiceManager", "audioPlaybackFinished" + filePath);
				GameApp.mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GameJNILib.onFinishPlayVoiceResult(didFinishPlaying);
					}
				});
			}
			
			@Override
			public void onAudioPlaybackFailed(String filePath, ArcError error) {
				Log.d("ArcVoiceManager", "onAudioPlaybackFailed palying:" + filePath);
				GameApp.mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GameJNILib.onFinishPlayVoiceResult(false);
					}
				});
				
			}
			
			@Override
			public void onAudioRecordingStartSuccess(String filePath) {
				final String recodingFilePath = filePath;
				Log.d("ArcVoiceManager", "onAudioRecordingStartSuccess recording:" + recodingFilePath);
				GameApp.mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GameJNILib.onStartRecordResult(true);
					}
				});
			}
			
			@Override
			public void onAudioRecordingFailed(String filePath, ArcError error) {
				Log.d("ArcVoiceManager", "onAudioRecordingFailed recording to:" + filePath);
				GameApp.mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GameJNILib.onStartRecordResult(false);
					}
				});
			}
		};

		// Recording and playback results go to the handler above; starting a recording reports
		// true or false through onStartRecordResult.
		mAudioRecorder = ArcVoice.getInstance().getAudioRecorder(audioRecordingHandler);
	}
	
	private static void cleanAllAudioFiles() {
		Log.d("ArcVoiceManager", "cleanAllAudioFiles");
		UpdateEngineActivity.RemoveDir(mAudioFileDirectory);
	}
	
	/**
	 * Cuts off the directory and its slash, then everything from the first dot. Example: with
	 * directory /d/AudioFiles, /d/AudioFiles/msg12.tmf gives msg12.tmf, then msg12. The path must
	 * start with the directory plus a slash, and the name must contain a dot.
	 */
	private static String getFileNameByFilePath(String filePath) {
		String fileNameWithSuffix = filePath.substring(mAudioFileDirectory.length()+1);
		return fileNameWithSuffix.substring(0,fileNameWithSuffix.indexOf("."));
	}
	
	public static void UploadArcAudio(String fileName) {
		// The .tmf suffix is added here, so this matches the compressed file written by
		// StartRecordingAudio under the same name.
		String currentUploadFile = mAudioFileDirectory + "/" + fileName+ mTmfSuffix;
		mArcVoice.uploadArcAudioFile(currentUploadFile);
	}
	
	public static void DownloadArcAudioFromUrl(String url,String fileName ) {
		String currentDownloadFile = mAudioFileDirectory + "/" + fileName + mTmfSuffix;
		// Saves under the given name in the audio directory, so the download callback maps the
		// path back to that same name.
		mArcVoice.downloadArcAudioFile(url, currentDownloadFile);
	}
	
	/*开始播放*/
	public static void StartPlayingAudioRecording(String fileName) {
		String currentPlayingFile = mAudioFileDirectory + "/" + fileName+mTmfSuffix;
		mAudioRecorder.startPlayingAudioRecording(currentPlayingFile);
	}
	
	 /*开始录音,保存原始的音频数据(pcm)文件以及压缩格式(tmf)文件*/
	public static void StartRecordingAudio(String tmfFileName,String pcmFileName ) {

		String currentRecordingTmfFile = mAudioFileDirectory + "/" + tmfFileName+mTmfSuffix;
		String currentRecordingPcmFile = mAudioFileDirectory + "/" + pcmFileName+mPcmSuffix;
		// One recording writes both the compressed file and the raw PCM file, each under its own
		// name.
		mAudioRecorder.startRecordingAudio(currentRecordingTmfFile, currentRecordingPcmFile);
    }
    
    /*停止播放*/
    public static void StopPlayingAudioRecording()  {
    	
       	mAudioRecorder.stopPlayingAudioRecording();
       	// Native code is told the stop succeeded right after the request, not from an SDK
       	// callback.
       	GameApp.mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GameJNILib.onStopPlayVoiceResult(true);
			}
		});
    }
    
    /*停止录音*/
    public static void StopRecordingAudio()  {
    	mAudioRecorder.stopRecordingAudio();
    	// As with playback, success is reported unconditionally after the stop call.
    	GameApp.mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GameJNILib.onStopRecordResult(true);
			}
		});
    }
    
    /*获取文件地址*/
    public static String GetDownLoadUrl() {
    	return mDownloadUrl;
    }
    
    
}
