/*
 * Counts connectivity changes from system broadcasts and debounces repeats. A connected network is
 * counted when its type differs from the last counted type, or when at least 5 seconds have passed
 * since the last count. The state lives in static fields that every receiver instance shares.
 */
package mobi.normerio.lib.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver
extends BroadcastReceiver
{
  public static volatile int connectivityChangeCount = 0;
  private static long lastChangeTime = 0L;
  private static int lastNetworkType = -1;
  
  public void onReceive(Context context, Intent intent)
  {
    // Any exception during the lookup is caught and dropped, so a failing broadcast leaves the
    // counters unchanged.
    try
    {
      new StringBuilder("Connectivty Changed Action:= ").append(intent.getAction());
      ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
      if (cm != null)
      {
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (null != info)
        {
          Boolean isActive = info.isConnected();
          if (isActive)
          {
            new StringBuilder("Network Change ").append(info.getSubtypeName()).append(" is Active and connected = ").append(isActive);
            long elapsed = System.currentTimeMillis() - lastChangeTime;
            // count a change only for a new network type or after 5 seconds
            if ((lastNetworkType != info.getType()) || (elapsed >= 5000L))
            {
              // For example, Wi-Fi at t=0 is counted. Wi-Fi again at 3000 ms is ignored. Mobile at
              // 4000 ms is counted because the type changed.
              lastChangeTime = System.currentTimeMillis();
              connectivityChangeCount++;
              lastNetworkType = info.getType();
            }
          }
          else
          {
            // Losing the connection clears the remembered type, so the next connection counts
            // however soon it comes.
            lastNetworkType = -1;
          }
        }
      }
    }
    catch (Exception e)
    {
      new StringBuilder("Excpetion while parsing Conenctivy Manager").append(e.getMessage());
    }
  }
}
