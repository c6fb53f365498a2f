// Stand-in for Smaato's AdDownloaderInterface: what fetched a banner (the banner view itself here).
package com.smaato.soma;

public interface AdDownloaderInterface {
}
