package com.nortara.tarotcard.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ihs.app.framework.b_2;

public class ToastUtils {

    public static void showToast(int resId) {
        showToast(b_2.b().getString(resId));
    }

    /**
     * Shown on the main thread, so callers may use this from any thread.
     */
    public static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(b_2.b(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
