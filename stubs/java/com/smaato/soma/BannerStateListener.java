// Stand-in for Smaato's BannerStateListener: a tap on the banner opens its landing page.
package com.smaato.soma;

public interface BannerStateListener {
    /** onWillOpenLandingPage */
    void a(BaseView banner);

    /** onWillCloseLandingPage */
    void b(BaseView banner);
}
