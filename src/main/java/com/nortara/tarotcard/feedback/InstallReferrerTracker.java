/*
 * Logs which campaign an install came from by reading the referrer string from the install
 * referrer service and reporting its utm_campaign value as an analytics event. A stored boolean
 * marks the report as done. It is written only after a non-empty referrer is logged, so an error
 * code, an exception or an empty referrer leaves it unset, and a later call tries again.
 */
package com.nortara.tarotcard.feedback;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class InstallReferrerTracker {

    public static void reportInstallReferrer(Context context) {
        // Returns at once when the done flag is already stored, so no connection is opened after a
        // successful report.
        if (com.ihs.commons.f.i.a().a("report_referrer_finish", false)) {
            return;
        }

        try {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Any code other than 0, which is the library's OK response, ends the
                    // connection and gives up for this call without setting the flag.
                    if (responseCode != 0) {
                        referrerClient.endConnection();
                        return;
                    }

                    try {
                        String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                        if (!TextUtils.isEmpty(referrer)) {
                            String utmCampaign = null;
                            // The value comes from utm_campaign, and the first match wins. For
                            // example, "utm_source=x&utm_campaign=promo" logs "promo". A missing
                            // or empty value logs "others".
                            for (String p : referrer.split("&")) {
                                if (p.startsWith("utm_campaign=")) {
                                    utmCampaign = p.substring(p.indexOf("=") + 1);
                                    break;
                                }
                            }

                            com.ihs.app.a.a_2.a("App_Install_From", "from", TextUtils.isEmpty(utmCampaign) ? "others" : utmCampaign);
                            com.ihs.commons.f.i.a().c("report_referrer_finish", true);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        // Ends the connection whether the referrer was logged, was empty or threw
                        // a RemoteException.
                        referrerClient.endConnection();
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            // Any Exception from building or starting the client is printed and swallowed, so it
            // does not reach the caller.
            e.printStackTrace();
        }
    }
}
