/*
 * Schedules local notifications through AlarmManager from JSON commands and cancels them again.
 * Each alarm is a broadcast to LocalNotificationBroadcastReceiver whose action is s_strSuffix plus
 * the alarm id and whose request code is the id, and removeAlarm rebuilds that same component,
 * action and request code so its pending intent matches for cancellation. init must run first:
 * scheduling and removal do nothing while s_activity is null. s_mapAlarmIDSet marks each id true
 * once scheduled and false once removed, and removeAllAlarmWithJson cancels the ids marked true.
 */
package com.dorrolin.fantasy.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class LocalNotificationManager {
    /**
     * Prefix of each alarm's intent action; change it only before scheduling, since removeAlarm
     * builds the action from the current value and would not match alarms set under an earlier
     * one.
     */
    public static String s_strSuffix="ledofantasy";
    public static Activity s_activity = null;
    public static String s_strAppName = "";
    /**
     * Keyed by alarm id; true means scheduled here, false means removed. Entries are only flipped,
     * never deleted.
     */
    private static HashMap<Integer, Boolean> s_mapAlarmIDSet = new HashMap<Integer, Boolean>();

    public static void init (Activity act) {
        s_activity = act;
        
        // The string resource is used when GameApp.getApp() is non-null, otherwise a fixed
        // fallback; it becomes the title of alarms scheduled afterwards.
        if(GameApp.getApp() != null){
        	LocalNotificationManager.s_strAppName = GameApp.getApp().getString(R.string.ledo_fantasy_app_name);
	    }else{
	        LocalNotificationManager.s_strAppName = "永恒之歌";
	    }
    }

    private static void setAlarm(long ltimemilsec, int alarmid, String msg) {
        if (s_activity != null) {
            AlarmManager alarmMgr = (AlarmManager) s_activity.getSystemService(Context.ALARM_SERVICE);

            // Explicit intent to the receiver; the extras carry all it needs to build the
            // notification, including this activity's class as the tap target.
            Intent intent = new Intent(s_activity.getApplicationContext(), LocalNotificationBroadcastReceiver.class);
            intent.putExtra("classname", s_activity.getClass().getCanonicalName());
            intent.putExtra("content", msg);
            intent.putExtra("appname", s_strAppName);
            intent.putExtra("iconid", R.drawable.ic_launcher_fantasy);
            intent.putExtra("index", alarmid);
            // Example: suffix "ledofantasy" and id 3 give action "ledofantasy3", so ids differ by
            // action as well as request code.
            intent.setAction(s_strSuffix+alarmid);

            int requestCode = alarmid;
            // With FLAG_UPDATE_CURRENT the same id reuses the pending intent and refreshes its
            // extras, so scheduling an id again replaces its earlier alarm instead of adding a
            // second.
            PendingIntent pendIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(),
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // RTC_WAKEUP reads ltimemilsec as wall-clock milliseconds since the epoch and wakes
            // the device when it fires.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, ltimemilsec, pendIntent);
        }
    }

    private static void setRepeatingAlarm(long ltimemilsec, long repeatingTime, int alarmid, String msg) {
        if (s_activity != null) {
            AlarmManager alarmMgr = (AlarmManager) s_activity.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(s_activity.getApplicationContext(), LocalNotificationBroadcastReceiver.class);
            intent.putExtra("classname", s_activity.getClass().getCanonicalName());
            intent.putExtra("content", msg);
            intent.putExtra("appname", s_strAppName);
            intent.putExtra("iconid", R.drawable.ic_launcher_fantasy);
            intent.putExtra("index", alarmid);
            intent.setAction(s_strSuffix+alarmid);

            int requestCode = alarmid;
            PendingIntent pendIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(),
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Fires first at ltimemilsec, then every repeatingTime milliseconds until cancelled;
            // its intent matches setAlarm's, so one id holds either kind but not both.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, ltimemilsec, repeatingTime, pendIntent);
        }
    }

    public static void setAlarmSuffixWithJson(String strJson){
    	 JSONObject jsonObject = null;
         try {
             // Invalid JSON is logged and leaves the current suffix unchanged.
             jsonObject = new JSONObject(strJson);
         } catch (JSONException e1) {
             e1.printStackTrace();
         }
         if (jsonObject != null) {
        	 String par_suffix = "";
	         try {
	        	 // A missing "suffix" key throws here and keeps "", so the suffix resets to the
	        	 // default below; {} and {"suffix":""} both do that.
	        	 par_suffix = jsonObject.getString("suffix");
	         } catch (JSONException e) {
	             e.printStackTrace();
	         }
	         try {
		    	 if (par_suffix == null) {
		             par_suffix = "";
		         }
	         } catch (Exception e) {
	             e.printStackTrace();
	         }
	         if(par_suffix.equals("")) {
	        	 s_strSuffix = "ledofantasy";
	         } else {
	        	 s_strSuffix = par_suffix;
	         }
         }
         
    }
    public static void addAlarmWithJson(String strJson) {
        if (s_activity != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (jsonObject != null) {
                String par_ltimemilsec = "";
                String par_alarmid = "";
                String par_msg = "";

                try {
                    // The three reads share one try, so the first missing key skips the rest; msg
                    // is read last, so any missing key leaves par_msg "" and the method returns at
                    // the check below. Example: {"ltimemilsec":"60000","alarmid":"7"} schedules
                    // nothing.
                    par_ltimemilsec = jsonObject.getString("ltimemilsec");
                    par_alarmid = jsonObject.getString("alarmid");
                    par_msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if(par_ltimemilsec == null) {
                        par_ltimemilsec = "";
                    }
                    if(par_alarmid == null) {
                        par_alarmid = "";
                    }
                    if(par_msg == null) {
                        par_msg = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(par_msg.equals("")) {
                    return;
                }

                long ltimemilsec = 0;
                int alarmid = 0;
                try {
                    // Non-numeric text such as "abc" or "" throws NumberFormatException and ends
                    // the method without scheduling.
                    ltimemilsec = Long.valueOf(par_ltimemilsec);
                    alarmid = Integer.valueOf(par_alarmid);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Afterwards the id always maps to true; the null check comes first so an absent
                // entry is never unboxed.
                Boolean bValue = s_mapAlarmIDSet.get(alarmid);
                if(bValue == null || bValue == false) {
                    s_mapAlarmIDSet.put(alarmid, true);
                }
                LocalNotificationManager.setAlarm(ltimemilsec, alarmid, par_msg);
            }
        }
    }

    public static void addRepeatingAlarmWithJson(String strJson) {
        if (s_activity != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (jsonObject != null) {
                String par_ltimemilsec = "";
                String par_intervalsec = "";
                String par_alarmid = "";
                String par_msg = "";

                // Follows the same parsing rules as addAlarmWithJson. intervalsec is in seconds,
                // and the repeat interval in milliseconds.
                try {
                    par_ltimemilsec = jsonObject.getString("ltimemilsec");
                    par_intervalsec = jsonObject.getString("intervalsec");
                    par_alarmid = jsonObject.getString("alarmid");
                    par_msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if(par_ltimemilsec == null) {
                        par_ltimemilsec = "";
                    }
                    if(par_intervalsec == null) {
                        par_intervalsec = "";
                    }
                    if(par_alarmid == null) {
                        par_alarmid = "";
                    }
                    if(par_msg == null) {
                        par_msg = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(par_msg.equals("")) {
                    return;
                }

                long ltimemilsec = 0;
                long lintervalsec = 0;
                int alarmid = 0;
                try {
                    ltimemilsec = Long.valueOf(par_ltimemilsec);
                    lintervalsec = Long.valueOf(par_intervalsec);
                    alarmid = Integer.valueOf(par_alarmid);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                Boolean bValue = s_mapAlarmIDSet.get(alarmid);
                if(bValue == null || bValue == false) {
                    s_mapAlarmIDSet.put(alarmid, true);
                }
                // Example: intervalsec "3600" becomes 3600 * 1000 = 3600000 ms between firings.
                LocalNotificationManager.setRepeatingAlarm(ltimemilsec, lintervalsec * 1000, alarmid, par_msg);
            }
        }
    }

    public static void removeAlarmWithJson(String strJson) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strJson);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (jsonObject != null) {
            String par_alarmid = "";

            try {
                par_alarmid = jsonObject.getString("alarmid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if(par_alarmid == null) {
                    par_alarmid = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-numeric or missing alarmid ends here with nothing cancelled.
            int alarmid = 0;
            try {
                alarmid = Integer.valueOf(par_alarmid);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            removeAlarm(alarmid);
        }
    }

    /**
     * Extras take no part in pending-intent matching, so this intent, with the same component,
     * action and request code, matches the scheduled one and cancel removes that alarm, one-shot
     * or repeating.
     */
    private static void removeAlarm(int alarmid) {
        if (s_activity != null) {
            try {
                AlarmManager alarmMgr = (AlarmManager) s_activity.getSystemService(Context.ALARM_SERVICE);

                Intent intent = new Intent(s_activity.getApplicationContext(), LocalNotificationBroadcastReceiver.class);
                intent.setAction(s_strSuffix+alarmid);

                int requestCode = alarmid;
                PendingIntent pendIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(),
                        requestCode,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.cancel(pendIntent);

                // Only an id currently marked true is flipped to false; ids never added stay out
                // of the map.
                Boolean bValue = s_mapAlarmIDSet.get(alarmid);
                if(bValue != null && bValue == true) {
                    s_mapAlarmIDSet.put(alarmid, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeAllAlarmWithJson(String strJson) {
        if (s_activity != null) {
            // removeAlarm only puts over existing keys, which leaves the map's structure
            // unchanged, so iterating while it runs does not throw
            // ConcurrentModificationException.
            Iterator<Map.Entry<Integer, Boolean>> iter = s_mapAlarmIDSet.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iter.next();
                Integer key = entry.getKey();
                Boolean val = entry.getValue();
                // Ids marked false were already cancelled and are skipped.
                if(val != null && val == true) {
                    removeAlarm(key);
                }
            }
        }
    }
}
