package com.melrovik.luckyspin;

/**
 * Set by the host app through LuckySpin.setCallback. showAd returns true when it showed an ad,
 * and the result overlay then waits for LuckySpinView.resumePendingFeedback.
 */
public interface SpinCallback {
    boolean showAd();
}
