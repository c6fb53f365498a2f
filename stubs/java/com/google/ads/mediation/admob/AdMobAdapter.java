// Stand-in for Google Mobile Ads' AdMobAdapter: the key under which a request carries AdMob's network
// extras (PublisherAdRequest.Builder.addNetworkExtrasBundle).
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
