/*
 * Forwards ad analytics events to a TridentLogger, choosing the logger call by event name. On
 * first use the singleton reads its enable flag and sampling rate from AdsConfig on a named
 * background thread. logEvent posts to the shared handler and then hops to a thread named by TAG.
 * There handleEvent adds SDK and adapter versions to the metadata, drops everything when disabled,
 * and sends adapter and strategy events only for sampled sessions. Reported ad chances are
 * remembered, so that in debugging a show, click or can-show event for an unreported chance raises
 * a warning.
 */
package net.vallara.ads.base.analytics;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.vallara.AcbAdsProvider;
import net.vallara.ads.base.AdVendorUtils;
import net.vallara.ads.base.config.AdsConfig;
import net.vallara.ads.common.utils.ContextHolder;
import net.vallara.ads.common.utils.HandlerProvider;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.ThreadUtils;
import net.vallara.trident.TridentLogger;

public class TridentLogEventManager {

    private static final String TAG = "AcbTridentLogEventManager";

    /**
     * enabled starts true and sampled false until the constructor's background task has read the
     * config. enabled gates every event; sampled gates only adapter and strategy events.
     */
    private boolean enabled = true;
    private boolean sampled;
    private float sampleRate;
    /**
     * 该列表用于 debug 找到漏调的 logAdChance
     */
    private Set<String> loggedAdChances = new HashSet<>();
    /**
     * Assigned inside the constructor's background task, not in the constructor itself.
     */
    TridentLogger tridentLogger;

