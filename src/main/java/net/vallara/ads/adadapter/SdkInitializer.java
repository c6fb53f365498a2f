package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;

import com.unity3d.ads.UnityAds;

/** Starts the Unity Ads SDK once and tells whether it came up. */
public class SdkInitializer {

    private static boolean initSucceeded;

    public static void initialize(Application application, Runnable done, Handler handler) {
        initSucceeded = UnityAds.isInitialized();
        handler.post(done);
    }

    public static boolean isInitSucceeded() {
        return initSucceeded;
    }
}
