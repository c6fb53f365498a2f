// Stand-in for Smaato's AdListenerInterface: told on the main looper when a banner request is answered.
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface receivedBanner);
}
