/*
 * Sends user feedback to the app's feedback endpoint, either directly as a rating or through a
 * feedback screen launched from a fragment. Both paths start from buildRequestParams, which fills
 * in app and device fields, and then add their own position field. The screen path also styles the
 * screen with buildFeedbackConfig.
 */
package com.nortara.tarotcard.feedback;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.nortara.tarotcard.MyApplication;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.api.BaseConnection;
import com.nortara.tarotcard.iap.SubscriptionManager;
import com.nortara.tarotcard.util.AppUtils;
import com.melrovik.sctools.feedback.FeedbackConfig;
import com.melrovik.sctools.feedback.FeedbackLauncher;
import com.melrovik.sctools.request.FeedbackRequest;

public class FeedbackHelper {

    /**
     * Concatenated once when the class loads, so the value of BaseConnection.baseUrl at that
     * moment is the one used for every request.
     */
    private static String feedbackUrl = BaseConnection.baseUrl + "/api/feedback";

    public static void submitRating(String content, int score) {
        FeedbackRequest.Params.Builder builder = buildRequestParams();
        builder.setContent(content);
        // Rating submissions are tagged with position Rating_Alert and carry the score in the
        // rating field; the feedback screen uses position me instead.
        builder.put("position", "Rating_Alert");
        builder.put("rating", score);

        FeedbackRequest.send(feedbackUrl, builder.build());
    }

    public static void openFeedback(Fragment fragment) {
        FeedbackRequest.Params.Builder builder = buildRequestParams();
        builder.put("position", "me");

        // The same me value names both the screen config position and the request position field.
        FeedbackLauncher.start(fragment, buildFeedbackConfig("me"), feedbackUrl, builder.build(), 1100);
    }

    private static FeedbackConfig buildFeedbackConfig(String position) {
        FeedbackConfig config = new FeedbackConfig(position);

        config.setOpenAnimation(R.anim.m, R.anim.o);
        config.setCloseAnimation(R.anim.o, R.anim.n);

        config.setTitle(com.ihs.app.framework.b_2.b().getString(R.string.dk));
        config.setInputHint(com.ihs.app.framework.b_2.b().getString(R.string.dh));
        config.setEmailHint(com.ihs.app.framework.b_2.b().getString(R.string.di));
        config.setSubmitText(com.ihs.app.framework.b_2.b().getString(R.string.dj));

        config.setBackIcon(R.drawable.ks);
        config.setTitleColor(android.R.color.black);
        config.setBackgroundColor(2131099811);
        config.setToolbarColor(2131099811);
        config.setStatusBarColor(2131099811);
        config.setInputBackgroundColor(2131099811);

        config.setTitleTextAppearance(R.style.kg);
        config.setInputTextAppearance(R.style.kf);
        config.setButtonTextAppearance(R.style.l9);

        config.setLightStatusBar(true);
        config.setTextColor(android.R.color.black);
        config.setButtonTextColor(android.R.color.white);
        config.setButtonColor(R.color.ce);
        config.setButtonBackground(R.drawable.e7);

        return config;
    }

    private static FeedbackRequest.Params.Builder buildRequestParams() {
        // Install time stays 0 when the package lookup throws, so the request is still built and
        // sent without it.
        long installTime = 0;
        try {
            PackageManager packageManager = com.ihs.app.framework.b_2.b().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.nortara.tarotcard", 0);
            installTime = packageInfo.firstInstallTime;
        } catch (Exception ignore) {
        }

        String countryCode = AppUtils.getLocale(com.ihs.app.framework.b_2.b()).getCountry();
        // A new builder on each call lets each caller add its own fields without affecting the
        // other. The version code is fixed at 35 here, and the subscription state is read at the
        // time of the call.
        return new FeedbackRequest.Params.Builder()
                .setMuid(AppUtils.getMuid())
                .setPackageName("com.nortara.tarotcard")
                .setVersionCode(35)
                .setCountry(countryCode)
                .setInstallTime(installTime)
                .setSubscribed(SubscriptionManager.isSubscribed());
    }

}
