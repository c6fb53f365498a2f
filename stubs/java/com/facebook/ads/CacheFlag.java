// Stand-in for Facebook Audience Network's CacheFlag (what to precache; a placeholder has nothing to fetch).
package com.facebook.ads;

public enum CacheFlag {
    ALL
}
