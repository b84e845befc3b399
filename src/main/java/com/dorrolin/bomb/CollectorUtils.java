/*
 * Gathers crash material on Android through static helpers: deleting, moving and copying files,
 * zipping the files at the top of one directory, writing a device description as a text file, and
 * posting a file as a multipart upload on a background thread. The device-info writer takes its
 * values from the memory, storage, CPU and Wi-Fi readers below. Those readers use /proc, /sys,
 * StatFs and WifiManager, and when a caught I/O step fails they keep their starting value of 0,
 * "notknown" or an empty string. Context and app key come from LedoCrashSdk, so saveDeviceInfo and
 * getMacAddress need it set up first. Checked I/O failures are caught and printed rather than
 * thrown.
 */
package com.dorrolin.bomb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

class CollectorUtils {
	/**
	 * Deletes the file or the whole directory tree at the given path, and does nothing for a null
	 * path or one that does not exist.
	 */
	public static void RemoveDir(String remove_dir) {
		if (remove_dir == null || remove_dir == "") {
			return;
		}
		File fileOrDirectory = new File(remove_dir);
		if (fileOrDirectory.exists()) {
			DeleteRecuresive(fileOrDirectory);
		}
	}
	
	// Each entry is renamed to a unique name before deletion
	private static void DeleteRecuresive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			// Children are handled before the directory itself, so the directory has been emptied
			// by the time it is renamed and deleted at the end.
			String[] children =fileOrDirectory.list();		
			for(String i:children)
			{
				File temp = new File(fileOrDirectory , i);
				if(temp.isDirectory())
				{
                    DeleteRecuresive(temp);
				}
				else
				{
					// The rename target appends the current millisecond count to the full path, so
					// /x/a.log becomes something like /x/a.log123456, and the delete then acts on
					// that new name.
					File to = new File(temp.getAbsolutePath() + System.currentTimeMillis());
					temp.renameTo(to);
					to.delete();
				}
			}
			// This runs after the loop, because File.delete removes a directory only when it is
			// empty.
			File to = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
	        fileOrDirectory.renameTo(to);
	        to.delete();
	    }
	    else 
	    {
	    	File to = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
	        fileOrDirectory.renameTo(to);
	        to.delete();
	    }
	}
	
	/**
	 * Moves the file by renaming it into destdir under the same file name. The result of renameTo
	 * is not returned, so callers cannot tell whether the move happened.
	 */
	public static void moveFile(String srcfilename, String destdir) {
		File srcfile = new File(srcfilename);
		File destpath = new File(destdir);

		srcfile.renameTo(new File(destpath,srcfile.getName()));
	}

	/**
	 * Copies oldPath into the directory newPath under its own name, 4 KB at a time. A missing
	 * source returns without creating anything, and an existing target file is overwritten.
	 */
	public static void copyFile(String oldPath, String newPath) {  
	   InputStream in = null;
	   OutputStream out = null;
	   try { 
	       File oldfile = new File(oldPath);  
	       if (!oldfile.exists()) {  
	            return;
	        }
	       else {  
	           File newfile = new File(newPath + "/" + oldfile.getName());  
	           in = new FileInputStream(oldfile);
	           out = new FileOutputStream(newfile);  
	           
	           byte[] buffer=new byte[4096];
	           int byteread; 
	           while((byteread=in.read(buffer))!=-1){
	               out.write(buffer, 0, byteread); 
	           }
	           // These closes cover the normal path, and closeQuietly in finally covers the paths
	           // where an exception skips them.
	           in.close();
	           out.flush();
	           out.close();
	       }  
	   }  
	   catch (FileNotFoundException e) {  
	       e.printStackTrace();  
	   }  
	   catch (IOException e){  
	       e.printStackTrace();  
	   }    
	   finally {
	       closeQuietly(in);
	       closeQuietly(out);
	   }
	}
	
	/**
	 * Zips every file directly under destdirStr into one flat archive named by file name only.
	 * Returns null if any step throws.
	 */
	public static File packageAllFile(String destdirStr, String zipfilename) {
		OutputStream os = null;
		InputStream is = null;
		try {
	    	   File destdir = new File(destdirStr);
	    	   byte[] buffer=new byte[4096];
	    	   File zipfile = new File(zipfilename);
	    	   // Removing any older archive first means a leftover file never survives. The result
	    	   // is ignored because a missing file is fine here.
	    	   zipfile.delete();

	           os=new FileOutputStream(zipfile);
	           java.util.zip.ZipOutputStream zos=new ZipOutputStream(os);
	           
	           ZipEntry ze;
	           int byteread;

	           // listFiles returns null for a missing or unreadable directory. The loop then
	           // throws, and the catch for Exception makes the method return null.
	           File[] files=destdir.listFiles();     
	           
	           for (File file : files) {
	               // A subdirectory cannot be read as one file, so only files go in.
	               if (file.isDirectory()) {
	                   continue;
	               }
	               // Entries use the bare file name, so the archive has no folders, and names
	               // cannot clash because file names within one directory are unique.
	               ze = new ZipEntry(file.getName());
	               zos.putNextEntry(ze);                       
	               // is is reassigned for every file and the finally block sees only the last one,
	               // which is why each stream is closed right after its copy.
	               is=new FileInputStream(file);
	        	   while ((byteread=is.read(buffer))!=-1){  
	        		   zos.write(buffer, 0, byteread);
	               }               
	               is.close();
	               zos.closeEntry();
	           }              
              // Closing zos also closes os, so the later os.close and closeQuietly(os) repeat a
              // close on the same stream.
              zos.flush();
              os.flush();
              zos.close();
              os.close();
	           
	           return zipfile;	           
	    } catch (FileNotFoundException e) {  
	       e.printStackTrace();  
	    } catch (IOException e){  
	       e.printStackTrace();  
	    } catch (Exception e) {
		   e.printStackTrace(); 
       } finally {
	       closeQuietly(is);
	       closeQuietly(os);
       }
		
		return null;
	}	

	/**
	 * Closes the stream if there is one and prints any IOException instead of throwing it, so
	 * finally blocks can call it without hiding the original error.
	 */
	private static void closeQuietly(java.io.Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Sends the file by HTTP POST as the multipart form field "upload" on a new thread and returns
     * at once. The caller gets no result or error, and the response is never read.
     */
    static public void UpladFile(final String filename,  final String uploadUrl) {
	    Thread uploadThread = new Thread() {
			@Override
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
			        // The 10000 ms limit applies only to opening the connection. No read timeout
			        // is set here.
			        httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			        HttpPost httpPost = new HttpPost(uploadUrl);

			        File zipfile = new File(filename);
			        
			        HttpEntity multiPartEntity = MultipartEntityBuilder.create()
			        		.addPart("upload", new FileBody(zipfile)).build();

			        httpPost.setEntity(multiPartEntity);

			        httpClient.execute(httpPost);
			        
				}catch(Exception e){
                    e.printStackTrace();
                } finally {
                    // Shutting the connection manager down closes the response's connection too.
                    httpClient.getConnectionManager().shutdown();
                }
			}
			
	    };
	    uploadThread.start();
	}
    
    /**
     * Writes one "key: value" line per item to filename and overwrites any existing file. It needs
     * LedoCrashSdk's context to have been set.
     */
    static public void saveDeviceInfo(String filename) {
		try {
			PrintWriter pw = new PrintWriter(filename);
			
			Context gameConext = LedoCrashSdk.getConext();

			pw.println("gameid: " + LedoCrashSdk.getAppKey());
			pw.println("packagename: " + gameConext.getPackageName());
			// Gets the versionCode of this app's own package. Flag 0 asks the PackageManager for
			// no extra details.
			pw.println("version: " + gameConext.getPackageManager().getPackageInfo(gameConext.getPackageName(), 0).versionCode);
			pw.println("ostype: android");
			pw.println("osversion: " + System.getProperty("os.version"));
			
			pw.println("ram: " + getTotalMemSize());
			
			pw.println("disk: " + getAvailabeSpace());
			
			pw.println("cpu: " + getCpuName());
			pw.println("core: " + getCpuCount());
			pw.println("mac: " + getMacAddress());
			// uniqueid repeats the Wi-Fi MAC value instead of using a separate identifier.
			pw.println("uniqueid: " + getMacAddress());
			
			pw.println("android.os.Build.BOARD: " + android.os.Build.BOARD);
			pw.println("android.os.Build.BOOTLOADER: " + android.os.Build.BOOTLOADER);
			pw.println("android.os.Build.BRAND: " + android.os.Build.BRAND);
			pw.println("android.os.Build.CPU_ABI: " + android.os.Build.CPU_ABI);
			pw.println("android.os.Build.CPU_ABI2: " + android.os.Build.CPU_ABI2);
			pw.println("android.os.Build.DEVICE: " + android.os.Build.DEVICE);
			pw.println("android.os.Build.DISPLAY: " + android.os.Build.DISPLAY);
			pw.println("android.os.Build.FINGERPRINT: " + android.os.Build.FINGERPRINT);
			pw.println("android.os.Build.HARDWARE: " + android.os.Build.HARDWARE);
			pw.println("android.os.Build.HOST: " + android.os.Build.HOST);
			pw.println("android.os.Build.ID: " + android.os.Build.ID);
			pw.println("android.os.Build.MANUFACTURER: " + android.os.Build.MANUFACTURER);
			pw.println("android.os.Build.MODEL: " + android.os.Build.MODEL);
			pw.println("android.os.Build.PRODUCT: " + android.os.Build.PRODUCT);
			pw.println("android.os.Build.RADIO: " + android.os.Build.RADIO);
			pw.println("android.os.Build.TAGS: " + android.os.Build.TAGS);
			pw.println("android.os.Build.TIME: " + android.os.Build.TIME);
			pw.println("android.os.Build.TYPE: " + android.os.Build.TYPE);
			pw.println("android.os.Build.UNKNOWN: " + android.os.Build.UNKNOWN);
			pw.println("android.os.Build.USER: " + android.os.Build.USER);    			     			
            pw.println("android.os.Build.VERSION.CODENAME: " + android.os.Build.VERSION.CODENAME);
            pw.println("android.os.Build.VERSION.INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL);    			
            pw.println("android.os.Build.VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE);
            pw.println("android.os.Build.VERSION.SDK: " + android.os.Build.VERSION.SDK);
            pw.println("android.os.Build.VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT);
            
    		// VERSION_CODES entries are constants fixed at build time, so they are the same on
    		// every device, unlike the Build fields above.
    		pw.println("android.os.Build.VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE);
    		pw.println("android.os.Build.VERSION_CODES.BASE_1_1: " + android.os.Build.VERSION_CODES.BASE_1_1);
    		pw.println("android.os.Build.VERSION_CODES.CUPCAKE: " + android.os.Build.VERSION_CODES.CUPCAKE);
    		pw.println("android.os.Build.VERSION_CODES.CUR_DEVELOPMENT: " + android.os.Build.VERSION_CODES.CUR_DEVELOPMENT);
    		pw.println("android.os.Build.VERSION_CODES.DONUT: " + android.os.Build.VERSION_CODES.DONUT);
    		pw.println("android.os.Build.VERSION_CODES.ECLAIR: " + android.os.Build.VERSION_CODES.ECLAIR);
    		pw.println("android.os.Build.VERSION_CODES.ECLAIR_0_1: " + android.os.Build.VERSION_CODES.ECLAIR_0_1);
    		pw.println("android.os.Build.VERSION_CODES.ECLAIR_MR1: " + android.os.Build.VERSION_CODES.ECLAIR_MR1);
    		pw.println("android.os.Build.VERSION_CODES.FROYO: " + android.os.Build.VERSION_CODES.FROYO);

			pw.flush();
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
    
    // Total RAM in MB, read from the first line of /proc/meminfo
    static public int getTotalMemSize() {
        int nRamInMB = 0;
        
        String path = "/proc/meminfo";  
        FileReader fileReader = null;  
        BufferedReader bufferedReader = null;  
        try {  
        	fileReader = new FileReader(path);  
            bufferedReader = new BufferedReader(fileReader, 8192);
                String line = bufferedReader.readLine();
                Log.i("getTotalMemSize", line);
                // The first line looks like "MemTotal: 2048000 kB". Splitting on whitespace gives
                // MemTotal:, 2048000 and kB, and integer division 2048000/1024 gives 2000 MB.
                String[] array = line.split("\\s+");  
                
                for(String str:array) {
                    Log.i(line, str);
                }
                // With fewer than two tokens the result stays 0.
                if (array.length > 1) {
                    Log.i("getTotalMemSize", array[1]);
                	nRamInMB = Integer.valueOf(array[1]).intValue()/1024;
                }
        } catch (FileNotFoundException e) {
            e.printStackTrace();  
        } catch (IOException e) {
            e.printStackTrace();  
        } finally {
			if(fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
        
        return nRamInMB;
    }
    
    /**
     * Returns the free bytes available to the app on external storage when it is mounted, and
     * otherwise on the data partition. The result is 0 if any step throws.
     */
    static public long getAvailabeSpace() {
        long nAvailabeSpace = 0;
        try {
        	File path = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            	path = Environment.getExternalStorageDirectory(); 
            } else {
            	path = Environment.getDataDirectory(); 
            }
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();    
            long availableBlocks = stat.getAvailableBlocks();
            // The product is computed as a long. For example, 500000 blocks of 4096 bytes gives
            // 2048000000, which would overflow an int.
            nAvailabeSpace = availableBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return nAvailabeSpace;
    }
    
    /**
     * Takes the CPU name from the first matching key line in /proc/cpuinfo, and returns "notknown"
     * if no line matches or the file cannot be read.
     */
    static public String getCpuName() {
        String cpuName = "notknown";
        
        String filePath = "/proc/cpuinfo"; 
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(filePath);
            br = new BufferedReader(fr);
            
            // The limit of 2 keeps any later colons in the name. For "Processor : ARMv7 rev 1",
            // the result is "ARMv7 rev 1". Newer kernels begin with "processor : 0" core index
            // lines and name the CPU under "model name" or "Hardware". No such line leaves
            // "notknown".
            String text;
            while ((text = br.readLine()) != null) {
                // The \s* before the colon absorbs tabs, so "model name\t: X" yields the key
                // "model name". A colon with nothing after it does not split the line.
                String[] array = text.split("\\s*:\\s+", 2);
                if (array.length > 1 && (array[0].equals("Processor") || array[0].equals("model name") || array[0].equals("Hardware"))) {
                    cpuName = array[1];
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return cpuName;
    }
    
    /**
     * Counts the entries under /sys/devices/system/cpu named "cpu" followed by one digit, and
     * returns 0 if the directory cannot be listed.
     */
    static public int getCpuCount() {
        int nCpuCount = 0;
        try {
            final String CPU_DEVICES_DIR = "/sys/devices/system/cpu/";
            File cpuDevicesDir = new File(CPU_DEVICES_DIR);
            FileFilter cpuFileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    boolean bResult = false;
                    try {
                        Log.i("getCpuCount:FileFilter", pathname.getName());
                        // Pattern.matches must match the whole name, so cpu0 to cpu9 count while
                        // cpufreq, cpuidle and cpu10 do not. On more than ten cores the count
                        // stops at 10.
                        bResult = Pattern.matches("cpu[0-9]", pathname.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    return bResult;
                }
            };
            File[] cpuCoreDirs = cpuDevicesDir.listFiles(cpuFileFilter);
            // listFiles returns null when the directory is missing, and the exception that follows
            // is caught, leaving the count at 0.
            nCpuCount = cpuCoreDirs.length;
         } catch (Exception e) {
             e.printStackTrace();

             Log.i("getCpuCount", "exception");
         }
        
         return nCpuCount;
     }
    /**
     * Returns the Wi-Fi MAC from the current connection info, or an empty string when no
     * WifiManager or connection info is available.
     */
    static public String getMacAddress() {
        WifiManager wifiMgr = null;
        try {
            wifiMgr = (WifiManager) LedoCrashSdk.getConext().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (null == wifiInfo) return "";
        return wifiInfo.getMacAddress();
    }
}
