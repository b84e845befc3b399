/*
 * Uploads and downloads files for native game code, creating the upload manager, thread pool and
 * HTTP client lazily on first use. Upload and download outcomes arrive on SDK threads and are
 * posted to the game view with queueEvent, so the GameJNILib callbacks run on the game thread. The
 * static map m_downloadFiles records each pending download's target path by file name, so a failed
 * download can delete its partial file. Entries are removed on success or failure.
 */
package com.dorrolin.fantasy.game;

import android.util.Log;
import android.widget.Toast;

import com.loopj.wanmei.android.http.AsyncHttpClient;
import com.loopj.wanmei.android.http.BinaryHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public class qiniumanager {
    /**
     * Created on the first download and shared by every later download request.
     */
    static ThreadPoolExecutor m_QiniuThreadPool = null;
    static UploadManager m_uploadManager = null;
    static AsyncHttpClient m_httpClient = null;
    /**
     * Maps a file name to "dir/fileName" while its download is pending.
     */
    static Map<String, String> m_downloadFiles = new HashMap<String, String>();

    public static void initQiniu() {
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .build();

        // Files past the 512 KB threshold go up in 256 KB chunks, so a 1 MB file is sent as four
        // chunks.
        m_uploadManager = new UploadManager(config);

    }

    // 上传结果通过 GameJNILib.OnQiniuUploadResult 回调到游戏线程
    public static void UploadFile(String fileName, final String key, final String token) {
        // Lazy setup lets UploadFile work even if initQiniu was never called.
        if ( m_uploadManager == null ) {
            initQiniu();
        }
        m_uploadManager.put(fileName, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Log.i("qiniu", key + ",\r\n" + info + ",\r\n" + res);
                        GameApp.mView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                // Only the success flag reaches native code; the server's JSON
                                // response is only logged.
                                GameJNILib.OnQiniuUploadResult(key, info.isOK());
                            }
                        });
                    }
                }, null);
    }

    public static void DownloadFile(String url, String dir, String fileName, int timeout) {
        // Recorded before the request starts, so the failure handler can find the partial file's
        // path.
        m_downloadFiles.put(fileName, dir + "/" + fileName);
        if (m_QiniuThreadPool == null) {
            // Built once with 10 threads and then reused by every download.
            m_QiniuThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
        }

        if (m_httpClient == null) {
            m_httpClient = new AsyncHttpClient();
        }

        // These settings are applied to the shared client on every call, so the latest call's
        // timeout also governs requests started afterwards.
        m_httpClient.addHeader("Content-Type", "application/octet-stream");
        m_httpClient.setThreadPool(m_QiniuThreadPool);
        m_httpClient.setTimeout(timeout);
        m_httpClient.get(url, new BinaryHttpResponseHandler(fileName,
                dir + "/") {
            @Override
            public void onSuccess(final int statusCode, final String key) {
                m_downloadFiles.remove(key);
                GameApp.mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        GameJNILib.OnQiniuDownloadSeccess(key, statusCode);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable error, final String key) {
                // Show a tip when the device storage is full
                Class c = error.getClass();
                // An exact class match means IOException subclasses are skipped; the full-disk
                // case is recognised by its message text.
                if (IOException.class == c && (error.toString()).indexOf("No space left on device") != -1) {
                    String strTips;
                    try {
                        strTips= GameApp.getApp().getString(R.string.no_space_tip);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fallback text used when the string resource cannot be loaded.
                        strTips = "\u940e\u6d99\u00ea\u934b\u5d87\u7c9a\u5a32\ue045\uff1f\u5a11\u64b3\u79f7\u9350\u5a5a\u654d\u951f\ufffd";
                    }

                    Toast toast = Toast.makeText(
                            GameApp.getApp(),
                            strTips,
                            Toast.LENGTH_SHORT
                    );
                    toast.show();
                }

                // A null key skips file cleanup and the native failure callback.
                if (key != null && key != "") {
                    if (m_downloadFiles.get(key) != null){
                        String filename = m_downloadFiles.get(key);
                        File file = new File(filename);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    m_downloadFiles.remove(key);

                    NativeCrashManager.SDXLLog("StartDownloadUrl onFailure error="+ error.toString() + ",key = "+key);
                    GameApp.mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // Native code receives the Throwable's hashCode as the failure value,
                            // not an HTTP status.
                            GameJNILib.OnQiniuDownloadFail(key, error.hashCode());
                        }
                    });
                }
            }
        });
    }
}
