// Stand-in for MoPub's MoPubErrorCode: why a banner failed to load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
