/*
 * Forwards game analytics events to two services: the TalveDex SDK (TalveDexCore and
 * RecordEventUtil) and Umeng (UMGameAgent and MobclickAgent). A static enable flag gates almost
 * every call. The ledo_ and umeng_ record methods differ in how often a tag may fire: once per
 * install, once per process, or every call. Once-per-process dedup is kept in two static tag maps,
 * one per service, and two install-level flags set through the setters. The Umeng property methods
 * parse a JSON string and turn its extra keys into event properties.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;

import com.TalveDex.Interface.TalveDexCore;
import com.TalveDex.Message.ExceptionMessage;
import com.TalveDex.Util.RecordEventUtil;
import com.dorrolin.fantasy.update.UpdateEngineActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerAnalyzer {

    /**
     * Master switch read at the top of nearly every SDK call; when false, init, record and save
     * calls return without touching either SDK, though upload_lua_err ignores it.
     */
    private static boolean s_analyzer_enable = true;
    /**
     * Tags already sent by ledo_RecordEventOneTimeOnePlay in this process; only the presence of a
     * key matters, the stored value is always true.
     */
    private static HashMap<String,Boolean> s_ledo_mapEventTAGCurPlayed = new HashMap<String, Boolean>();
    /**
     * One map shared by umeng_RecordEventOneTimeAtFirstPlayOneInstall,
     * umeng_RecordEventOneTimeOnePlay and both property methods, so a tag sent by any of them
     * blocks the others for the rest of the process.
     */
    private static HashMap<String,Boolean> s_umeng_mapEventTAGCurPlayed = new HashMap<String, Boolean>();
    /**
     * Checked only by the Umeng first-play paths; while it is false, those paths send nothing.
     */
    private static boolean s_bFirstPlayGameCurInstall = false;
    /**
     * Once true, the TilEnterScene methods of both services drop every call.
     */
    private static boolean s_bHasEnterGameSceneCurInstall = false;
    public static void setAnalyzerEnable(boolean bEnable)
    {
        s_analyzer_enable = bEnable;
    }
    public static void setFristPlayGameCurInstall(boolean bFirst)
    {
        s_bFirstPlayGameCurInstall = bFirst;
    }
    public static void setHasEnterGameSceneCurInstall(boolean bHasEnter)
    {
        s_bHasEnterGameSceneCurInstall = bHasEnter;
    }

    public static String getGameSoMd5()
    {
        // The library file name is built from a string resource, so a resource value of game gives
        // libgame.so.
        String soName = "lib" + GameApp.getApp().getString(R.string.gameso_name) + ".so";
        String soResPath = GameApp.getApp().getString(R.string.gameso_res_path);
        // The first candidate is the assets output directory plus the resource path plus the file
        // name; the second is the lib folder one level above the private directory.
        String fullSoResPath = UpdateEngineActivity.getAssetsOutDir() + soResPath + soName;
        String md5 = null;
        File so = new File(fullSoResPath);
        if (so.exists()) {
            md5 = UpdateEngineActivity.GetFileMD5(fullSoResPath);
        } else {
            // fall back to the library installed in the app's lib directory
            String soPrivatePath = "/../lib/";
            String oldSoPrivatePath = UpdateEngineActivity.getAppPrivateDir() + soPrivatePath + soName;
            md5 = UpdateEngineActivity.GetFileMD5(oldSoPrivatePath);
        }
        return md5;
    }
