/*
 * Sets the ads SDK up once: it stores the application context, routes the SDK's analytics events
 * on, and then, for each configured vendor, looks up its adapter class and reflectively calls a
 * static initializeSDK(Application, Runnable) on it. One vendor failing does not stop the others.
 */
package net.vallara;

import android.app.Application;

import java.lang.reflect.Method;
import java.util.Map;

import net.vallara.ads.base.analytics.TridentLogEventManager;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.ContextHolder;
import net.vallara.ads.placement.Placement;

/** The ads SDK: a(application) sets it up and starts the SDK of every vendor the config uses. */
public class AcbAds {

    /**
     * Created eagerly when the class loads, so every a() call returns the same instance.
     */
    private static final AcbAds INSTANCE = new AcbAds();

    public static AcbAds a() {
        return INSTANCE;
    }

    public void a(Application application) {
        // Runs first, before anything below can read the application context.
        ContextHolder.init(application);
        // From here on, events sent through AnalyticsLogger go to a_2.a instead of being dropped.
        AnalyticsLogger.delegate = new AnalyticsLogger.Delegate() {
            @Override
            public void logEvent(String event, Map<String, String> params) {
                com.ihs.app.a.a_2.a(event, params);
            }
        };
        TridentLogEventManager.getInstance();
        for (final String vendor : Placement.getConfiguredVendors()) {
            Class<?> adapter = Placement.adapterClass(vendor);
            // A vendor with no adapter class is logged and skipped.
            if (adapter == null) {
                AcbLog.warn("no adapter for vendor " + vendor);
                continue;
            }
            try {
                // getMethod finds public methods only, and invoke(null, ...) below needs the
                // method to be static.
                Method init = adapter.getMethod("initializeSDK", Application.class, Runnable.class);
                init.invoke(null, application, new Runnable() {
                    @Override
                    public void run() {
                        AcbLog.info("AcbAds", vendor + " SDK initialized");
                    }
                });
            } catch (NoSuchMethodException ex) {
                // this vendor's SDK needs no set-up
            } catch (Exception ex) {
                // Catches failures thrown inside initializeSDK as well as reflection errors, logs
                // them and goes on with the next vendor.
                AcbLog.error("AcbAds", "cannot initialize " + vendor + ": " + ex);
            }
        }
    }
}
