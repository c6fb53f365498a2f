package com.nortara.tarotcard.feedback;

import com.nortara.tarotcard.ads.AnalyticsManager;
import com.melrovik.luckyspin.LuckySpin;
import com.melrovik.luckyspin.SpinCallback;

public class LuckySpinHelper
{

    public static void init()
    {
        registerLuckySpinCallback();
    }

    private static void registerLuckySpinCallback()
    {
        LuckySpin.setCallback(new SpinCallback()
        {
            @Override
            public boolean showAd()
            {
                // Evaluated on every showAd call, so a change to the "lucky_spin" switch
                // takes effect without registering again.
                return AnalyticsManager.getInstance().showAd(true, "lucky_spin");
            }
        });
    }
}
