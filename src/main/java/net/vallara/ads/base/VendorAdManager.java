/*
 * Coordinates one vendor SDK between many adapters. initialize starts the SDK once on the work
 * handler and queues each caller's done until the subclass reports success or failure. requestLoad
 * files an adapter under its key in waiting, and the subclass's onLoadSucceeded or onLoadFailed
 * later empties that key and answers every adapter filed there. requestShow files an ad under its
 * key in shown, and the subclass's display, click, dismiss, reward and display-failure reports
 * reach it by key. Both maps are touched only inside onMain runnables, so they stay on the main
 * thread without locks.
 */
package net.vallara.ads.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.common.i.AcbError;

/**
 * One vendor SDK shared by that vendor's adapters. Loads and ads are kept by key (the vendor's
 * placement id): when the SDK reports a key loaded, each adapter waiting on it creates its ad and
 * gets it; the SDK's later display, click, close and reward events go to the ad shown under that
 * key. Everything runs on the main thread.
 */
public abstract class VendorAdManager {

    /** An adapter waiting for a key to load. */
    public interface ManagedAdapter {
        ManagedAd createAd(AdInfo adInfo);

        AdInfo getAdInfo();
    }

    /** An ad shown under a key. */
    public interface ManagedAd {
        void onAdShowFailed(AcbError error);

        void onAdDisplayed();

        void onAdClicked();

        void onAdClosed();

        void onAdRewarded();
    }

    /**
     * INITIALIZED and FAILED are final: a FAILED SDK is not started again, and isInitialized stays
     * false.
     */
    private enum State { NONE, INITIALIZING, INITIALIZED, FAILED }

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Adapters whose load for a key is pending; the whole key is removed when its load ends,
     * either way.
     */
    private final Map<String, List<ManagedAdapter>> waiting = new HashMap<>();
    /**
     * At most one ad per key: showing another ad under the same key replaces it, and events then
     * reach only the newer one.
     */
    private final Map<String, ManagedAd> shown = new HashMap<>();
    private final List<Runnable> initCallbacks = new ArrayList<>();
    private State state = State.NONE;

    /** Starts the SDK once; done runs on the callback handler when it is up (or failed). */
    public void initialize(final Application application, Handler work, final Handler callback, Runnable done) {
        synchronized (this) {
            if (state == State.INITIALIZED || state == State.FAILED) {
                callback.post(done);
                return;
            }
            initCallbacks.add(done);
            // Only the first caller moves to INITIALIZING and posts onInitialize; later callers
            // just queue done.
            if (state == State.INITIALIZING) {
                return;
            }
            state = State.INITIALIZING;
        }
        // The queued runnables run on the callback handler of the call that started init, so a
        // later caller's done runs on that first handler, not on its own.
        work.post(new Runnable() {
            @Override
            public void run() {
                onInitialize(application, callback, new Runnable() {
                    @Override
                    public void run() {
                        List<Runnable> callbacks;
                        // The queue is copied and cleared under the lock and run outside it; state
                        // is already final by then, so a done that calls initialize gets posted
                        // directly and never touches this list.
                        synchronized (VendorAdManager.this) {
                            callbacks = new ArrayList<>(initCallbacks);
                            initCallbacks.clear();
                        }
                        for (Runnable r : callbacks) {
                            r.run();
                        }
                    }
                });
            }
        });
    }

    public synchronized boolean isInitialized() {
        return state == State.INITIALIZED;
    }

    /** Starts the vendor's SDK, then calls onInitSucceeded or onInitFailed with handler and done. */
    protected abstract void onInitialize(Application application, Handler handler, Runnable done);

    /**
     * The state is set before done is posted, so queued callbacks already see the result through
     * isInitialized.
     */
    protected void onInitSucceeded(Handler handler, Runnable done) {
        synchronized (this) {
            state = State.INITIALIZED;
        }
        handler.post(done);
    }

    protected void onInitFailed(Handler handler, Runnable done) {
        synchronized (this) {
            state = State.FAILED;
        }
        handler.post(done);
    }

