/*
 * Shows short messages through one shared Toast, always built and shown on the main thread via
 * ThreadUtils.
 */
package com.melrovik.luckyspin;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    public static void showShortToast(int stringId) {
        showToast(stringId, Toast.LENGTH_SHORT);
    }

    public static void showToast(int stringId, int showDuration) {
        String text = com.ihs.app.framework.b_2.b().getString(stringId);
        showText(text, showDuration);
    }

    public static void showText(final String text, final int showDuration) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The Toast is created once, with the first call's duration. Later calls only
                // change the text, so their duration has no effect, and a new message replaces one
                // still showing.
                if (toast == null) {
                    toast = Toast.makeText(com.ihs.app.framework.b_2.b(), text, showDuration);
                    TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
                    if (textView != null) {
                        textView.setGravity(Gravity.CENTER);
                    }
                }
                toast.setText(text);
                // A failure to show is printed and dropped, so the posted runnable does not throw
                // on the main thread.
                try {
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static Toast toast;
}
