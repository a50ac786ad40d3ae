/*
 * Reads the ConnectivityManager's active network. hasNetwork reports whether one exists and is
 * available. getNetworkType maps it to 1 for Wi-Fi, 0 for any other type, and -1 when there is
 * none or it is unavailable.
 */
package com.fenrivex.filemanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper {

    public static boolean hasNetwork(Context ctx) {
        ConnectivityManager cManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()){
            return true;
        } else {
            return false;
        }
    }

    public static int getNetworkType(Context ctx){
        int result = -1;
        ConnectivityManager cManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()){
            // Any type other than Wi-Fi, such as Ethernet, falls into the 0 branch, not only
            // mobile data.
            if (info.getType() == ConnectivityManager.TYPE_WIFI){
                result = 1; // wifi
            } else {
                result = 0; // mobile
            }
        } else {
            result = -1; /* no network */
        }
        return result;
    }

}
