package com.melrovik.fcmbehavior;

import android.app.Activity;

import com.melrovik.fcmbehavior.storage.BehaviorStore;
import com.ihs.commons.f.i;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The behaviour log: events go to BehaviorStore, which packs them into blocks; b() uploads the
 * stored blocks and drops those the server has acknowledged.
 */
public class BehaviorLog {

    /**
     * Opens the store, and with it the database and its thread.
     */
    public static void c() {
        BehaviorStore.getInstance();
    }

    public static void a(String event) {
        a(event, null);
    }

    public static void a(String event, Map<String, String> params) {
        BehaviorStore.getInstance().addBehavior(new Behaviors.Behavior(event, System.currentTimeMillis(), params));
    }

    /**
     * A screen shown, recorded as "page_view" with the activity's class name.
     */
    public static void a(Activity activity) {
        a("page_view", Collections.singletonMap("page", activity.getClass().getName()));
    }

    /**
     * Records the event only the first time it is given on this install.
     */
    public static void b(String event) {
        String key = "fcmbehavior_once_" + event;
        if (!i.a().a(key, false)) {
            i.a().c(key, true);
            a(event);
        }
    }

    /**
     * Uploads every stored block; the hash the server answers is the last block it kept.
     */
    public static void b() {
        BehaviorStore.getInstance().loadBlocks(new BehaviorStore.BlocksCallback() {
            @Override
            public void onBlocksLoaded(List<DataBlock> blocks) {
                new BehaviorUploadRequest(blocks, false, new BehaviorUploadRequest.HashCallback() {
                    @Override
                    public void onHashReceived(String hash) {
                        if (hash != null) {
                            BehaviorStore.getInstance().removeBlocksUpTo(hash);
                        }
                    }
                }).execute();
            }
        });
    }
}
