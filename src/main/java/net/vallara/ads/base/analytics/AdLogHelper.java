/*
 * Turns ad events into analytics reports and debug warnings. It formats time offsets into
 * second-range labels and builds the placement, vendor, type and id maps that
 * TridentLogEventManager reads back by key. Pending ad chances in a shared static map are reported
 * with their elapsed time and then cleared. Per-placement ad counts persist under "AdsCount_" plus
 * the placement name: logAdsCountChange writes them, and logDeadAds turns them into discard
 * reports.
 */
package net.vallara.ads.base.analytics;

import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.vallara.AnalyticsLogger;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.common.preference.PreferenceHelper;
import net.vallara.ads.common.utils.ContextHolder;
import net.vallara.ads.common.utils.DebugMessageHandler;
import net.vallara.ads.common.utils.HandlerProvider;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.placement.Placement;

/**
 * 广告事件上报与调试提示工具
 */
public class AdLogHelper {
    /**
     * Keyed by ad chance name; each entry holds its type, name and start time.
     */
    private static Map<String, AdChanceEntry> adChanceMap = new HashMap<>();

    /**
     * 将毫秒数格式化为区间标签：30s 以内以 2s 为步长，达到 30s 及以上统一为 "30.0s-"
     */
    public static String toSecondsRangeShort(long showOffsetMilliSecond) {
        float showOffsetSecond = showOffsetMilliSecond / 1000f;

        return buildRangeLabel(showOffsetSecond, 30, 2);
    }

    /**
     * Same buckets as toSecondsRangeShort with a 60 s cap, so 45000 ms gives "44.0-46.0s" instead
     * of the cap label.
     */
    public static String toSecondsRangeLong(long showOffsetMilliSecond) {
        float showOffsetSecond = showOffsetMilliSecond / 1000f;

        return buildRangeLabel(showOffsetSecond, 60, 2);
    }

    /**
     * Half-second buckets up to 10 s: 1200 ms falls in "1.0-1.5s", and 10000 ms or more gives
     * "10.0s-".
     */
    public static String toSecondsRangeFine(long showOffsetMilliSecond) {
        float showOffsetSecond = showOffsetMilliSecond / 1000f;

        return buildRangeLabel(showOffsetSecond, 10, 0.5);
    }

    /**
     * 按 step 将秒数划入 [left, left + step) 区间，达到 capSecond 时返回 capSecond + "s-"
     */
    private static String buildRangeLabel(double showOffsetSecond, double capSecond, double step) {
        StringBuilder label = new StringBuilder();
        double left = 0;

        // A match breaks out with left still below the cap, so the cap label is added only when no
        // bucket matched. For 3.5 s with step 2, the 0-2 bucket fails and "2.0-4.0s" is chosen. A
        // negative offset is below every left edge, so it also ends at the cap label.
        for (; left < capSecond; left += step) {
            if (showOffsetSecond < left) {
                continue;
            }

            if (showOffsetSecond < left + step) {
                label.append(left).append('-').append(left + step).append('s');
                break;
            }
        }

        if (left >= capSecond) {
            label.append(capSecond).append("s-");
        }

        return label.toString();
    }

    /**
     * 广告机会的类型和名称
     */
    private static Map<String, String> chanceToParams(AdChanceEntry chance) {
        Map<String, String> params = new HashMap<>(2);
        params.put("ad_type", chance.adType);
        params.put("ad_chance", chance.adChance);
        return params;
    }

    /**
     * The keys match those that TridentLogEventManager.handleEvent reads back.
     */
    public static Map<String, String> buildAdParams(AdInfo adInfo) {
        Map<String, String> adParams = new HashMap<>(5);
        adParams.put("placement_name", adInfo.getPlacementName());
        adParams.put("vendor", adInfo.getVendor().getName());
        adParams.put("ad_type", adInfo.getAdType());
        putIdParams(adParams, adInfo.getAdIds());
        return adParams;
    }

