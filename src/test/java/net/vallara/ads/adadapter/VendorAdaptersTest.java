/*
 * Robolectric test that runs each vendor adapter as the ads framework would. It finds the adapter
 * class by name through Placement.adapterClass, starts the vendor SDK if the class has
 * initializeSDK, and builds the adapter from an AdInfo until it yields one loaded ad. The ad is
 * then shown, and the opened PlaceholderAdActivity is driven by a tap on the ad and then Close.
 * The callbacks recorded in the shared events list are compared with the expected order.
 * Main-looper callbacks only run when idle() drains the looper, so each step is followed by it.
 */
package net.vallara.ads.adadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adsdk.PlaceholderAdActivity;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AcbRewardedVideoAd;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.common.utils.ContextHolder;
import net.vallara.ads.placement.Placement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each vendor adapter loads its SDK's ad and reports what the shown ad does, as the framework creates it. */
@RunWith(RobolectricTestRunner.class)
public class VendorAdaptersTest {
    /**
     * Filled by the ad listeners and cleared before each vendor, so each comparison sees one ad's
     * events only.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;

    /**
     * Drains the main looper ten times over, so callbacks that post further callbacks while
     * running also run before anything is checked.
     */
    private void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AcbAd load(final String vendor, String id) throws Exception {
        Class<?> adapterClass = Placement.adapterClass(vendor);
        try {
            // initializeSDK is static, hence the null target; the empty Runnable ignores its
            // completion.
            adapterClass.getMethod("initializeSDK", Application.class, Runnable.class).invoke(null, app, (Runnable) () -> { });
            idle();
        } catch (NoSuchMethodException noInitialization) {
            // Facebook adapters need no SDK start
        }
        Map<String, Object> entry = new HashMap<>();
        entry.put("Name", vendor);
        entry.put("Ids", Arrays.<Object>asList(id));
        AcbAdapter adapter = (AcbAdapter) adapterClass.getConstructor(Context.class, AdInfo.class)
                .newInstance(app, new AdInfo("Dragon", "interstitial", entry));
        final List<AcbAd> ads = new ArrayList<>();
        adapter.setListener(new AcbAdapter.Listener() {
            @Override
            public void onLoaded(AcbAdapter source, List<AcbAd> loaded) {
                ads.addAll(loaded);
            }

            @Override
            public void onLoadFailed(AcbAdapter source, AcbError error) {
                // A load failure fails the test at once, naming the vendor and the error.
                fail(vendor + " failed: " + error);
            }
        });
        adapter.startLoad();
        idle();
        // Exactly one ad must arrive per load; the vendor name labels the failure.
        assertEquals(vendor, 1, ads.size());
        return ads.get(0);
    }

    /** Shows the ad over a new screen of the app, then plays the ad screen: a tap on the ad, then Close. */
    private void showAndPlay(Runnable show) {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        show.run();
        idle();
        // An adapter may start the ad screen from the application context or from the current
        // Activity, so both are checked.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(top).getNextStartedActivity();
        }
        assertNotNull(events.toString(), intent);
        // Building the screen from the same intent keeps its show id, so PlaceholderAdActivity
        // finds the ad's listener.
        ActivityController<PlaceholderAdActivity> screen = Robolectric.buildActivity(PlaceholderAdActivity.class, intent).setup();
        // Under the content frame, the activity's root holds the ad label at index 0 and the Close
        // button at index 1, in the order PlaceholderAdActivity adds them.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        ((Button) root.getChildAt(1)).performClick();
        // Close has already called finish, so destroying the screen makes onDestroy report the
        // close.
        screen.pause().stop().destroy();
        idle();
    }

    @Test
    public void fullScreenAdsReportDisplayClickCloseAndReward() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.init(app);
        String[][] interstitials = {{"FacebookInterstitial", "dragon_facebook"}, {"DfpInterstitial", "/dragon/dfp"},
                {"InmobiInterstitial", "1001"}, {"SmaatoInterstitial", "2001"}, {"SmaatovideoInterstitial", "2003"},
                {"UnityInterstitial", "dragon"}};
        for (String[] vendor : interstitials) {
            events.clear();
            final AcbInterstitialAd ad = (AcbInterstitialAd) load(vendor[0], vendor[1]);
            ad.a(new AcbInterstitialAd.a_2() {
                public void a() { events.add("displayed"); }
                public void a(AcbError error) { events.add("failed " + error); }
                public void b() { events.add("clicked"); }
                public void c() { events.add("closed"); }
            });
            showAndPlay(() -> ad.b("app_open"));
            // Each interstitial must report exactly one display, click and close, in that order.
            assertEquals(vendor[0], "[displayed, clicked, closed]", events.toString());
        }
        String[][] rewarded = {{"FacebookRewardedVideo", "tiger_facebook"}, {"UnityRewardedVideo", "tiger"}};
        for (String[] vendor : rewarded) {
            events.clear();
            final AcbRewardedVideoAd ad = (AcbRewardedVideoAd) load(vendor[0], vendor[1]);
            ad.a(new AcbRewardedVideoAd.a_2() {
                public void a(int amount) { events.add("rewarded"); }
                public void a() { events.add("clicked"); }
                public void a(AcbError error) { events.add("failed " + error); }
                public void b() { events.add("closed"); }
                public void c() { events.add("displayed"); }
            });
            showAndPlay(() -> ad.b("current_balance"));
            // Rewarded ads also report the reward, after the click and before the close.
            assertEquals(vendor[0], "[displayed, clicked, rewarded, closed]", events.toString());
        }
    }
}
