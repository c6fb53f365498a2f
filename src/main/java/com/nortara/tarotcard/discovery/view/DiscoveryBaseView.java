/*
 * A base FrameLayout for discovery pages. Subclasses report whether they hold data and whether
 * they are scrolled exactly to the top.
 */
package com.nortara.tarotcard.discovery.view;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class DiscoveryBaseView extends FrameLayout {

    public DiscoveryBaseView(Context context) {
        super(context);
    }

    protected abstract boolean hasData();

    protected abstract boolean isAtTop();

}
