/*
 * Shows a three-column grid of zodiac entries built from parallel resource arrays, with the saved
 * entry highlighted. Each row's height is set so the rows fill the space between the title bar and
 * a bottom margin. Tapping an entry saves its index through AppUtils and redraws the highlight. If
 * the screen was opened with start_source 1, it then starts HoroscopeActivity. It then closes with
 * its own exit animation.
 */
package com.nortara.tarotcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortara.tarotcard.horoscope.HoroscopeActivity;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseZodiacActivity extends StatusBarActivity {
  private LinearLayout titleBar;
  private int screenHeight;
  /**
   * Pixels kept free at the bottom of the screen when row heights are worked out.
   */
  private int bottomOffset = DimenUtils.dpToPx(45);
  private int selectedIndex;
  private int startSource;
  private ZodiacAdapter adapter;
  private List<ZodiacInfo> zodiacs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ah);
    overridePendingTransition(R.anim.r, R.anim.o);

    // State must be loaded first: the adapter and the row-height sum read zodiacs and
    // screenHeight.
    initState();
    setupViews();
  }

  private void initState() {
    startSource = getIntent().getIntExtra("start_source", 0);

    screenHeight = AppUtils.getScreenHeight(this);

    selectedIndex = AppUtils.getCurrentZodiacIndex();

    loadZodiacs();
  }

  private void setupViews() {
    titleBar = (LinearLayout) findViewById(R.id.vt);

    View backBtn = findViewById(R.id.vy);
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // A position inside the list takes one of the three columns, and a position at or past the
        // list size takes the whole row.
        return position >= zodiacs.size() ? 3 : 1;
      }
    });
    RecyclerView rv = (RecyclerView) findViewById(R.id.dk);
    rv.setLayoutManager(gridLayoutManager);
    adapter = new ZodiacAdapter(this);
    rv.setAdapter(adapter);
    // Pads each side by 6% of the screen width; on a 1080 px wide screen that is (int) 64.8 = 64
    // px.
    rv.setPadding((int) (AppUtils.getScreenWidth(this) * 0.06f), 0, (int) (AppUtils.getScreenWidth(this) * 0.06f), 0);
  }

  @Override
  public void finish() {
    super.finish();

    // Because this runs inside finish(), every close gets this exit animation, including the one
    // after a pick.
    overridePendingTransition(R.anim.o, R.anim.s);
  }

  private class ZodiacViewHolder extends RecyclerView.ViewHolder {
    private AppCompatImageView icon;
    private TextView titleView;
    private TextView descView;
    private FrameLayout frame;

    ZodiacViewHolder(View itemView) {
      super(itemView);
      frame = (FrameLayout) itemView.findViewById(R.id.k0);
      icon = (AppCompatImageView) itemView.findViewById(R.id.jz);
      titleView = (TextView) itemView.findViewById(R.id.k1);
      descView = (TextView) itemView.findViewById(R.id.jy);

      // Split the space below the title bar evenly among the rows of three
      ViewGroup.LayoutParams lp = itemView.getLayoutParams();
      // Example: screen height 1920, title bar bottom 200, offset 120 px, and 12 entries give 4
      // rows, so (1920 - 200 - 120) / 4 = 400 px. Integer division drops any remainder.
      lp.height = (screenHeight - titleBar.getBottom() - bottomOffset) / (zodiacs.size() / 3);
      itemView.setLayoutParams(lp);
    }

    public void bind(final int position) {
      // The selected state of the frame marks the saved entry; every other bound row is cleared,
      // so recycled views lose old highlights.
      frame.setSelected(position == selectedIndex);
      ZodiacInfo zodiacInfo = zodiacs.get(position);
      icon.setImageResource(zodiacInfo.imageRes);
      titleView.setText(zodiacInfo.title);
      descView.setText(zodiacInfo.description);
      // The listener captures the position this holder was bound with.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onZodiacSelected(position);
        }
      });
    }
  }

  private void onZodiacSelected(int index) {
    selectedIndex = index;
    // Rebinds all rows so the highlight moves before the index is saved and the screen closes.
    adapter.notifyDataSetChanged();
    AppUtils.setCurrentZodiacIndex(index);
    // Only start_source 1 opens the horoscope screen; any other value, including the default 0,
    // just closes.
    if (startSource == 1) {
      ActivityLauncher.launch(this, new Intent(this, HoroscopeActivity.class), 300);
    }
    finish();
  }

  private class ZodiacAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;

    ZodiacAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ZodiacViewHolder(inflater.inflate(R.layout.d9, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ((ZodiacViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
      return zodiacs.size();
    }
  }

  private void loadZodiacs() {
    zodiacs = new ArrayList<>();
    // Each entry's id is its array index, the same value stored as the current zodiac index.
    for (int i = 0; i < ResourceIds.launcherIconIds.length; i++) {
      // The three ResourceIds arrays are read in parallel and must be at least as long as
      // launcherIconIds.
      zodiacs.add(new ZodiacInfo(i, getString(ResourceIds.themeIconIds[i]).toUpperCase(),
          getString(ResourceIds.launcherIconIds[i]), ResourceIds.backgroundIds[i]));
    }
  }

  private static class ZodiacInfo {
    public int id;
    public int imageRes;
    public String title;
    public String description;

    /**
     * The image resource is the last argument, even though the field is declared second.
     */
    ZodiacInfo(int id, String title, String description, int imageRes) {
      this.id = id;
      this.imageRes = imageRes;
      this.title = title;
      this.description = description;
    }
  }
}
