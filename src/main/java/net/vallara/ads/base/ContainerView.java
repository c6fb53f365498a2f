/*
 * Builds native ad layouts from a layout resource and slot ids. a_2 collects the ids through
 * chained setters. AcbNativeAdContainerView inflates the layout and looks up each slot by id. It
 * also swaps the icon and primary placeholders for FrameLayout slot views, which vendors fill
 * through addContentView. A slot id left at 0 means the slot is absent, and its getter returns
 * null.
 */
package net.vallara.ads.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Native ad layouts: a_2 names a layout and the ids of its slots; AcbNativeAdContainerView is
 * that layout inflated, with the icon and primary (media) slots as AcbNativeAdIconView and
 * AcbNativeAdPrimaryView that the vendor's views go into.
 */
public class ContainerView {

    /** A layout and the ids of its title, action, choices, icon, primary and body slots. */
    public static class a_2 {
        /**
         * Only the layout is required; each slot id starts at 0, which find treats as no slot.
         */
        final int layoutRes;
        int titleId;
        int actionId;
        int choiceId;
        int iconId;
        int primaryId;
        int bodyId;

        public a_2(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        /**
         * Each setter returns this so the ids chain, as in new
         * a_2(layoutRes).a(titleId).b(actionId).
         */
        public a_2 a(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public a_2 b(int actionId) {
            this.actionId = actionId;
            return this;
        }

        public a_2 c(int choiceId) {
            this.choiceId = choiceId;
            return this;
        }

        public a_2 d(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public a_2 e(int primaryId) {
            this.primaryId = primaryId;
            return this;
        }

        public a_2 f(int bodyId) {
            this.bodyId = bodyId;
            return this;
        }
    }

    public static class AcbNativeAdIconView extends FrameLayout {
        private final ImageView imageView;

        public AcbNativeAdIconView(Context context) {
            super(context);
            // The plain ImageView fills the slot until addContentView replaces it; after that,
            // getImageView returns a view no longer in the slot.
            imageView = new ImageView(context);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public ImageView getImageView() {
            return imageView;
        }

        /** Puts a vendor's icon view in place of the plain image. */
        public void addContentView(View view) {
            // Clearing first keeps one content view in the slot, so a repeated call replaces the
            // view rather than stacking it.
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public static class AcbNativeAdPrimaryView extends FrameLayout {

        public AcbNativeAdPrimaryView(Context context) {
            super(context);
        }

        public void addContentView(View view) {
            // Same replace-not-stack rule as the icon slot, for the vendor's media view.
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public static class AcbNativeAdContainerView extends FrameLayout {
        private final View titleView;
        private final View bodyView;
        private final View actionView;
        private final ViewGroup choiceView;
        private final AcbNativeAdIconView iconView;
        private final AcbNativeAdPrimaryView primaryView;

        public AcbNativeAdContainerView(Context context, a_2 layout) {
            super(context);
            // The layout is inflated with attachToRoot false and then added, so it becomes the
            // container's child and its root view is the one searched by id.
            View content = LayoutInflater.from(context).inflate(layout.layoutRes, this, false);
            addView(content);
            titleView = find(content, layout.titleId);
            bodyView = find(content, layout.bodyId);
            actionView = find(content, layout.actionId);
            View choice = find(content, layout.choiceId);
            // A choices view that is not a ViewGroup counts as absent, since only a ViewGroup can
            // take a child view.
            choiceView = choice instanceof ViewGroup ? (ViewGroup) choice : null;
            // Both slot views are created before it is known whether the layout has such a slot;
            // the one not used is simply dropped.
            iconView = (AcbNativeAdIconView) slot(content, layout.iconId, new AcbNativeAdIconView(context));
            primaryView = (AcbNativeAdPrimaryView) slot(content, layout.primaryId, new AcbNativeAdPrimaryView(context));
        }

        private static View find(View content, int id) {
            return id == 0 ? null : content.findViewById(id);
        }

        /** Puts the slot view in place of the layout's view of that id, with its size and place. */
        private static View slot(View content, int id, View slot) {
            View placeholder = find(content, id);
            if (placeholder == null) {
                return null;
            }
            // A layout that already uses the slot class at that id keeps its own view, and the
            // fresh slot object is discarded.
            if (placeholder.getClass() == slot.getClass()) {
                return placeholder;
            }
            // Otherwise the placeholder is swapped out in its parent at the same index, and the
            // new slot takes over its id and layout params, so sizing, position and id lookups
            // stay as the layout defined them.
            ViewGroup parent = (ViewGroup) placeholder.getParent();
            int index = parent.indexOfChild(placeholder);
            parent.removeViewAt(index);
            slot.setId(id);
            parent.addView(slot, index, placeholder.getLayoutParams());
            return slot;
        }

        public View getAdTitleView() {
            return titleView;
        }

        public View getAdBodyView() {
            return bodyView;
        }

        public View getAdActionView() {
            return actionView;
        }

        public AcbNativeAdIconView getAdIconView() {
            return iconView;
        }

        public AcbNativeAdPrimaryView getAdPrimaryView() {
            return primaryView;
        }

        /** The corner (ad badge) slot is the choices slot in these layouts. */
        public View getAdCornerView() {
            return choiceView;
        }

        /**
         * Returns the same view as getAdCornerView, or null when the slot is missing or not a
         * ViewGroup.
         */
        public ViewGroup getAdChoiceView() {
            return choiceView;
        }
    }
}