    /**
     * An entry still present here counts as a chance started but never ended. A debug warning is
     * shown, and the chance is reported to AnalyticsLogger as "name$&elapsedMs" and to Trident as
     * ad_chance with chance_duration. Null entries are skipped but still removed by the clear.
     */
    public static void flushAdChances() {
        if (!adChanceMap.isEmpty()) {
            for (Map.Entry<String, AdChanceEntry> adChanceEntry : adChanceMap.entrySet()) {
                if (adChanceEntry.getValue() != null) {
                    String adChance = adChanceEntry.getKey();
                    AdChanceEntry chance = adChanceEntry.getValue();
                    long chanceTime = System.currentTimeMillis() - chance.startTime;
                    logDebug("请确保 logAdChanceStart、logAdChanceEnd 成对调用！AD Chance => " + adChance);
                    // 直接上报 ac 并且带上 duration
                    AnalyticsLogger.logEventWithValue("AcbAds_AdChance", "ad_chance",
                            adChance + "$&" + chanceTime);
                    TridentLogEventManager.getInstance().logEvent("ad_chance", chanceToParams(chance), buildChanceDurationJson(chanceTime));
                }
            }

            adChanceMap.clear();
        }
    }

    private static JsonObject buildChanceDurationJson(long durationTime) {
        JsonObject metaData = new JsonObject();
        metaData.addProperty("chance_duration", durationTime);
        return metaData;
    }

    public static void logDebug(String info) {
        AdLogHelper.showToast(info);
        DebugMessageHandler.handle(info);
    }

    /**
     * The loop runs later on the shared handler's thread and checks AnalyticsLogger.delegate on
     * every pass, so with no delegate the events are dropped.
     */
    public static void reportRepeatedly(final String event, final Map<String, String> data, final int times) {
        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < times; ++i) {
                    if (AnalyticsLogger.delegate != null) {
                        AnalyticsLogger.logEvent(event, data);
                    }
                }
            }
        });
    }

    public static void putIdParams(Map<String, String> data, String[] ids) {
        // For ids {a, b, c, d} the result is id0=a, id1=b, id2=c; a null or empty array yields
        // only id0=defaultId.
        if (ids != null && ids.length > 0) {
            for (int i = 0; i < ids.length; ++i) {
                String key = i == 0 ? "id0" : i == 1 ? "id1" : "id2";
                // 第三个及之后的位置都写入 ids[2]
                data.put(key, ids[Math.min(i, 2)]);
            }
        } else {
            data.put("id0", "defaultId");
        }
    }

    /**
     * Reports one ad_discard event with reason dead for each ad in the count saved by
     * logAdsCountChange. It then resets that count to 0, so the same ads are not reported twice; a
     * stored 0 does nothing.
     */
    public static void logDeadAds(Placement placement) {
        String countKey = "AdsCount_" + placement.getName();
        int initAdsCount = PreferenceHelper.getInstance().getInt(countKey, 0);
        if (initAdsCount != 0) {
            AcbLog.debug("AcbAdPlacementController_AdsCount", "Dead Ads: " + initAdsCount);

            Map<String, String> data = new HashMap<>();
            data.put("placement_name", placement.getName());
            data.put("reason", "dead");
            AdLogHelper.reportRepeatedly("ad_discard", data, initAdsCount);

            PreferenceHelper.getInstance().putInt(countKey, 0);
        }
    }

    /**
     * Saves the new count only when it changed; this is the number a later logDeadAds call
     * reports.
     */
    public static void logAdsCountChange(Placement placement, int currentCount) {
        String countKey = "AdsCount_" + placement.getName();
        int preCount = PreferenceHelper.getInstance().getInt(countKey, 0);
        if (preCount != currentCount) {// 数量有变化时记录并保存新的数量
            AcbLog.debug("AcbAdPlacementController_AdsCount", "Count changed: " + preCount + " to " + currentCount);
            PreferenceHelper.getInstance().putInt(countKey, currentCount);
        }
    }

    private static void showToast(final String info) {
        Toast.makeText(ContextHolder.getContext(), info, Toast.LENGTH_SHORT).show();
        AcbLog.warn(info);
    }

    /**
     * Posts one ad_show_failed event with the ad's placement, vendor, type and id parameters.
     */
    public static void logAdShowFailed(AdInfo adInfo) {
        reportRepeatedly("ad_show_failed", buildAdParams(adInfo), 1);
    }
}
