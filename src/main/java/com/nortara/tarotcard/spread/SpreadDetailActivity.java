/*
 * Shows a finished spread reading as a list with one row per card, a share button and a banner ad.
 * onCreate reads the title and the result from the intent. It closes the screen at once when the
 * result is missing, so every later step can rely on it. The inner adapter and holder read the
 * card list straight from that stored result. loadAd builds an express ad view and adds it to the
 * container only once it reports ready. onDestroy detaches the container and releases the ad view.
 */
package com.nortara.tarotcard.spread;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.feedback.DrawableIds;
import com.nortara.tarotcard.spread.model.SpreadCardInfo;
import com.nortara.tarotcard.spread.model.SpreadResult;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.view.ShareIconView;
import com.ihs.commons.f.e;

import net.vallara.ads.base.ContainerView;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.expressad.AcbExpressAdView;

public class SpreadDetailActivity extends StatusBarActivity {
    private static final String TAG = SpreadDetailActivity.class.getSimpleName();

    /**
     * Non-null for the rest of the screen's life once onCreate passes its check; the adapter reads
     * the cards from it on every bind and count.
     */
    private SpreadResult spreadDetail;
    private RecyclerView recyclerView;
    private SpreadItemAdapter adapter;

    private ViewGroup adContainer;
    private AcbExpressAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b8);

        overridePendingTransition(R.anim.m, R.anim.o);
        EventTracker.getInstance().showAd(true, "spread_result");
        String spreadTitle = getIntent().getStringExtra("spread_title");
        spreadDetail = (SpreadResult) getIntent().getSerializableExtra("spread_detail");
        // Closing here skips all view setup, so the list, the share button and the ad are never
        // created.
        if (spreadDetail == null) {
            finish();
            return;
        }

        findViewById(R.id.dt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.ve)).setText(spreadTitle);

        ShareIconView shareIconView = (ShareIconView) findViewById(R.id.sg);
        shareIconView.setActivity(this);
        // The share button uses the result's own share URL.
        shareIconView.setShareUrl(spreadDetail.getShareUrl());

        recyclerView = (RecyclerView) findViewById(R.id.qd);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SpreadItemAdapter(this);
        recyclerView.setAdapter(adapter);

        adContainer = (ViewGroup) findViewById(R.id.aj);
        loadAd();
    }

    /**
     * Logs the display attempt, then builds a fresh ad view with two layouts that map the same
     * five view ids. The second layout is registered under two source names. The view is added to
     * the container only after its prepare callback succeeds.
     */
    private void loadAd() {
        com.ihs.app.a.a_2.a("snake_should_display", "position", "spread_banner");

        // An ad view left from an earlier call gets a() called on it before the field is replaced.
        if (adView != null) {
            adView.a();
        }

        ContainerView.a_2 adLayout = new ContainerView.a_2(R.layout.dg);
        adLayout.d(R.id.j6).b(R.id.o).a(R.id.ve).f(R.id.ua).c(R.id.dj);

        ContainerView.a_2 adLayout2 = new ContainerView.a_2(R.layout.df);
        adLayout2.d(R.id.j6).b(R.id.o).a(R.id.ve).f(R.id.ua).c(R.id.dj);

        adView = new AcbExpressAdView(this, "Snake", "Snake");
        adView.setAutoSwitchAd(1);
        adView.setCustomLayout(adLayout);
        adView.a("facebooknative", adLayout2);
        adView.a("facebooknativebanner", adLayout2);

        adView.setExpressAdViewListener(new AcbExpressAdView.ExpressAdViewListener() {
            @Override
            public void a(AcbExpressAdView expressAdView) {
                AppUtils.logAdDisplay();
                com.ihs.app.a.a_2.a("snake_display", "position", "spread_banner");
            }

            @Override
            public void b(AcbExpressAdView expressAdView) {
                com.ihs.app.a.a_2.a("snake_click", "position", "spread_banner");
            }
        });

        adView.a(new AcbExpressAdView.PrepareListener() {
            @Override
            public void a(AcbExpressAdView expressAdView, float expressWidth) {
                // The container is cleared before adding so it never holds more than this one ad
                // view; on failure below it is only logged and the container is left as it was.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }

            @Override
            public void a(AcbExpressAdView expressAdView, AcbError aError) {
                e.b(TAG, "express prepare failed. " + aError.toString());
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.o, R.anim.n);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The container is not set when onCreate finished early without a spread detail
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (adView != null) {
            adView.a();
            adView = null;
        }
    }

    /**
     * Has no list of its own; it reads count and rows from spreadDetail, so it only works after
     * onCreate has checked that field.
     */
    private class SpreadItemAdapter extends RecyclerView.Adapter<SpreadItemHolder> {

        private LayoutInflater inflater;

        public SpreadItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type gives every row its own type, so RecyclerView
            // never reuses one row's holder at another position.
            return position;
        }

        @Override
        public SpreadItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SpreadItemHolder(inflater.inflate(R.layout.d5, parent, false));
        }

        @Override
        public void onBindViewHolder(SpreadItemHolder holder, int position) {
            // Rows follow the order of the result's card list.
            holder.bind(spreadDetail.getCards().get(position));
        }

        @Override
        public int getItemCount() {
            return spreadDetail.getCards().size();
        }
    }

    private class SpreadItemHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView iconView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView bodyView;
        private TextView footerView;

        public SpreadItemHolder(View itemView) {
            super(itemView);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.f6);
            titleView = (TextView) itemView.findViewById(R.id.ve);
            subtitleView = (TextView) itemView.findViewById(R.id.o2);
            bodyView = (TextView) itemView.findViewById(R.id.kh);
            footerView = (TextView) itemView.findViewById(R.id.br);
        }

        public void bind(SpreadCardInfo cardInfo) {
            titleView.setText(cardInfo.getTitle());
            subtitleView.setText(cardInfo.getName());
            bodyView.setText(cardInfo.getKeywordsText());
            footerView.setText(cardInfo.getInterpretation());

            // A direction above 1, such as 2, shows the icon upside down; 1 or less shows it
            // upright. Both branches set the rotation so a rebound holder never keeps an old
            // angle.
            if (cardInfo.getDirection() > 1) {
                iconView.setRotation(180);
            } else {
                iconView.setRotation(0);
            }
            // The icon is looked up from the card id, separate from the direction that sets its
            // rotation.
            iconView.setImageResource(DrawableIds.getFirstIcon(cardInfo.getCardId()));
        }
    }
}
