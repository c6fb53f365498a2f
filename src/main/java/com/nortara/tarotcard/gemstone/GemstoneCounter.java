/*
 * Keeps the gemstone balance as one integer under the key pref_key_gemstone_number, read through
 * i.a() with 0 as the second argument. Add and spend read the value and then write it back, so
 * every method must use the same key.
 */
package com.nortara.tarotcard.gemstone;

import com.ihs.commons.f.i;

class GemstoneCounter {

    static int getGemstoneCount() {
        return i.a().a("pref_key_gemstone_number", 0);
    }

    static void addGemstones(int count) {
        int gems = i.a().a("pref_key_gemstone_number", 0);
        i.a().c("pref_key_gemstone_number", gems + count);
    }

    static void spendGemstones(int count) {
        int gems = i.a().a("pref_key_gemstone_number", 0);
        i.a().c("pref_key_gemstone_number", gems - count);
    }

    static void setGemstones(int number) {
        i.a().c("pref_key_gemstone_number", number);
    }

}