    /**
     * Holder idiom: the instance and its config-reading task are created on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final TridentLogEventManager instance = new TridentLogEventManager();
    }

    public static TridentLogEventManager getInstance() {
        return SingletonHolder.instance;
    }


    private TridentLogEventManager() {
        ThreadUtils.runOnNamedThread(new Runnable() {
            @Override
            public void run() {
                tridentLogger = new TridentLogger(ContextHolder.getContext());
                // A session is sampled when the provider's sampling value is below the configured
                // rate. For example, 0.05 against the default 0.1 gives sampled = true. A
                // configured rate outside 0 to 1 falls back to 0.1 first.
                float sampling = AcbAdsProvider.getSampling();
                sampleRate = AdsConfig.getFloat(0.1f, new String[]{"app", "trident", "requestSamplingRate"});
                enabled = AdsConfig.getBoolean(true, new String[]{"app", "trident", "totalEnabled"});
                AcbLog.info("tridentsampling", "sampling   " + sampling + "  configSampling  " + sampleRate);
                if (sampleRate < 0 || sampleRate > 1) {
                    sampleRate = 0.1f;
                }
                sampled = sampling < sampleRate;

                // The static TridentLogger switch follows whether the app is debuggable, apart
                // from the enabled field, which comes from config; setTridentEnabled later changes
                // only this static switch.
                TridentLogger.setEnabled(ContextHolder.isDebuggable());
            }
        }, TAG);

    }

    /**
     * Work is posted to the shared handler and then passed to ThreadUtils.runOnNamedThread under
     * the same TAG the constructor uses.
     */
    public void logEvent(final String eventName, final Map<String, String> params, final JsonObject meta) {
        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.runOnNamedThread(new Runnable() {
                    @Override
                    public void run() {
                        handleEvent(eventName, params, meta);
                    }
                }, TAG);
            }
        });
    }

    public void setTridentEnabled(final boolean enabled) {
        ThreadUtils.runOnNamedThread(new Runnable() {
            @Override
            public void run() {
                TridentLogger.setEnabled(enabled);
            }
        }, TAG);

    }


    private void handleEvent(String eventName, Map<String, String> params, JsonObject meta) {
        if (!enabled) {
            // 此处不需要判断采样率

            return;
        }
        JsonObject metaData;
        // A caller-supplied meta object is changed in place, so the added properties stay on it
        // after the call.
        if (meta == null) {
            metaData = new JsonObject();
        } else {
            metaData = meta;
        }
        metaData.addProperty("acbadsversion", AdsConfig.getSdkVersion());

        // Keys come from AdLogHelper.buildAdParams and putIdParams; absent keys leave these values
        // null, and a missing vendor leaves adapterName empty.
        String placementType = params.get("ad_type");
        String adChance = params.get("ad_chance");
        String vendorId = params.get("vendor");
        String placementName = params.get("placement_name");
        String adid = buildAdId(params);
        String adapterName = "";
        if (!TextUtils.isEmpty(vendorId)) {
            // adapterName joins the two parts of the split vendor name with an underscore;
            // adapterversion appends the version AdsConfig holds for the lower-cased vendor id.
            Pair<String, String> vendorNameWithVersion = AdVendorUtils.splitVendorName(vendorId);
            adapterName = vendorNameWithVersion.first + "_" + vendorNameWithVersion.second;
            String adapterVersion = adapterName + "_" + AdsConfig.getAdapterVersion(vendorId.toLowerCase(Locale.ENGLISH));
            metaData.addProperty("adapterversion", adapterVersion);
        }

        switch (eventName) {
            case "ad_chance":
                if (AcbLog.isDebugging()) {
                    AcbLog.verbose(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; adChance====>" + adChance + "; meta====>" + metaData);
                }

                // Records the chance so that later show, click and can-show events for it pass the
                // debug check; the set only grows until clearLoggedChances runs.
                loggedAdChances.add(adChance);
                tridentLogger.logAdChance(placementType, adChance, metaData, null);
                break;

            case "ad_show_success":
                if (AcbLog.isDebugging()) {
                    AcbLog.verbose(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + adapterName + "; placement====>" + placementName + "; adChance====>" + adChance + "; adid====>" + adid + "; meta====>" + metaData);
                    if (!loggedAdChances.contains(adChance)) {
                        AdLogHelper.logDebug("没有调用 logAdChance 或 logAdChanceStart / End 报告展示机会就展示了广告！Ad chance ==> " + adChance);
                    }
                }

                tridentLogger.logAdShowSuccess(placementType, adapterName, placementName, adChance, adid, metaData, null);
                break;
            case "ad_click":
                if (AcbLog.isDebugging()) {
                    AcbLog.verbose(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + adapterName + "; placement====>" + placementName + "; adChance====>" + adChance + "; adid====>" + adid + "; meta====>" + metaData);
                    if (!loggedAdChances.contains(adChance)) {
                        AdLogHelper.logDebug("没有调用 logAdChance 或 logAdChanceStart / End 报告展示机会就点击了广告！Ad chance ==> " + adChance);
                    }
                }


                tridentLogger.logAdClick(placementType, adapterName, placementName, adChance, adid, metaData, null);
                break;
            case "rewarded_video_can_show":
                if (AcbLog.isDebugging()) {
                    AcbLog.verbose(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; adChance====>" + adChance + "; meta====>" + metaData);

                    if (!loggedAdChances.contains(adChance)) {
                        AdLogHelper.logDebug("没有调用 logAdChance 或 logAdChanceStart / End 报告展示机会，就调用 logAdCanShow(ad, \"AdChanceName\") Ad chance ==> " + adChance);
                    }
                }

                tridentLogger.logRewardedVideoCanShow(placementType, adapterName, placementName, adChance, adid, metaData, null);
                break;

            case "adapter_request":
            case "adapter_success":
            case "adapter_failed":
                // Request-level adapter events are sent only from sampled sessions and carry
                // sample_rate in their metadata.
                if (sampled) {
                    if (AcbLog.isDebugging()) {
                        AcbLog.verbose(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + adapterName + "; placement====>" + placementName + "; adid====>" + adid + "; meta====>" + metaData);
                    }
                    metaData.addProperty("sample_rate", sampleRate);
                    tridentLogger.logAdapterEvent(placementType, adapterName, placementName, adid, metaData, null);
                }
                break;

            case "strategy_cancel":
                if (sampled) {
                    if (AcbLog.isDebugging()) {
                        AcbLog.verbose(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + adapterName + "; placement====>" + placementName + "; adid====>" + adid + "; meta====>" + metaData);
                    }
                    metaData.addProperty("sample_rate", sampleRate);
                    tridentLogger.logStrategyCancel(placementType, adapterName, placementName, adid, metaData, null);
                }
                break;

            // Any other event name is dropped without being logged.
            default:
                break;
        }
    }

    /**
     * build current ad id from params
     */
    private static String buildAdId(Map<String, String> params) {
        // Joins the non-empty ids with underscores: id0=a, id1=b and no id2 give "a_b". id0 is
        // appended even when absent, which adds the text null.
        String id0 = params.get("id0");
        String id1 = params.get("id1");
        String id2 = params.get("id2");
        StringBuilder adid = new StringBuilder();
        adid.append(id0);
        if (!TextUtils.isEmpty(id1)) {
            adid.append("_");
            adid.append(id1);
        }
        if (!TextUtils.isEmpty(id2)) {
            adid.append("_");
            adid.append(id2);
        }
        return adid.toString();
    }

    public void clearLoggedChances() {
        // The clear is posted to the shared handler rather than run on the caller's thread.
        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                loggedAdChances.clear();
            }
        });
    }
}
