// Stand-in for Google Mobile Ads' VideoController: placeholder ads have no video content.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
