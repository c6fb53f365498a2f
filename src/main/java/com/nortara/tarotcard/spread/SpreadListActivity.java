/*
 * Lists the spreads of one category passed in the launching intent, once their preview images have
 * been rendered on a background thread. onCreate reads the category, shows the loading view and
 * asks SpreadRepository to preload those spreads. The adapter is attached only in the preload
 * callback, which runs on the main thread, so every row binds after its thumbnail path has been
 * set. Tapping a row stores the spread in pendingSpread and goes through GemstoneManager. A
 * success from that callback, or an OK result for request 1000, opens SpreadActivity with the
 * spread.
 */
package com.nortara.tarotcard.spread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.dialog.RestoreDialog;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.spread.loader.SpreadRepository;
import com.nortara.tarotcard.spread.model.Spread;
import com.nortara.tarotcard.spread.model.SpreadCategory;
import com.nortara.tarotcard.view.LoadingLayout;
import com.nortara.tarotcard.util.ActivityLauncher;

import java.io.File;
import java.util.List;

public class SpreadListActivity extends StatusBarActivity {
    private RecyclerView spreadList;
    private SpreadCategory category;
    private LoadingLayout loadingView;
    private SpreadRepository repository;
    private RestoreDialog progressDialog;
    /**
     * The spread last tapped, kept so onActivityResult can still open it after another screen
     * returns. It stays null until a row is tapped, and launchSpread ignores null.
     */
    private Spread pendingSpread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b9);
        overridePendingTransition(R.anim.m, R.anim.o);

        // Without a category there is nothing to list, so the activity closes at once. The return
        // keeps the rest of onCreate from using the null category and from creating the
        // repository.
        category = (SpreadCategory) getIntent().getSerializableExtra("spread_category_item");
        if (category == null) {
            finish();
            return;
        }

        findViewById(R.id.dt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.ve)).setText(category.getCategoryName());

        spreadList = (RecyclerView) findViewById(R.id.qd);
        spreadList.setLayoutManager(new LinearLayoutManager(this));

        loadingView = (LoadingLayout) findViewById(R.id.m0);

        repository = new SpreadRepository();
        // The loading view stays up until the preload callback runs, and no adapter is set before
        // then, so the list stays empty in the meantime.
        showLoading();
        List<Spread> spreads = category.getSpreads();
        // The callback is posted to the main looper, so setting the adapter and hiding the loading
        // view there happen on the UI thread.
        repository.preload(this, spreads, new SpreadRepository.PreloadCallback() {
            @Override
            public void onLoaded() {
                spreadList.setAdapter(new SpreadAdapter(SpreadListActivity.this));
                hideLoading();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Setting the transition after super.finish applies the exit animation to every finish
        // call, including the close button and the missing-category path.
        overridePendingTransition(R.anim.o, R.anim.n);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The repository is null when onCreate returned early for a missing category. Cancelling
        // interrupts a worker that is still rendering, so it does not go on to post onLoaded to
        // this destroyed activity.
        if (repository != null) {
            repository.cancelPreload();
        }
        dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or any non-OK result, is ignored here. pendingSpread is whatever
        // row was tapped last.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            launchSpread(pendingSpread);
        }
    }

    /**
     * Does nothing for a null spread; otherwise passes the spread under "spread_item" and launches
     * SpreadActivity with request code 101.
     */
    private void launchSpread(Spread spread) {
        if (spread != null) {
            Intent intent = new Intent(this, SpreadActivity.class);
            intent.putExtra("spread_item", spread);
            ActivityLauncher.launch(this, intent, 101);
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
    }

    private void hideLoading() {
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Row holder whose click listener is created once but reads the spread field. Because bind
     * overwrites that field, a recycled row always acts on the spread it currently shows.
     */
    private class SpreadHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView coverImage;
        private TextView titleText;
        private TextView subtitleText;
        private AppCompatImageView badgeImage;
        private FrameLayout progressContainer;
        private TextView priceText;
        private Spread spread;

        public SpreadHolder(View itemView) {
            super(itemView);

            coverImage = (AppCompatImageView) itemView.findViewById(R.id.f6);
            titleText = (TextView) itemView.findViewById(R.id.ve);
            subtitleText = (TextView) itemView.findViewById(R.id.br);
            badgeImage = (AppCompatImageView) itemView.findViewById(R.id.pc);
            progressContainer = (FrameLayout) itemView.findViewById(R.id.ic);
            priceText = (TextView) itemView.findViewById(R.id.id);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is null only before the first bind.
                    if (spread != null) {
                        pendingSpread = spread;

                        com.melrovik.fcmbehavior.BehaviorLog.a("spread_click");
                        com.ihs.app.a.a_2.a("spread_click", "type", spread.getId());

                        // A spread is opened only when the callback reports success. On failure
                        // pendingSpread stays set, so onActivityResult can still use it.
                        GemstoneManager.openSpreadGemstone(SpreadListActivity.this, new GemstoneManager.RewardCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    launchSpread(spread);
                                }
                            }
                        });
                    }
                }
            });
        }

        public void bind(Spread spread) {
            this.spread = spread;
            titleText.setText(spread.getTitle());
            subtitleText.setText(spread.getDescription());
            // The thumbnail path was filled in by preload before the adapter existed. It is turned
            // into a file URI for ImageLoader.
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(spread.getThumbnailPath())).toString(), coverImage);

            // Every row gets the same state regardless of the spread: the badge is hidden, the
            // progress container is shown, and the price comes from GemstoneManager.getAmount(6).
            badgeImage.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            priceText.setText(String.valueOf(GemstoneManager.getAmount(6)));
        }
    }

    /**
     * Reads category.getSpreads() on every call. That is the same list preload filled, so the
     * count and order match the rendered thumbnails.
     */
    private class SpreadAdapter extends RecyclerView.Adapter<SpreadHolder> {
        private Context context;
        private LayoutInflater inflater;

        public SpreadAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public SpreadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SpreadHolder(inflater.inflate(R.layout.d6, parent, false));
        }

        @Override
        public void onBindViewHolder(SpreadHolder holder, int position) {
            holder.bind(category.getSpreads().get(position));
        }

        @Override
        public int getItemCount() {
            return category.getSpreads().size();
        }
    }
}
