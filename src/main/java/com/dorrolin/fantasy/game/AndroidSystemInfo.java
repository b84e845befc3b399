/*
 * Gathers device facts for reports: SIM operator and device ID, storage state and free space, CPU
 * speed, name and core count, total memory, and values supplied by the game application object.
 * Most readers fall back to a default when a source fails: "others" and "0" for telephony, 0 for
 * numbers, "notknown" for the CPU name, an empty version name. The battery level is the only state
 * kept here; it is set from outside and read back.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class AndroidSystemInfo {

    /**
     * Last level passed to setBatteryAvaliable; stays 0 until that is called.
     */
    private static int     batteryAvaliable        = 0;

    private static final String kCpuInfoMaxFreqFilePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    public static String getSimOperatorInfo() {
        if (GameApp.getApp() == null) {
            // This early return has two fields, while the normal result has three: operator name,
            // operator code and device ID, joined by "#".
            return "others#0";
        }
        String strName = "others";
        String strOpeCode = "0";
        String strIMEI = "0";

        try {
            TelephonyManager telephonyMgr = null;
            telephonyMgr = (TelephonyManager) GameApp.getApp().getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyMgr != null) {
                // The code is read only from a ready SIM; otherwise it stays "0" and the name
                // falls to "others".
                if (telephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    strOpeCode = telephonyMgr.getSimOperator();
                }
                if (strOpeCode == null || strOpeCode.equals(""))
                    strOpeCode = "0";

                // A fixed list of codes maps to one of four name strings; any other code,
                // including "0", gives "others".
                if (strOpeCode.equals("46000") || strOpeCode.equals("46002") || strOpeCode.equals("46007")) {
                    strName = "chinamobile";
                } else if (strOpeCode.equals("46001") || strOpeCode.equals("46006")) {
                    strName = "chinaunicom";
                } else if (strOpeCode.equals("46003") || strOpeCode.equals("46005") || strOpeCode.equals("46011")) {
                    strName = "chinatelecom";
                } else if (strOpeCode.equals("46020")) {
                    strName = "chinatietong";
                } else {
                    strName = "others";
                }
                // A null device ID ends up as the text "null" in the joined result; any exception
                // here, for example a SecurityException without the phone state permission, resets
                // all three parts to their defaults.
                strIMEI = telephonyMgr.getDeviceId();
            }
        } catch (Exception e) {
            strName = "others";
            strOpeCode = "0";
            strIMEI = "0";
            e.printStackTrace();
        }

        return strName + "#" + strOpeCode + "#" + strIMEI;
    }

    public static boolean isHasStorageCard() {
        boolean isHasStorageCard = false;

        // A card mounted read-only reports a different state, so it counts as absent.
        isHasStorageCard = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

        Log.e("androidsdcard:", String.valueOf(isHasStorageCard));

        return isHasStorageCard;
    }

    public static int getMaxCpuFreq() {
        int result = 0;
        FileReader   fileReader = null;
        BufferedReader bufReader = null;

        try {
            fileReader = new FileReader(kCpuInfoMaxFreqFilePath);
            bufReader = new BufferedReader(fileReader);
            String line = bufReader.readLine();
            // The file holds kHz, so "1800000" gives 1800 MHz. A missing file or read error
            // returns 0, but an empty or non-numeric line throws NullPointerException or
            // NumberFormatException to the caller.
            result = Integer.parseInt(line.trim());
            result = result / 1000;
            return result;
        } 
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } 
        catch (IOException e) {
            e.printStackTrace();
        } 
        finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }

    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getAppSrc() {
        int needtoselect = Integer.parseInt(GameApp.getApp().getString(R.string.update_need_select));
        // Example: platform ID 3 with update_need_select "1" gives "3small", and "0" gives "3big";
        // the resource must hold an integer.
        return String.valueOf(JniProxy.getPlatformID()) + (needtoselect > 0 ? "small" : "big");
    }

    // 获取CPU名字
    public static String getCpuName() {
        FileReader fileReader = null;
        BufferedReader bufReader = null;
        String result = "notknown";
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufReader = new BufferedReader(fileReader);
            // Older ARM kernels name the CPU on a first "Processor" line; newer kernels begin with
            // "processor : 0" core index lines and name it under "model name" or "Hardware".
            String line;
            while ((line = bufReader.readLine()) != null) {
                // The limit of 2 keeps later colons in the value: "model name : CPU: X" splits
                // into "model name" and "CPU: X". The first matching line wins, and "notknown" is
                // kept if none matches.
                String[] array = line.split("\\s*:\\s+", 2);
                if (array.length > 1 && (array[0].equals("Processor") || array[0].equals("model name") || array[0].equals("Hardware"))) {
                    result = array[1];
                    break;
                }
            }
            return result;
        } 
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } 
        catch (IOException e) {
            e.printStackTrace();
        } 
        finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }

    // 获取CPU核心数
    public static int getCpuCount() {
        int count = 0;
        try {
            File dir = new File("/sys/devices/system/cpu/");

            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    boolean bResult = false;
                    try {
                        Log.i("getCpuCount:FileFilter", pathname.getName());
                        // Pattern.matches needs the whole name to match, so cpufreq, cpuidle and
                        // two-digit entries such as cpu10 are not counted, which caps the result
                        // at 10.
                        bResult = Pattern.matches("cpu[0-9]", pathname.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return bResult;
                }
            }
            // listFiles returns null when the folder cannot be read; the resulting exception is
            // caught and 0 is returned.
            File[] files = dir.listFiles(new CpuFilter());
            count = files.length;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("getCpuCount", "exception");
        }
        return count;
    }

    // 获取 RAM 容量
    public static int getTotalMemSize() {
        int sizeMemory = 0;
        String path = "/proc/meminfo";
        FileReader localFileReader = null;
        BufferedReader localBufferedReader = null;
        try {
            localFileReader = new FileReader(path);
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            String line = localBufferedReader.readLine();
            Log.i("getTotalMemSize", line);
            // The first meminfo line looks like "MemTotal:   3849176 kB", which splits into
            // "MemTotal:", "3849176" and "kB"; 3849176 / 1024 gives 3758 MB.
            String[] array = line.split("\\s+");
            for (String str : array) {
                Log.i(line, str);
            }
            if (array.length > 1) {
                Log.i("getTotalMemSize", array[1]);
                sizeMemory = Integer.valueOf(array[1]).intValue() / 1024;
            }
            return sizeMemory;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (localFileReader != null) {
                try {
                    localFileReader.close();
                } catch (IOException localIOException) {
                    localIOException.printStackTrace();
                }
            }
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException localIOException) {
                    localIOException.printStackTrace();
                }
            }
        }
        return sizeMemory;
    }

    // 电池电量
    public static void setBatteryAvaliable(int battery) {
        batteryAvaliable = battery;
    }

    public static int getBatteryAvaliable() {
        return batteryAvaliable;
    }

    public static int getFreeMemSize() {
        // This and the following delegators need GameApp.getApp() to return the running
        // application and pass its values through unchanged.
        return GameApp.getApp().getCurFreeMemSize();
    }

    public static String getProductModel() {
        return android.os.Build.MODEL;
    }

    public static String getCurNetWorkType() {
        return GameApp.getApp().getCurNetWorkType();
    }

    public static String getMacAddress() {
        return GameApp.getApp().getMacAddress();
    }

    public static String getScreenResolution() {
        return GameApp.getApp().getScreenResolution();
    }

    public static String getScreenWidthInfo() {
        return GameApp.getApp().getScreenWidthInfo();
    }

    public static String getScreenHeightInfo() {
        return GameApp.getApp().getScreenHeightInfo();
    }

    public static long getAvailabeSpace() {
        File path;
        // Uses the external storage root when the app's external files folder is available, else
        // the data partition.
        if (GameApp.getApp().getExternalFilesDir(null) != null)
            path = Environment.getExternalStorageDirectory();
        else
            path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are long, so large sizes fit: 1,000,000 available blocks of 4096 bytes give
        // 4,096,000,000 bytes, counting only blocks open to apps.
        return availableBlocks * blockSize;
    }


    public static String getVersionName() {
        /**获取应用版本号*/
        Context context = GameApp.getApp();
        String strVersionName = "";
        try {
            // Any failure, such as a missing package entry, leaves the empty string as the result.
            strVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch(Exception e){
            e.printStackTrace();
        }
        return strVersionName;
    }

}
