package net.vallara.ads.common.utils;

import android.os.Handler;
import android.os.Looper;

/** The main-thread handler the adapters post SDK work and callbacks to. */
public class HandlerProvider {

    private static final HandlerProvider INSTANCE = new HandlerProvider();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HandlerProvider getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }

    public Handler getMainHandler() {
        return handler;
    }
}
