/*
 * Checks that PredictionHelper.requestPrediction stores today's date and a quota that follows the
 * server. The test clears both keys, requests again and waits for the date key to fill. It then
 * asks the local server on port 18080 for the same muid's subscription prediction: a positive
 * result must give quota 7, and anything else must give -1.
 */
package com.nortara.tarotcard.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ihs.commons.f.i;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The prediction quota follows the server's prediction.
 */
@RunWith(RobolectricTestRunner.class)
public class PredictionHelperTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    private static int serverPrediction(String event) throws Exception {
        // Queries with the app's muid and package for the subscription event passed below, and
        // reads data.res from the JSON reply.
        URL url = new URL("http://localhost:18080/prediction/api/prediction/result/get?muid=" + AppUtils.getMuid()
                + "&event_name=" + event + "&app_package_name=com.nortara.tarotcard");
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getInt("res");
        }
    }

    private static void awaitAnswer() throws InterruptedException {
        // Runs at most 500 rounds, each idling the main looper for 10 ms and sleeping for 10 ms,
        // so about 10 s in all, and stops as soon as pref_key_prediction_date is no longer empty.
        for (int n = 0; n < 500 && i.a().a("pref_key_prediction_date", "").isEmpty(); n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void likelyBuyerGetsTheOfferQuota() throws Exception {
        awaitAnswer(); // the prediction the app's start asked for
        // Both keys are reset, so the checks below can only pass on values written by this
        // request.
        i.a().c("pref_key_prediction_date", "");
        i.a().c("pref_key_psoc", -1);
        PredictionHelper.requestPrediction(true);
        awaitAnswer();
        assertEquals(DateUtils2.getTodayDate(), i.a().a("pref_key_prediction_date", ""));
        assertEquals(serverPrediction("subscription") > 0 ? 7 : -1, i.a().a("pref_key_psoc", -1));
    }
}
