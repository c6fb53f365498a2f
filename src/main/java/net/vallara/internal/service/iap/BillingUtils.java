package net.vallara.internal.service.iap;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Helpers for the billing service's answers, and the worker thread its calls run on.
 */
public class BillingUtils {

    // Names of the billing response codes 0-8; code 1 is the user's cancel.
    private static final String[] RESPONSE_MESSAGES = {"ok", "cancelled", "service_unavailable",
            "billing_unavailable", "item_unavailable", "developer_error", "error", "item_already_owned",
            "item_not_owned"};

    private static HandlerThread thread;

    public static synchronized Looper getLooper() {
        if (thread == null) {
            thread = new HandlerThread("VallaraBilling");
            thread.start();
        }
        return thread.getLooper();
    }

    public static String getItemType(boolean subscription) {
        return subscription ? "subs" : "inapp";
    }

    public static String getResponseMessage(int code) {
        return code >= 0 && code < RESPONSE_MESSAGES.length ? RESPONSE_MESSAGES[code] : "unknown_response_" + code;
    }

    /**
     * The service may answer the code as an int or a long; a bundle without one means OK, and no
     * bundle at all an error.
     */
    public static int getResponseCode(Bundle bundle) {
        if (bundle == null) {
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }
}
