// Shared base of the ad SDK stand-ins' banner and media views: a solid view that says "Ad". It reports
// itself shown the first time it is attached to a window, and clicked on each tap.
package adsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class PlaceholderBanner extends RelativeLayout {
    private boolean shown;

    protected PlaceholderBanner(Context context, String text, int color) {
        super(context);
        addView(PlaceholderAd.label(context, text, color, 16), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlaceholderClicked();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            onPlaceholderShown();
        }
    }

    /** The view was shown for the first time. */
    protected void onPlaceholderShown() {
    }

    /** The user tapped the ad. */
    protected void onPlaceholderClicked() {
    }
}
