/*
 * Records a paid premium purchase twice. It passes a tier-specific event name and a from parameter
 * to a_2, and logs one shared premium_paid event with no parameters to Firebase Analytics, so
 * Firebase does not tell the two tiers apart.
 */
package com.nortara.tarotcard.gemstone;

import com.nortara.tarotcard.MyApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PurchaseAnalytics {

    public static void trackPremium499Purchase(String from) {
        com.ihs.app.a.a_2.a("premium_499_paid", "from", from);
        FirebaseAnalytics.getInstance(com.ihs.app.framework.b_2.b()).logEvent("premium_paid", null);
    }

    public static void trackPremium099Purchase(String from) {
        com.ihs.app.a.a_2.a("premium_099_paid", "from", from);
        FirebaseAnalytics.getInstance(com.ihs.app.framework.b_2.b()).logEvent("premium_paid", null);
    }

}
