// Stand-in for Smaato's ReceivedBannerInterface: the answer to a banner request.
package com.smaato.soma;

public interface ReceivedBannerInterface {
    /** getStatus */
    com.smaato.soma.a.a.b_2 a();
}
