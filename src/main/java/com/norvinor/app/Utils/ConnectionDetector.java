/*
 * Answers whether the device has a connected mobile or Wi-Fi network by asking the system
 * ConnectivityManager from the context given at construction, with two methods reaching the answer
 * by different routes.
 */
package com.norvinor.app.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector
{
    private Context _context;

    public ConnectionDetector(Context context)
    {
        this._context = context;
    }

    /**
     * Checking for all possible internet providers
     **/
    public boolean isConnectingToInternet()
    {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing service or a missing network list counts as offline, and the method falls
        // through to false.
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        // A connected network of another type, such as Ethernet, does not count,
                        // and the first connected mobile or Wi-Fi entry ends the scan.
                        if (info[i].getType() == ConnectivityManager.TYPE_MOBILE || info[i].getType() == ConnectivityManager.TYPE_WIFI)
						{
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cmg = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queries each type directly: mobile counts only if its info exists and is connected, and
        // otherwise the Wi-Fi state decides.
        if ((cmg.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && cmg.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                cmg.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }
}
