/*
 * Wraps a remote config library: it loads a JSON config file, reads the gems reward amount and
 * logs events, all under one topic id. getTodayGemstoneFile turns that amount into an asset path.
 */
package com.nortara.tarotcard.feedback;

import android.app.Application;

import net.vallara.autopilot.AutopilotConfig;
import net.vallara.autopilot.AutopilotEvent;

public class AppConfig
{
    public static void initAutopilot(Application app)
    {
        AutopilotConfig.initialize(app, "autopilot_config.json");
    }

    public static int getGemsRewardedAmount()
    {
        // The cast truncates the double, so 777.9 gives 777; when no value is configured, the
        // default 500.0 gives 500.
        return (int)AutopilotConfig.getDouble("topic-70yswb65h", "gems_rewarded_amount", 500.0);
    }

    public static void logSpreadClick()
    {
        AutopilotEvent.logTopicEvent("topic-70yswb65h", "spread_click");
    }

    public static void logYesNoClick()
    {
        AutopilotEvent.logTopicEvent("topic-70yswb65h", "yesorno_click");
    }

    public static void logTigerShouldDisplay()
    {
        AutopilotEvent.logTopicEvent("topic-70yswb65h", "tiger_should_display");
    }

    public static void logInterstitialShouldDisplay()
    {
        AutopilotEvent.logTopicEvent("topic-70yswb65h", "interstitial_should_display");
    }

    public static String getTodayGemstoneFile()
    {
        // Only 777 and 999 have their own files; 500 and any other amount, such as 600, fall to
        // the 500 file.
        switch(getGemsRewardedAmount())
        {
            case 500:
            default:
                return "gemstone/today_first_500.json";

            case 777:
                return "gemstone/today_first_777.json";

            case 999:
                return "gemstone/today_first_999.json";
        }
    }

    public static double getMultiplier() {
        return 2.0;
    }
}
