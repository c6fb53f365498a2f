// Stand-in for the Trident ad-performance upload service, which is not rebuilt: events go to the log.
package net.vallara.trident;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

/**
 * Ad-performance events (chances, shows, clicks, adapter requests) with their metadata. Each
 * event goes to the log (tag "Trident") while logging is enabled.
 */
public class TridentLogger {

    /**
     * Static, so it is shared by every instance, and false by default: nothing is logged until
     * setEnabled(true) is called.
     */
    private static boolean enabled;

    /**
     * Used only for the package name that starts each log line.
     */
    private final Context context;

    public TridentLogger(Context context) {
        this.context = context;
    }

    public static void setEnabled(boolean enabled) {
        TridentLogger.enabled = enabled;
    }

    /**
     * An ad chance has no adapter, placement or ad id, so those labels print empty; the extra
     * argument is not logged by any method here.
     */
    public void logAdChance(String placementType, String adChance, JsonObject meta, Object extra) {
        log("ad_chance", placementType, "", "", adChance, "", meta);
    }

    public void logAdShowSuccess(String placementType, String adapter, String placement, String adChance, String adId, JsonObject meta, Object extra) {
        log("ad_show_success", placementType, adapter, placement, adChance, adId, meta);
    }

    public void logAdClick(String placementType, String adapter, String placement, String adChance, String adId, JsonObject meta, Object extra) {
        log("ad_click", placementType, adapter, placement, adChance, adId, meta);
    }

    public void logRewardedVideoCanShow(String placementType, String adapter, String placement, String adChance, String adId, JsonObject meta, Object extra) {
        log("rewarded_video_can_show", placementType, adapter, placement, adChance, adId, meta);
    }

    /**
     * Adapter events and strategy cancels carry no ad chance, so chance= prints empty.
     */
    public void logAdapterEvent(String placementType, String adapter, String placement, String adId, JsonObject meta, Object extra) {
        log("adapter_event", placementType, adapter, placement, "", adId, meta);
    }

    public void logStrategyCancel(String placementType, String adapter, String placement, String adId, JsonObject meta, Object extra) {
        log("strategy_cancel", placementType, adapter, placement, "", adId, meta);
    }

    /**
     * Builds one Log.i line from labelled fields; for example logAdChance("native", "c1", null, x)
     * in package p gives "p ad_chance type=native adapter= placement= chance=c1 adid= meta=null",
     * since string concatenation prints a null meta or field as null.
     */
    private void log(String event, String placementType, String adapter, String placement, String adChance, String adId, JsonObject meta) {
        if (enabled) {
            Log.i("Trident", context.getPackageName() + " " + event + " type=" + placementType + " adapter=" + adapter
                    + " placement=" + placement + " chance=" + adChance + " adid=" + adId + " meta=" + meta);
        }
    }
}
