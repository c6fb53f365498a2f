/*
 * Reads today's reading from TodayTarotStore when the view is created and shows the card faces
 * through HomeFragment.showFaces. When the header reports a selected card, onSelected fills the
 * title, name and meaning. The text fades in after the activity is created. When the fragment
 * follows a pick, it then opens the daily gems.
 */
package com.nortara.tarotcard.today.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.today.data.TodayTarotStore;
import com.nortara.tarotcard.today.model.TodayCardResult;
import com.nortara.tarotcard.today.model.TodayTarotItem;
import com.nortara.tarotcard.today.view.TodayCardHeaderView;

import java.util.List;

/**
 * Shows today's reading: the three cards in a header the user can swipe, and the place, name and
 * meaning of the selected card. Reached from CardPickFragment's continue button, right after the
 * pick, or directly once today's cards are picked.
 */
public class ReadingResultFragment extends Fragment implements TodayCardHeaderView.OnSelectedListener {

    private TodayCardHeaderView headerView;
    private View textContainer;
    private TextView titleView;
    private TextView nameView;
    private TextView interpretationView;
    private List<TodayTarotItem> items;
    /**
     * Stays false until the 600 ms text fade ends; isAnimationDone reports it to callers.
     */
    private boolean animationDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.today_reading, container, false);
        headerView = (TodayCardHeaderView) view.findViewById(R.id.x9);
        textContainer = view.findViewById(R.id.today_reading_text);
        titleView = (TextView) view.findViewById(R.id.today_reading_title);
        nameView = (TextView) view.findViewById(R.id.today_reading_name);
        interpretationView = (TextView) view.findViewById(R.id.today_reading_interpretation);

        // The same names as the picked cards, so the picked cards move into this header.
        headerView.setImageUrls(getString(R.string.j2), getString(R.string.j1), getString(R.string.iz));

        TodayCardResult reading = TodayTarotStore.getTodayReading();
        // items stays null when there is no valid reading, so onSelected then ignores selections.
        if (reading != null && reading.getItems().size() >= 3) {
            items = reading.getItems();
            HomeFragment.showFaces(headerView, items);
        } else {
            headerView.setImageDrawableRes(new int[]{R.drawable.j2});
        }
        headerView.setListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // True only when the arguments carry the flag set to true.
        final boolean fromPick = getArguments() != null
                && getArguments().getBoolean("arguments_key_replace_from_choose_card", false);
        // The text starts fully transparent so the fade runs from 0 to 1 over 600 ms.
        textContainer.setAlpha(0f);
        textContainer.animate().alpha(1f).setDuration(600).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationDone = true;
                // Right after the pick, the gems just earned are shown.
                if (fromPick && getActivity() != null) {
                    GemstoneManager.openDailyGemstone(getActivity());
                }
            }
        });
    }

    @Override
    public void onSelected(int selectedIndex) {
        if (items == null) {
            return;
        }
        // The index is used as it comes from the header, with no bounds check.
        TodayTarotItem item = items.get(selectedIndex);
        titleView.setText(item.getTitle());
        // Direction 1 shows the plain name; any other direction formats the name with
        // R.string.today_reversed.
        nameView.setText(item.getDirection() == 1 ? item.getName() : getString(R.string.today_reversed, item.getName()));
        interpretationView.setText(item.getInterpretation());
    }

    public boolean isAnimationDone() {
        return animationDone;
    }
}