//////////////////////////////ledo SDK begin
    public static void ledo_initSDK()
    {
        if(true == s_analyzer_enable) {
            String md5 = getGameSoMd5();
            // The digest is handed to CreateInstance, so SDK creation is skipped when no digest
            // was produced.
            if (md5 != null) {
                TalveDexCore.CreateInstance(GameApp.getApp(), true, true, md5);
            }
        }
    }
    public static void ledo_releaseSDK()
    {
        if(true == s_analyzer_enable) {
            // Guarded by the same flag as init, so toggling the flag between init and release
            // changes whether RemoveInstance runs.
            TalveDexCore.RemoveInstance();
        }
    }
    /**
     * These three values are the only recordtimetype strings the property methods accept; any
     * other value drops the event.
     */
    private static final String _recordvalue_one_fplay_oneins = "one_fplay_oneins";
    private static final String _recordvalue_one_oneplay      = "one_oneplay";
    private static final String _recordvalue_multi_oneplay    = "multi_oneplay";
    /**
     * JSON keys read by the property methods; they are left out of the property map sent with the
     * event.
     */
    private static final String _recordkey_eventtag             = "eventtag";
    private static final String _recordkey_recordtimetype       = "recordtimetype";
    private static final String _recordkey_eventnumdata         = "eventnumdata";

    /**
     * Tag strings for startup and first-session milestones, all prefixed android_one_insfplay_,
     * meant for the record methods below.
     */
    public static final String c_eTAG_one_insfplay_successEnterGameServer = "android_one_insfplay_success_entergameserver";
    public static final String c_eTAG_one_insfplay_clickGameIcon       = "android_one_insfplay_click_gameicon";
    public static final String c_eTAG_one_insfplay_startSDKInit        = "android_one_insfplay_startsdkinit";
    public static final String c_eTAG_one_insfplay_successSDKInit      = "android_one_insfplay_successsdkinit";
    public static final String c_eTAG_one_insfplay_startGameInit_java  = "android_one_insfplay_startgameinit_java";
    public static final String c_eTAG_one_insfplay_startLogo           = "android_one_insfplay_startlogo";
    public static final String c_eTAG_one_insfplay_endLogo             = "android_one_insfplay_endlogo";
    public static final String c_eTAG_one_insfplay_startUpdate         = "android_one_insfplay_startupdate";
    public static final String c_eTAG_one_insfplay_endUpdate           = "android_one_insfplay_endupdate";
    public static final String c_eTAG_one_insfplay_startGameInit_cpp   = "android_one_insfplay_startgameinit_cpp";
    public static final String c_eTAG_one_insfplay_endGameInit_cpp     = "android_one_insfplay_endgameinit_cpp";
    public static final String c_eTAG_one_insfplay_enterPlayerSelectUI = "android_one_insfplay_enter_playerselectui";
    public static final String c_eTAG_one_insfplay_clickEnterGameScene = "android_one_insfplay_click_entergamescene";
    public static final String c_eTAG_one_insfplay_successEnterGameScene = "android_one_insfplay_success_entergamescene";
    public static final String c_eTAG_one_insfplay_startCG = "android_one_insfplay_startcg";
    public static final String c_eTAG_one_insfplay_endCG = "android_one_insfplay_endcg";
    public static final String c_eTAG_one_insfplay_clickEnterGameServer       = "android_one_insfplay_click_entergameserver";
    public static final String c_eTAG_one_insfplay_successLogin        = "android_one_insfplay_successlogin";
    public static final String c_eTAG_one_insfplay_successCreatePlayer   = "android_one_insfplay_success_createplayer";
    public static void ledo_RecordEventOneTimeAtFirstPlayOneInstall(String strEventID)
    {
        if(false == s_analyzer_enable)
            return;
        if(null == strEventID || strEventID.equals(""))
            return;
        // How often the event fires is decided inside recordOneTimeUntilEnd. This method does not
        // consult s_bFirstPlayGameCurInstall, unlike its Umeng counterpart.
        RecordEventUtil.recordOneTimeUntilEnd(strEventID, GameApp.getApp());
    }
    public static void ledo_RecordEventOneTimeOnePlay(String strEventID)
    {
        if(false == s_analyzer_enable)
            return;
        if(null == strEventID || strEventID.equals(""))
            return;
        // The tag is stored before recordEvent runs, so a repeat call in the same process is
        // skipped even if the first send did nothing.
        if(s_ledo_mapEventTAGCurPlayed.get(strEventID) == null)
        {
            s_ledo_mapEventTAGCurPlayed.put(strEventID, true);
            RecordEventUtil.recordEvent(strEventID, true);
        }
    }
    public static void ledo_RecordEventMultiTimeOnePlay(String strEventID)
    {
        if(false == s_analyzer_enable)
            return;
        if(null == strEventID || strEventID.equals(""))
            return;
        RecordEventUtil.recordEvent(strEventID, true);
    }
    public static void ledo_RecordEventOneTimeOneInstall(String strEventID)
    {
        if(false == s_analyzer_enable)
            return;
        if(null == strEventID || strEventID.equals(""))
            return;
        // Differs from the multi-time variant only in the false passed to recordEvent.
        RecordEventUtil.recordEvent(strEventID, false);
    }
    public static void ledo_RecordEventOneTimeOnePlayTilEnterScene(String strEventID)
    {
        // The enable flag and empty-tag checks happen inside the delegate. This method adds only
        // the scene gate.
        if(false == s_bHasEnterGameSceneCurInstall)
            ledo_RecordEventOneTimeOnePlay(strEventID);
    }
    public static void upload_lua_err(String err)
    {
        // Not gated by s_analyzer_enable, so Lua errors are forwarded even when analytics is off.
        ExceptionMessage.getExceptionMessage().sendLuaCrashMessage(err);
    }
