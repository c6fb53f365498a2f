// Stand-in for Smaato's banner status (named b_2 as its callers name it): whether a banner request got an ad.
package com.smaato.soma.a.a;

public enum b_2 {
    SUCCESS, ERROR
}
