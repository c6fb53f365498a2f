package net.vallara.ads.base;

import android.util.Pair;

/** Splits a vendor name into its network and its ad kind: "FacebookNative" is (Facebook, Native). */
public class AdVendorUtils {

    public static Pair<String, String> splitVendorName(String vendor) {
        for (int i = 1; i < vendor.length(); i++) {
            if (Character.isUpperCase(vendor.charAt(i))) {
                return new Pair<>(vendor.substring(0, i), vendor.substring(i));
            }
        }
        return new Pair<>(vendor, "");
    }
}
