/*
 * Starts FeedbackActivity for a result from a fragment. It packs config, URL and params as extras,
 * then applies the config's open animation to the host activity.
 */
package com.melrovik.sctools.feedback;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melrovik.sctools.request.FeedbackRequest;

public class FeedbackLauncher {

    /**
     * Opens the feedback screen for a result; it posts the text with params to url.
     */
    public static void start(Fragment fragment, FeedbackConfig config, String url, FeedbackRequest.Params params, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), FeedbackActivity.class);
        intent.putExtra(FeedbackActivity.EXTRA_CONFIG, config);
        intent.putExtra(FeedbackActivity.EXTRA_URL, url);
        intent.putExtra(FeedbackActivity.EXTRA_PARAMS, params);
        fragment.startActivityForResult(intent, requestCode);
        // The open transition needs the host activity, so it is skipped when getActivity returns
        // null.
        if (fragment.getActivity() != null) {
            fragment.getActivity().overridePendingTransition(config.openEnterAnim, config.openExitAnim);
        }
    }
}
