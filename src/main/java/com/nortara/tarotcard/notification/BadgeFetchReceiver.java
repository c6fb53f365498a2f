package com.nortara.tarotcard.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortara.tarotcard.api.RedPointQuery;
import com.nortara.tarotcard.util.AppUtils;

/**
 * Target of the 4-hourly alarm: asks which Discovery sections have news, stores the flags, sets
 * the launcher badge to their count and tells the main screen to redraw its red point.
 */
public class BadgeFetchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        new RedPointQuery(new RedPointQuery.RedPointCallback() {
            @Override
            public void onResult(boolean success, boolean article, boolean quiz, boolean meme) {
                if (success) {
                    AppUtils.setArticleNeedRefresh(article);
                    AppUtils.setQuizNeedRefresh(quiz);
                    AppUtils.setMemeNeedRefresh(meme);
                    AppUtils.updateBadgeCount(context, (article ? 1 : 0) + (quiz ? 1 : 0) + (meme ? 1 : 0));
                    com.ihs.commons.e.a_2.a("refresh_discovery_red_point");
                }
            }
        }).execute();
    }
}
