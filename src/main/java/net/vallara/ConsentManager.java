package net.vallara;

import net.vallara.ads.base.config.AdsConfig;

/** The user's consent to personalized ads, as the ads config records it (none by default). */
public class ConsentManager {

    private static final ConsentManager INSTANCE = new ConsentManager();

    public static ConsentManager getInstance() {
        return INSTANCE;
    }

    public boolean hasConsent() {
        return AdsConfig.getBoolean(false, "ConsentGranted");
    }
}
