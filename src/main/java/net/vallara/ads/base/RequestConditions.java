package net.vallara.ads.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Map;

/**
 * The conditions of a vendor entry ({"Network": "wifi"} or {"Network": "any"}): a request needs
 * a network connection, of that kind when one is named. No conditions always pass.
 */
public class RequestConditions {

    public static boolean check(Context context, Object conditions) {
        if (!(conditions instanceof Map)) {
            return true;
        }
        Object network = ((Map<?, ?>) conditions).get("Network");
        if (network == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return !"wifi".equals(network) || info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