    /**
     * Each call files the adapter and runs preload and loadAd again, even when the key is already
     * waiting; one reported success then answers all adapters filed under it.
     */
    public void requestLoad(final String key, final ManagedAdapter adapter) {
        onMain(new Runnable() {
            @Override
            public void run() {
                List<ManagedAdapter> list = waiting.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    waiting.put(key, list);
                }
                list.add(adapter);
                preload(key, adapter);
                loadAd(key, adapter);
            }
        });
    }

    public void requestShow(final String key, final ManagedAd ad) {
        onMain(new Runnable() {
            @Override
            public void run() {
                shown.put(key, ad);
                showAd(key, ad);
            }
        });
    }

    /**
     * The entry is removed only if it is still this ad, so unregistering an old ad doesn't cut off
     * a newer one shown under the same key; releaseAd runs either way.
     */
    public void unregister(final String key, final ManagedAd ad) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (shown.get(key) == ad) {
                    shown.remove(key);
                }
                releaseAd(key, ad);
            }
        });
    }

    public void unregister(final String key, final ManagedAdapter adapter) {
        onMain(new Runnable() {
            @Override
            public void run() {
                List<ManagedAdapter> list = waiting.get(key);
                if (list != null) {
                    list.remove(adapter);
                }
                releaseAdapter(key, adapter);
            }
        });
    }

    protected abstract void loadAd(String key, ManagedAdapter adapter);

    /** Readies the SDK for a load of key, where it needs that. */
    protected void preload(String key, ManagedAdapter adapter) {
    }

    protected abstract void showAd(String key, ManagedAd ad);

    protected abstract void releaseAd(String key, ManagedAd ad);

    /** Stops the SDK's load for an adapter that gave up, where it can. */
    protected void releaseAdapter(String key, ManagedAdapter adapter) {
    }

    protected void onLoadSucceeded(final String key) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Taking the list out first means a later requestLoad starts a fresh list, and a
                // repeated report for the same key finds nothing. Example: two adapters waiting on
                // key k each create and receive their own ad from one onLoadSucceeded(k).
                List<ManagedAdapter> list = waiting.remove(key);
                if (list == null) {
                    return;
                }
                for (ManagedAdapter adapter : list) {
                    ManagedAd ad = adapter.createAd(adapter.getAdInfo());
                    ((AcbAdapter) adapter).notifyLoaded(Collections.singletonList((AcbAd) ad));
                }
            }
        });
    }

    protected void onLoadFailed(final String key, final AcbError error) {
        onMain(new Runnable() {
            @Override
            public void run() {
                List<ManagedAdapter> list = waiting.remove(key);
                if (list == null) {
                    return;
                }
                for (ManagedAdapter adapter : list) {
                    ((AcbAdapter) adapter).notifyLoadFailed(error);
                }
            }
        });
    }

    /**
     * Codes used by dispatch: 0 displayed, 1 clicked, 2 dismissed, 3 rewarded, 4 display failed.
     */
    protected void onDisplayed(String key) {
        dispatch(key, 0, null);
    }

    protected void onClicked(String key) {
        dispatch(key, 1, null);
    }

    protected void onDismissed(String key) {
        dispatch(key, 2, null);
    }

    protected void onAdRewarded(String key) {
        dispatch(key, 3, null);
    }

    protected void onDisplayFailed(String key, AcbError error) {
        dispatch(key, 4, error);
    }

    private void dispatch(final String key, final int event, final AcbError error) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Events for a key with no ad shown, or whose ad was closed or unregistered, are
                // dropped.
                ManagedAd ad = shown.get(key);
                if (ad == null) {
                    return;
                }
                switch (event) {
                    case 0:
                        ad.onAdDisplayed();
                        break;
                    case 1:
                        ad.onAdClicked();
                        break;
                    case 2:
                        // Closing and a failed show end the ad's time under the key, so later
                        // events for that key are ignored until the next requestShow.
                        shown.remove(key);
                        ad.onAdClosed();
                        break;
                    case 3:
                        ad.onAdRewarded();
                        break;
                    default:
                        shown.remove(key);
                        ad.onAdShowFailed(error);
                        break;
                }
            }
        });
    }

    private void onMain(Runnable r) {
        // On the main thread the work runs at once and the maps change before the call returns;
        // from other threads it is posted and runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }
}
