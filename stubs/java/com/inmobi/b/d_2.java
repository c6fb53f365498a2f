// Stand-in for InMobi's ad request status (named d_2 as its callers name it): why a load failed.
package com.inmobi.b;

public class d_2 {
    private final String message;

    d_2(String message) {
        this.message = message;
    }

    /** getMessage */
    public String b() {
        return message;
    }
}
