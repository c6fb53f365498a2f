// Stand-in for Smaato's InterstitialAdListener; calls arrive on the main looper.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    /** onReadyToShow */
    void a();

    /** onWillShow */
    void b();

    /** onWillOpenLandingPage (a click) */
    void c();

    /** onWillClose */
    void d();

    /** onFailedToLoadAd */
    void e();
}
