/*
 * Base class for full-screen gemstone overlays: each subclass reports its dismissal to at most one
 * DismissListener with a boolean result, and decides for itself how to answer the back key.
 */
package com.nortara.tarotcard.gemstone.view;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseGemstoneView extends FrameLayout {
    protected DismissListener listener;

    public BaseGemstoneView(Context context) {
        super(context);
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener has been set, so a subclass can call it at any time.
     */
    protected void notifyListener(boolean result) {
        if (listener != null) {
            listener.onDismiss(result);
        }
    }

    public abstract boolean onBackPressed();

    public interface DismissListener {
        void onDismiss(boolean result);
    }
}