//////////////////////////////ledo SDK end
//////////////////////////////umeng SDK start
    public static void umeng_initSDK()
    {
        if(true == s_analyzer_enable) {
            // Debug mode is switched off before init, so the setting is in place when the agent
            // starts.
            UMGameAgent.setDebugMode(false);
            UMGameAgent.init(GameApp.getApp());
        }
    }
    public static void umeng_onResume(Context context)
    {
        if(false == s_analyzer_enable)
            return;
        // A null context is ignored here instead of being handed to the SDK.
        if(null == context)
            return;
        UMGameAgent.onResume(context);
    }
    public static void umeng_onPause(Context context)
    {
        if(false == s_analyzer_enable)
            return;
        if(null == context)
            return;
        UMGameAgent.onPause(context);
    }
    public static void umeng_RecordEventOneTimeAtFirstPlayOneInstall(String strEventID)
    {
        if(false == s_analyzer_enable)
            return;
        if(null == strEventID || strEventID.equals(""))
            return;
        // Both conditions must hold. For example, with the first-play flag true and tag "x"
        // unseen, "x" is sent and stored. A second call with "x" finds it in the map and sends
        // nothing.
        if(s_bFirstPlayGameCurInstall && s_umeng_mapEventTAGCurPlayed.get(strEventID) == null)
        {
            s_umeng_mapEventTAGCurPlayed.put(strEventID, true);
            MobclickAgent.onEvent(GameApp.getApp(), strEventID);
        }
    }
    public static void umeng_RecordEventOneTimeOnePlay(String strEventID)
    {
        if(false == s_analyzer_enable)
            return;
        if(null == strEventID || strEventID.equals(""))
            return;
        if(s_umeng_mapEventTAGCurPlayed.get(strEventID) == null)
        {
            s_umeng_mapEventTAGCurPlayed.put(strEventID, true);
            MobclickAgent.onEvent(GameApp.getApp(), strEventID);
        }
    }
    public static void umeng_RecordEventMultiTimeOnePlay(String strEventID)
    {
        if(false == s_analyzer_enable)
            return;
        if(null == strEventID || strEventID.equals(""))
            return;
        // No dedup, so each call sends one event.
        MobclickAgent.onEvent(GameApp.getApp(), strEventID);
    }
    public static void umeng_RecordEventOneTimeOnePlayTilEnterScene(String strEventID)
    {
        if(false == s_bHasEnterGameSceneCurInstall)
            umeng_RecordEventOneTimeOnePlay(strEventID);
    }
    /**
     * Expects JSON such as {"recordtimetype":"one_oneplay","eventtag":"t","lv":"3"}. That example
     * sends tag t with properties {lv=3} at most once per process. A JSON parse failure is only
     * printed, and nothing is sent.
     */
    public static void umeng_RecordEventWithProperty(String strJson)
    {
        if(false == s_analyzer_enable)
            return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(null != jsonObject) {
            String par_recordtimetype = "";
            String par_eventtag = "";
            try {
                // Both reads sit in one try block. If recordtimetype is missing, the exception
                // skips the eventtag read, eventtag stays "", and the event is dropped.
                par_recordtimetype = jsonObject.getString(_recordkey_recordtimetype);
                par_eventtag = jsonObject.getString(_recordkey_eventtag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if(null == par_recordtimetype)
                    par_recordtimetype = "";
                if(null == par_eventtag)
                    par_eventtag = "";
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Only the three known timing values with a non-empty tag go on; anything else returns
            // silently.
            if ((par_recordtimetype.equals(_recordvalue_one_fplay_oneins) || par_recordtimetype.equals(_recordvalue_one_oneplay) || par_recordtimetype.equals(_recordvalue_multi_oneplay)) && par_eventtag != null && par_eventtag.equals("") == false) {
                HashMap<String,String> infoProp = new HashMap<String, String>();
                int nPropCT = 0;
                try {
                    Iterator itcurjs = jsonObject.keys();
                    while (itcurjs.hasNext()) {
                        // An exception while reading any key's value ends the scan, but the
                        // properties already gathered are still used.
                        String strKeyCur = itcurjs.next().toString();
                        String strValueCur = "";
                        if(null != strKeyCur && false == strKeyCur.equals(""))
                        {
                            strValueCur = jsonObject.getString(strKeyCur);
                        }
                        // Reserved keys and entries with empty values are left out. For example,
                        // {"lv":""} adds nothing.
                        if (null != strKeyCur && false == strKeyCur.equals("") && false == strKeyCur.equals(_recordkey_recordtimetype) && false == strKeyCur.equals(_recordkey_eventtag) && null != strValueCur && false == strValueCur.equals("")) {
                            ++nPropCT;
                            infoProp.put(strKeyCur, strValueCur);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // When the JSON holds only the two reserved keys, the count is 0 and no event is
                // sent, even for multi_oneplay.
                if (nPropCT > 0)
                {
                    boolean bNeedTriggerEvent = false;
                    if (par_recordtimetype.equals(_recordvalue_one_fplay_oneins))
                    {
                        // Same first-play rule as umeng_RecordEventOneTimeAtFirstPlayOneInstall,
                        // sharing its map, so a tag sent by one path blocks the other.
                        if (s_bFirstPlayGameCurInstall && s_umeng_mapEventTAGCurPlayed.get(par_eventtag) == null)
                        {
                            s_umeng_mapEventTAGCurPlayed.put(par_eventtag, true);
                            bNeedTriggerEvent = true;
                        }
                    } else if (par_recordtimetype.equals(_recordvalue_one_oneplay))
                    {
                        if (s_umeng_mapEventTAGCurPlayed.get(par_eventtag) == null)
                        {
                            s_umeng_mapEventTAGCurPlayed.put(par_eventtag, true);
                            bNeedTriggerEvent = true;
                        }
                    } else
                    {
                        // multi_oneplay sends on every call and leaves the map untouched.
                        bNeedTriggerEvent = true;
                    }
                    if(bNeedTriggerEvent)
                        MobclickAgent.onEvent(GameApp.getApp(), par_eventtag, infoProp);
                }
            }
        }
    }
    /**
     * Same flow as umeng_RecordEventWithProperty, with three differences. It also requires
     * eventnumdata, which is left out of the properties. It sends through onEventValue with that
     * number. It sends even when no extra properties remain.
     */
    public static void umeng_RecordEventWithPropertyAndData(String strJson)
    {
        if(false == s_analyzer_enable)
            return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(null != jsonObject)
        {
            String par_recordtimetype = "";
            String par_eventtag = "";
            String par_eventnumdata = "";
            try {
                par_recordtimetype = jsonObject.getString(_recordkey_recordtimetype);
                par_eventtag = jsonObject.getString(_recordkey_eventtag);
                // eventnumdata is read last in the shared try block. If it is missing, the tag and
                // timing already read are kept, but the empty value fails the check below.
                par_eventnumdata   = jsonObject.getString(_recordkey_eventnumdata);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if(null == par_recordtimetype)
                    par_recordtimetype = "";
                if(null == par_eventtag)
                    par_eventtag = "";
                if(null == par_eventnumdata)
                    par_eventnumdata = "";
            }
            catch (Exception e){
                e.printStackTrace();
            }
            if((par_recordtimetype.equals(_recordvalue_one_fplay_oneins) || par_recordtimetype.equals(_recordvalue_one_oneplay) || par_recordtimetype.equals(_recordvalue_multi_oneplay)) && par_eventtag != null && par_eventtag.equals("") == false && par_eventnumdata != null && par_eventnumdata.equals("") == false)
            {
                int nEventNumData;
                try {
                    // A non-numeric value such as "abc" makes valueOf throw. The exception is
                    // printed and the method returns without recording. A value such as "12" gives
                    // 12.
                    nEventNumData = Integer.valueOf(par_eventnumdata);
                    if(nEventNumData < Integer.MIN_VALUE || nEventNumData > Integer.MAX_VALUE)
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                HashMap<String,String> infoProp = new HashMap<String, String>();
                try {
                    Iterator itcurjs = jsonObject.keys();
                    while (itcurjs.hasNext()) {
                        String strKeyCur = itcurjs.next().toString();
                        String strValueCur = "";
                        if(null != strKeyCur && false == strKeyCur.equals(""))
                        {
                            strValueCur = jsonObject.getString(strKeyCur);
                        }
                        if (null != strKeyCur && false == strKeyCur.equals("") && false == strKeyCur.equals(_recordkey_recordtimetype) && false == strKeyCur.equals(_recordkey_eventtag) && false == strKeyCur.equals(_recordkey_eventnumdata) && null != strValueCur && false == strValueCur.equals("")) {
                            infoProp.put(strKeyCur, strValueCur);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // The dedup decision comes after number parsing and property collection. A tag is
                // therefore marked as sent only when the event is actually sent.
                boolean bNeedTriggerEvent = false;
                if (par_recordtimetype.equals(_recordvalue_one_fplay_oneins))
                {
                    if (s_bFirstPlayGameCurInstall && s_umeng_mapEventTAGCurPlayed.get(par_eventtag) == null)
                    {
                        s_umeng_mapEventTAGCurPlayed.put(par_eventtag, true);
                        bNeedTriggerEvent = true;
                    }
                } else if (par_recordtimetype.equals(_recordvalue_one_oneplay))
                {
                    if (s_umeng_mapEventTAGCurPlayed.get(par_eventtag) == null)
                    {
                        s_umeng_mapEventTAGCurPlayed.put(par_eventtag, true);
                        bNeedTriggerEvent = true;
                    }
                } else
                {
                    bNeedTriggerEvent = true;
                }
                if(bNeedTriggerEvent)
                    MobclickAgent.onEventValue(GameApp.getApp(), par_eventtag, infoProp, nEventNumData);
            }
        }
    }
    public static void umeng_saveStas()
    {
        if(false == s_analyzer_enable)
            return;
        // Hands the application context to onKillProcess so Umeng can save its session data before
        // the process ends; it is skipped when analytics is disabled.
        MobclickAgent.onKillProcess(GameApp.getApp());
    }

//////////////////////////////umeng SDK end
}
