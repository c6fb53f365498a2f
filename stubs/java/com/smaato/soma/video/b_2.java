// Stand-in for Smaato's video ad listener (named b_2 as its callers name it); calls arrive on the main looper.
package com.smaato.soma.video;

public interface b_2 {
    /** onReadyToShow */
    void a();

    /** onWillShow */
    void b();

    /** onWillClose */
    void c();

    /** onWillOpenLandingPage (a click) */
    void d();

    /** onFailedToLoadAd */
    void e();
}
