/*
 * Holds integer constant tables shared across the app. Five arrays have twelve entries each, so an
 * index valid in one is valid in the others, and layoutIds has two.
 */
package com.nortara.tarotcard;

public class ResourceIds {

    public static final int[] launcherIconIds = new int[]{
            2131689904,
            2131689913,
            2131689907,
            2131689905,
            2131689908,
            2131689914,
            2131689909,
            2131689912,
            2131689911,
            2131689906,
            2131689903,
            2131689910
    };


    public static final int[] themeIconIds = new int[]{
            2131689917,
            2131689935,
            2131689923,
            2131689919,
            2131689925,
            2131689937,
            2131689927,
            2131689933,
            2131689931,
            2131689921,
            2131689915,
            2131689929
    };

    /**
     * Each entry is one more than the themeIconIds entry at the same index, so the two arrays must
     * keep the same order.
     */
    public static final int[] themeIconAltIds = new int[]{
            2131689918,
            2131689936,
            2131689924,
            2131689920,
            2131689926,
            2131689938,
            2131689928,
            2131689934,
            2131689932,
            2131689922,
            2131689916,
            2131689930
    };

    public static final int[] backgroundIds = {
            2131165525,
            2131165534,
            2131165528,
            2131165526,
            2131165529,
            2131165535,
            2131165530,
            2131165533,
            2131165532,
            2131165527,
            2131165524,
            2131165531
    };

    /**
     * The same four values repeat three times in the same order, so entries at index i and i + 4
     * are equal.
     */
    public static final int[] iconSizeIds = {
            2131165807,
            2131165804,
            2131165805,
            2131165803,
            2131165807,
            2131165804,
            2131165805,
            2131165803,
            2131165807,
            2131165804,
            2131165805,
            2131165803
    };

    public static final int[] layoutIds = new int[]{
            2131165504,
            2131165492
    };
}
