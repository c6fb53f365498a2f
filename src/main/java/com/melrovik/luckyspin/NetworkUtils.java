/*
 * Reports whether a network of a given ConnectivityManager type is connected, or any network when
 * the type is -1. isNetworkConnected uses the per-network API on Lollipop and newer and the older
 * all-NetworkInfo API before that. Both loops stop at the first match and share isNetworkMatching.
 * Errors are printed and treated as no connection.
 */
package com.melrovik.luckyspin;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    public static boolean isNetworkConnected(int networkType) {

        ConnectivityManager connectivityManager = (ConnectivityManager) com.ihs.app.framework.b_2.b().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service there is nothing to ask, so this reports no connection.
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return isAnyNetworkConnected(connectivityManager, networkType);
        } else {
            return isAnyNetworkConnectedLegacy(connectivityManager, networkType);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isAnyNetworkConnected(ConnectivityManager connectivityManager, int networkType) {
        try {
            Network[] allNetworks = connectivityManager.getAllNetworks();
            if (allNetworks != null) {
                for (Network mNetwork : allNetworks) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(mNetwork);
                    // getNetworkInfo can return null for a network that is no longer known; such
                    // entries are skipped so they do not end the loop.
                    if (info == null || info.getState() == null) {
                        continue;
                    }

                    if (isNetworkMatching(info, networkType)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends the search with false; a match found before it would already have
            // returned true.
            ex.printStackTrace();
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static boolean isAnyNetworkConnectedLegacy(ConnectivityManager connectivityManager, int networkType) {
        try {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo info : networkInfos) {
                    if (info.getState() == null) continue;
                    if (isNetworkMatching(info, networkType)) return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // A networkType of -1 matches any connected network
    private static boolean isNetworkMatching(NetworkInfo networkInfo, int networkType) {
        boolean typeMatches = (networkType == -1) || (networkInfo.getType() == networkType);
        // The network must also be connected, so a matching type that is still connecting does not
        // count.
        return typeMatches && networkInfo.isConnected();
    }
}
