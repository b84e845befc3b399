/*
 * Decides whether a newer build of the app exists by comparing the installed package's versionCode
 * with a verCode published in a JSON file on the update server. hasNewVersion reads the local code
 * first, then calls getServerVersion, which rebuilds the URLs from string resources, downloads the
 * channel-specific JSON and stores the results in the static fields. AppUpdateService later reads
 * m_APKURL and m_DownloadDir from here, so a download started after this check fetches the address
 * the server named.
 */
package com.dorrolin.fantasy.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateManager {
    private static int m_LocalVersion = 0;
    private static int m_ServerVersion = 0;
    /**
     * Replaced by the update_url resource on each getServerVersion call; the JSON file name and
     * apkName are appended directly, so the resource value needs its own trailing separator.
     */
    public static String UPDATE_URL = "http://203.0.113.88/mini/fantasy_android/app";
    /**
     * AppUpdateService downloads from this address; it becomes the server's apkurl when the JSON
     * parses, or UPDATE_URL plus the apkName resource otherwise.
     */
    public static String m_APKURL = "http://203.0.113.88/mini/fantasy_android/app/fantasy.apk";
    public static String VER_NAME = "/ver.json";
    public static String m_DownloadDir = "gameapk";

    /**
     * Returns false only when the first JSON entry lacks a usable verCode or apkurl, and then
     * m_ServerVersion is -1. Connection, HTTP-status and JSON-array errors are caught and logged,
     * and the method still returns true with m_ServerVersion unchanged, as it also does for an
     * empty array.
     */
    private static boolean getServerVersion() {
        UPDATE_URL = GameApp.getApp().getString(R.string.update_url);
        VER_NAME = GameApp.getApp().getString(R.string.verfile_name);
        m_APKURL = String.valueOf(UPDATE_URL) + GameApp.getApp().getString(R.string.apkName);
        HttpURLConnection httpConnection = null;
        try {
            String strPlatformid = JniProxy.getPlatformID();
            String strEnableSelectImage = GameApp.getApp().getString(R.string.update_need_select);
            String tigerChannelID = GameApp.getApp().getString(R.string.channel_id_tiger);
            String strChannelID = GameApp.getApp().getString(R.string.channel_id);
            String strTmpChannelID = "";
            if (!tigerChannelID.equals("")) {
                strTmpChannelID = "_" + tigerChannelID;
            }
            if (strEnableSelectImage.equals("1")) {
                strEnableSelectImage = "s";
            } else {
                strEnableSelectImage = "b";
            }
            String strCid = strChannelID + strTmpChannelID;
            String packageName = GameApp.getApp().getApplication().getPackageName();
            String packageNameTmp = packageName.replace(".", "_");
            // Example: platform ID 3, update_need_select 1, channel_id 100, channel_id_tiger 7 and
            // package com.a.b give plat_3_s_cid_100_7com_a_b.json; an empty tiger channel drops
            // the _7 part.
            String UPDATE_JSON = "plat_" + strPlatformid + "_" + strEnableSelectImage + "_cid_" + strCid + packageNameTmp + ".json";
            Log.d("UPDATE_JSON", UPDATE_JSON);
            URL url = new URL(String.valueOf(UPDATE_URL) + UPDATE_JSON);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            // Integer division groups statuses by hundreds, so any code from 400 to 599 throws
            // into the catch.
            if (httpConnection.getResponseCode() / 100 == 4 || httpConnection.getResponseCode() / 100 == 5) {
                throw new Exception("fail!");
            }
            InputStream is = httpConnection.getInputStream();
            // The body is decoded as GBK one character at a time and must form a JSON array whose
            // first object holds verCode and apkurl.
            InputStreamReader reader = new InputStreamReader(is, "gbk");
            String str = "";
            while (true) {
                int cp = reader.read();
                if (cp == -1) {
                    break;
                }
                char ch = (char) cp;
                str = String.valueOf(str) + ch + "";
            }
            JSONArray ja = new JSONArray(str);
            if (ja.length() > 0) {
                JSONObject jo = ja.getJSONObject(0);
                try {
                    String verCode = jo.getString("verCode");
                    m_ServerVersion = Integer.parseInt(verCode);
                    m_APKURL = jo.getString("apkurl");
                } catch (Exception e) {
                    e.printStackTrace();
                    m_ServerVersion = -1;
                    m_APKURL = String.valueOf(UPDATE_URL) + GameApp.getApp().getString(R.string.apkName);
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        } catch (MalformedURLException e3) {
            e3.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
        } catch (Exception e5) {
            e5.printStackTrace();
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        FlurryManager.LogEvent("EVENT_APPUPDATEMANAAGER_GETSERVERVERSION_RETURNTRUE");
        return true;
    }

    /**
     * Unlike getLocalVersion, this resets the stored code to 0 when the package lookup fails, and
     * it returns the code itself.
     */
    public static int LocalVersion(Context context) {
        try {
            m_LocalVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            m_LocalVersion = 0;
            e.printStackTrace();
        }
        return m_LocalVersion;
    }

    /**
     * Always returns true; after a failed lookup m_LocalVersion keeps its earlier value.
     */
    public static boolean getLocalVersion(Context ctx) {
        try {
            m_LocalVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        FlurryManager.LogEvent("EVENT_APPUPDATEMANAGER_GETLOCALVERSION_SUCCESS");
        return true;
    }

    /**
     * getLocalVersion never returns false, so the server check always runs; local 12 with server
     * 13 gives true, while equal codes or a server value of -1 give false.
     */
    public static boolean hasNewVersion(Context c) {
        return getLocalVersion(c) && getServerVersion() && m_ServerVersion > m_LocalVersion;
    }
}
