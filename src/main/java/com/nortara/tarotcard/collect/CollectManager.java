/*
 * Keeps a 22-card collection. Card names and keyword lists come from a JSON asset that is parsed
 * once, when the class loads. Collected flags, the draw count, free draws and the unlock and
 * completion flags are read with i.a().a and written with i.a().c under fixed string keys.
 * Collected cards are the low 22 bits of one long, and bit n stands for card n; getCollectStates
 * and collectCard both rely on this order. The daily free-draw allowance needs consumeFreeDraw to
 * stamp the draw time and getFreeDrawCount to compare that time with the start of today.
 */
package com.nortara.tarotcard.collect;

import android.content.Context;
import android.content.Intent;

import com.nortara.tarotcard.ads.AdsRemovalHandler;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.FileUtils;
import com.ihs.commons.f.i;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectManager {
    /**
     * Stays null if the asset could not be read; then getCardName and getCardKeywords return null
     * for every index.
     */
    private static TarotCardKeyword[] cards;

    static {
        String json = FileUtils.readAssetAsString(com.ihs.app.framework.b_2.b(), "tarot_keywords.json");
        if (json != null) {
            cards = new com.google.gson.Gson().fromJson(json, TarotCardKeyword[].class);
        }
    }

    public static String getCardName(int cardIndex) {
        // An index at or past the parsed array length returns null instead of throwing.
        if (cards != null && cardIndex < cards.length) {
            return cards[cardIndex].name;
        }
        return null;
    }

    public static List<String> getCardKeywords(int cardIndex) {
        if (cards != null && cardIndex < cards.length) {
            return cards[cardIndex].keywords;
        }
        return null;
    }

    // Each bit of "collect_card_detail" marks one of the 22 cards as collected.
    public static List<Boolean> getCollectStates() {
        Boolean[] states = new Boolean[22];
        long cardDetail = i.a().a("collect_card_detail", 0L);
        for (int index = 0; index < 22; index++) {
            // Shifts right by the card index and keeps the lowest bit. For example, a cardDetail
            // of 5 (binary 101) marks cards 0 and 2 as collected.
            states[index] = (cardDetail >> (long) index & 1) == 1;
        }
        return Arrays.asList(states);
    }

    public static boolean collectCard(int cardIndex) {
        // The draw count goes up on every call, even when the card was already collected.
        i.a().c("collect_draw_count", getDrawCount() + 1);
        long cardDetail = i.a().a("collect_card_detail", 0L);
        // Adding 1 << cardIndex sets the bit only because this check has proved it clear. For
        // example, with detail 5, card 1 gives 7 and returns true, while card 2 is already set and
        // returns false.
        if ((cardDetail >> (long) cardIndex & 1) != 1) {
            i.a().c("collect_card_detail", cardDetail + (1 << cardIndex));
            return true;
        }
        return false;
    }

    public static int getDrawCount() {
        return i.a().a("collect_draw_count", 0);
    }

    public static void consumeFreeDraw() {
        int freeCount = i.a().a("collect_card_free_count", 3);
        // The decremented value holds until the day rolls over, because the draw time is stamped
        // on the next line.
        i.a().c("collect_card_free_count", freeCount - 1);
        i.a().c("collect_card_last_draw_time", System.currentTimeMillis());
    }

    public static int getFreeDrawCount() {
        // A last draw time before today's start, including the default 0 when nothing has been
        // drawn, restores the allowance to 3 before it is read.
        if (i.a().a("collect_card_last_draw_time", 0L) < AppUtils.getTodayStartMillis()) {
            i.a().c("collect_card_free_count", 3);
        }
        return i.a().a("collect_card_free_count", 3);
    }

    public static boolean isCollectEnabledInConfig() {
        return com.ihs.commons.config.a_2.a(false, new String[]{"Application", "Collect", "Enable"});
    }

    public static void enableCollect() {
        i.a().c("collect_card_enable", true);
    }

    public static boolean isCollectUnlocked() {
        return i.a().a("collect_card_enable", false);
    }

    public static void showEntryDialog(Context context, CollectListener listener) {
        if (!isCollectUnlocked()) {
            new CollectPromptDialog(context, listener).show();
            com.ihs.app.a.a_2.a("collect_entry_start_show", "type", "collect_tab");
        } else {
            new CollectRewardDialog(context, listener).show();
        }
    }

    public static boolean isCollectComplete() {
        return i.a().a("collect_complete", false);
    }

    public static void setCollectComplete(boolean complete) {
        i.a().c("collect_complete", complete);
        // Runs after the write, so AdsRemovalHandler sees the new completion value.
        AdsRemovalHandler.refreshPlacements();
    }

    public static boolean isCompleteDialogShown() {
        return i.a().a("collect_complete_dialog_showed", false);
    }

    public static void setCompleteDialogShown(boolean shown) {
        i.a().c("collect_complete_dialog_showed", shown);
    }

    public static boolean launchCollectPushIfReady() {
        // Calling getFreeDrawCount here can also reset the free count for a new day, as a side
        // effect.
        if (isCollectUnlocked() && getFreeDrawCount() > 0 && !isCollectComplete()) {
            Intent intent = new Intent(com.ihs.app.framework.b_2.b(), CollectPushActivity.class);
            // Lets startActivity launch the activity from a context that need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            com.ihs.app.framework.b_2.b().startActivity(intent);
            return true;
        }
        return false;
    }

    public static void logEvent(String eventName, String... keyValues) {
        // Arguments are key/value pairs. An odd count drops the event: ("x","a","1") sends {a=1},
        // ("x","a") sends nothing, and ("x") sends the name alone. A repeated key keeps its last
        // value.
        if (keyValues.length % 2 == 0) {
            Map<String, String> params = new HashMap<>();
            for (int index = 0; index < keyValues.length; index += 2) {
                params.put(keyValues[index], keyValues[index + 1]);
            }
            if (params.size() > 0) {
                com.ihs.app.a.a_2.a(eventName, params);
                com.melrovik.fcmbehavior.BehaviorLog.a(eventName, params);
            } else {
                com.ihs.app.a.a_2.a(eventName);
                com.melrovik.fcmbehavior.BehaviorLog.a(eventName);
            }
        }
    }
}
