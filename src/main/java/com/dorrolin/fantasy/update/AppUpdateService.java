/*
 * Downloads the APK at AppUpdateManager.m_APKURL in the background and reports progress and
 * outcome through broadcasts with action android.intent.action.UPDATE_RECEIVER. onStartCommand
 * fixes the target file and starts a worker thread running updateRunnable. The worker streams the
 * file to disk, sending flag 2 broadcasts that carry a percentage string. When the stream ends, it
 * checks that the APK's signatures equal the installed package's, then posts one Message to a
 * handler. The handler broadcasts flag 0 with the file Uri under urifile, or flag 1 on failure,
 * and then stops the service.
 */
package com.dorrolin.fantasy.update;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class AppUpdateService extends Service {
    private File updateDir = null;
    private File updateFile = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    @Override // android.app.Service
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Returns false when the archive cannot be parsed or carries no signatures. Otherwise the two
     * signature arrays are compared element by element in order, so a different signer or a
     * different count fails the match.
     */
    private boolean hasMatchingSignatures(File apkFile) throws Exception {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        return installedInfo.signatures != null && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        String local_apkName = GameApp.getApp().getString(R.string.local_apkName);
        if (GameApp.getApp().getExternalFilesDir(null) != null) {
            this.updateDir = new File(GameApp.getApp().getExternalFilesDir(null).getAbsolutePath(), AppUpdateManager.m_DownloadDir);
            this.updateFile = new File(this.updateDir.getPath(), local_apkName);
        } else {
            this.updateDir = new File(GameApp.getApp().getFilesDir().getAbsolutePath(), AppUpdateManager.m_DownloadDir);
            this.updateFile = new File(this.updateDir.getPath(), local_apkName);
        }
        this.updateIntent = new Intent(this, GameApp.getApp().getClass());
        this.updatePendingIntent = PendingIntent.getActivity(this, 0, this.updateIntent, 0);
        try {
            String strGameName = GameApp.getApp().getString(R.string.strinfo_game_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The runnable is constructed here, on the thread running onStartCommand, so its Handler
        // binds to that thread's looper and the result is handled there rather than on the worker
        // thread.
        new Thread(new updateRunnable()).start();
        return super.onStartCommand(intent, flags, startId);
    }

    public class updateRunnable implements Runnable {
        Message message;
        public static final int DOWNLOAD_COMPLETE = 0;
        public static final int DOWNLOAD_FAIL = 1;
        public static final int DOWNLOADING = 2;
        private Handler updateHandler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                String strGameName = "";
                try {
                    strGameName = GameApp.getApp().getString(R.string.strinfo_game_name);
                    String strInfo = GameApp.getApp().getString(R.string.strinfo_download_finish_tip);
                    String strFailTip = GameApp.getApp().getString(R.string.strinfo_download_fail_tip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent installIntent = null;
                Intent broadcastIntent = null;
                switch (msg.what) {
                    case DOWNLOAD_COMPLETE:
                        // The file Uri travels in the broadcast so a receiver can start
                        // installation; the same install intent is also wrapped in
                        // updatePendingIntent.
                        Uri uri = Uri.fromFile(AppUpdateService.this.updateFile);
                        installIntent = new Intent("android.intent.action.VIEW");
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        AppUpdateService.this.updatePendingIntent = PendingIntent.getActivity(AppUpdateService.this, 0, installIntent, 0);
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction("android.intent.action.UPDATE_RECEIVER");
                        broadcastIntent.putExtra("urifile", uri);
                        broadcastIntent.putExtra("flag", 0);
                        AppUpdateService.this.sendBroadcast(broadcastIntent);
                        FlurryManager.LogEvent("EVENT_APPUPDATESERVICE_HANDLEMESSAGE_DOWNLOAD_COMPLETE");
                        AppUpdateService.this.stopSelf();
                        return;
                    case DOWNLOAD_FAIL:
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction("android.intent.action.UPDATE_RECEIVER");
                        // No break follows, so this case falls through to default and the service
                        // stops after sending the failure broadcast.
                        broadcastIntent.putExtra("flag", 1);
                        FlurryManager.LogEvent("EVENT_APPUPDATESERVICE_HANDLEMESSAGE_DOWNLOAD_FAIL");
                        AppUpdateService.this.sendBroadcast(broadcastIntent);
                    default:
                        AppUpdateService.this.stopSelf();
                        return;
                }
            }
        };

        /**
         * One Message is obtained up front and sent at most once. run sets what to
         * DOWNLOAD_COMPLETE or DOWNLOAD_FAIL before sending it.
         */
        public updateRunnable() {
            this.message = this.updateHandler.obtainMessage();
        }

        @Override // java.lang.Runnable
        public void run() {
            this.message.what = DOWNLOAD_COMPLETE;
            try {
                // The directory must exist before a FileOutputStream can open a file inside it.
                if (!AppUpdateService.this.updateDir.exists()) {
                    AppUpdateService.this.updateDir.mkdirs();
                }
                if (!AppUpdateService.this.updateFile.exists()) {
                    AppUpdateService.this.updateFile.createNewFile();
                }
                // A zero-byte download is thrown into the catch too, so it is reported as
                // DOWNLOAD_FAIL.
                if (downloadUpdateFile(AppUpdateManager.m_APKURL, AppUpdateService.this.updateFile) > 0) {
                    // A signature mismatch is raised as an exception so it shares the
                    // DOWNLOAD_FAIL path with network and I/O errors.
                    if (!AppUpdateService.this.hasMatchingSignatures(AppUpdateService.this.updateFile)) {
                        throw new Exception("fail!");
                    }
                    this.updateHandler.sendMessage(this.message);
                } else {
                    throw new Exception("empty download");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                this.message.what = DOWNLOAD_FAIL;
                this.updateHandler.sendMessage(this.message);
            }
        }

        /**
         * Fetches downloadUrl into saveFile and returns the number of bytes written, replacing any
         * earlier content of the file. An HTTP status from 400 to 599 throws before the file is
         * opened. The connection and both streams are closed in finally on every path.
         */
        public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
            int downloadCount = 0;
            int currentSize = 0;
            int updateTotalSize = 0;
            String StrProcess = "";
            HttpURLConnection httpConnection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(downloadUrl);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
                if (currentSize > 0) {
                    httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
                }
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(20000);
                // Taken from the response header and used as the denominator of every progress
                // percentage; it is -1 when the server sends no length.
                updateTotalSize = httpConnection.getContentLength();
                if (httpConnection.getResponseCode() / 100 == 4 || httpConnection.getResponseCode() / 100 == 5) {
                    throw new Exception("fail!");
                }
                is = httpConnection.getInputStream();
                fos = new FileOutputStream(saveFile, false);
                byte[] buffer = new byte[4096];
                long readsize = 0;
                try {
                    StrProcess = GameApp.getApp().getString(R.string.strinfo_downloading_tip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                while (true) {
                    int chunkSize = is.read(buffer);
                    // read returns -1 at end of stream; a 0 return also ends the loop.
                    if (chunkSize <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, chunkSize);
                    long newReadSize = readsize + chunkSize;
                    // broadcast progress roughly every 3 percent
                    if (downloadCount == 0 || ((int) ((100 * newReadSize) / updateTotalSize)) - 3 > downloadCount) {
                        downloadCount += 3;
                        String strProgress = String.valueOf((100 * newReadSize) / updateTotalSize) + "%";
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.UPDATE_RECEIVER");
                        intent.putExtra("flag", 2);
                        intent.putExtra("progress", strProgress);
                        AppUpdateService.this.sendBroadcast(intent);
                    }
                    readsize = newReadSize;
                }
                // A return of 0 makes run report DOWNLOAD_FAIL.
                return readsize;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        }
    }
}
