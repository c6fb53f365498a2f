/*
 * Keeps the day's lucky-color result for later use. saveResult writes the save time, the result as
 * JSON and three ARGB colors under fixed keys through i.a(), and the other methods read those keys
 * back. isResultSavedToday compares the saved time with the start of today, and loadResult
 * rebuilds the result. createColorView and getTextColor turn the saved colors into a ball view and
 * a text color.
 */
package com.nortara.tarotcard.luckycolor.data;

import android.content.Context;
import android.view.View;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.luckycolor.model.DailyColorResult;
import com.nortara.tarotcard.luckycolor.view.BallView;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.ihs.commons.f.i;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyColorStore {

    public static void saveResult(DailyColorResult dailyResult, int rgbl, int rgbd, int textColor) {
        // isResultSavedToday checks this timestamp, so it is written together with the result.
        i.a().c("daily_color_time", System.currentTimeMillis());
        i.a().c("daily_color_data", dailyResult.toJsonString());
        i.a().c("daily_color_rgbl", rgbl);
        i.a().c("daily_color_rgbd", rgbd);
        i.a().c("daily_color_text_color", textColor);
    }

    /**
     * True only if the save time is after AppUtils's start of the current day. The default 0
     * means nothing was saved, so it returns false.
     */
    public static boolean isResultSavedToday() {
        long preTime = i.a().a("daily_color_time", 0L);
        long curTime = AppUtils.getTodayStartMillis();
        return preTime > curTime;
    }

    public static DailyColorResult loadResult() {
        DailyColorResult dailyResult = null;
        try {
            // Returns null when parsing throws JSONException, which is logged.
            dailyResult = new DailyColorResult(new JSONObject(i.a().a("daily_color_data", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dailyResult;
    }

    public static View createColorView(Context context) {
        // The diameter is the dimension minus 4 dp on each side. For example, 48 px with 4 dp at 8
        // px gives 32 px, so the radius is 16 px.
        float ballDiameter = context.getResources().getDimension(R.dimen.fs) - DimenUtils.dpToPx(4) * 2;
        BallView colorView = new BallView(context);
        colorView.setBallRadius(ballDiameter / 2);
        // The light color comes first and the dark second; opaque white and black are passed
        // alongside the keys.
        colorView.setColors(new int[]{i.a().a("daily_color_rgbl", 0xFFFFFFFF), i.a().a("daily_color_rgbd", 0xFF000000)});
        return colorView;
    }

    public static int getTextColor() {
        // Returns the group's last dark color as saved by saveResult; opaque black is passed
        // alongside the key.
        return i.a().a("daily_color_text_color", 0xFF000000);
    }
}
