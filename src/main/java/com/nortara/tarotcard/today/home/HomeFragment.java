/*
 * Fills the Today tab from stored daily state each time it is created or resumed: today's reading
 * and pick time from TodayTarotStore, the lucky colour from DailyColorStore, and the lucky number
 * date from LuckyNumberPrefs. Clicks either start the card flow in TodayTarotActivity with request
 * code 901 or open the other daily screens. When the host returns, onActivityResult and
 * checkPurchaseAfterReturn both run onReturn. That method refreshes the views and shows the
 * prediction offer once per finished draw. The public methods that touch views check for null
 * first, because the host may call them before onCreateView.
 */
package com.nortara.tarotcard.today.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortara.tarotcard.ChooseZodiacActivity;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.feedback.DrawableIds;
import com.nortara.tarotcard.horoscope.HoroscopeActivity;
import com.nortara.tarotcard.iap.SubscriptionManager;
import com.nortara.tarotcard.luckycolor.ColorActivity;
import com.nortara.tarotcard.luckycolor.ColorDetailActivity;
import com.nortara.tarotcard.luckycolor.data.DailyColorStore;
import com.nortara.tarotcard.luckycolor.model.DailyColorResult;
import com.nortara.tarotcard.luckynumber.LuckyNumberActivity;
import com.nortara.tarotcard.luckynumber.LuckyNumberPrefs;
import com.nortara.tarotcard.question.QuestionActivity;
import com.nortara.tarotcard.today.TodayTarotActivity;
import com.nortara.tarotcard.today.data.TodayTarotStore;
import com.nortara.tarotcard.today.model.TodayCardResult;
import com.nortara.tarotcard.today.model.TodayTarotItem;
import com.nortara.tarotcard.today.view.TodayCardHeaderView;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DateUtils2;
import com.nortara.tarotcard.util.ViewUtils;

import java.util.List;
import java.util.Map;

/**
 * The Today tab: today's three cards, face down until they are picked, a button that picks them
 * or opens their reading, entries to the yes/no question, the horoscope, the lucky colour and the
 * lucky number, and a bottom panel with the current offer.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Full month name, two-digit day and four-digit year; the same pattern formats the header date
     * and the date compared with LuckyNumberPrefs.getLastDate().
     */
    private static final String DATE_PATTERN = "MMMM dd, yyyy";

    private TextView dateView;
    private TodayCardHeaderView headerView;
    private TextView drawButton;
    private View offerPanel;
    private ViewGroup colorBallView;
    private TextView colorNameView;
    /**
     * Extras of the last result from TodayTarotActivity; held only until onReturn uses the finish
     * flag.
     */
    private Bundle returnExtras;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.today_home, container, false);
        dateView = (TextView) view.findViewById(R.id.today_home_date);
        headerView = (TodayCardHeaderView) view.findViewById(R.id.today_home_cards);
        drawButton = (TextView) view.findViewById(R.id.today_home_draw);
        offerPanel = view.findViewById(R.id.today_home_offer);
        colorBallView = (ViewGroup) view.findViewById(R.id.today_home_color_ball);
        colorNameView = (TextView) view.findViewById(R.id.today_home_color_name);
        // The names of the cards coming back from TodayTarotActivity, so they land on these.
        headerView.setImageUrls(getString(R.string.j2), getString(R.string.j1), getString(R.string.iz));
        drawButton.setOnClickListener(this);
        offerPanel.setOnClickListener(this);
        view.findViewById(R.id.today_home_question).setOnClickListener(this);
        view.findViewById(R.id.today_home_horoscope).setOnClickListener(this);
        view.findViewById(R.id.today_home_color).setOnClickListener(this);
        view.findViewById(R.id.today_home_number).setOnClickListener(this);
        // Fills the views before the first display; onResume repeats this so a pick or colour made
        // on another screen shows on return.
        refreshContent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.today_home_draw) {
            com.ihs.app.a.a_2.a("dailytarot_get_result", "from", "today_tab");
            drawTodayCard();
        } else if (v.getId() == R.id.today_home_offer) {
            // The intent may be null, and then the click does nothing.
            Intent offer = SubscriptionManager.getManageSubscriptionIntent();
            if (offer != null) {
                startActivity(offer);
            }
        } else if (v.getId() == R.id.today_home_question) {
            ActivityLauncher.launch(getActivity(), new Intent(getActivity(), QuestionActivity.class));
        } else if (v.getId() == R.id.today_home_horoscope) {
            openHoroscope();
        } else if (v.getId() == R.id.today_home_color) {
            openColor();
        } else if (v.getId() == R.id.today_home_number) {
            openLuckyNumber();
        }
    }

    /** Today's saved colour opens again as it was; only a new day draws another. */
    private void openColor() {
        // With no colour saved today, the drawing screen opens; otherwise the stored colour and
        // result go to the detail screen.
        if (!DailyColorStore.isResultSavedToday()) {
            ActivityLauncher.launch(getActivity(), new Intent(getActivity(), ColorActivity.class));
            return;
        }
        Intent intent = new Intent(getActivity(), ColorDetailActivity.class);
        intent.putExtra("color", DailyColorStore.getTextColor());
        intent.putExtra("color_detail", DailyColorStore.loadResult());
        ActivityLauncher.launch(getActivity(), intent);
    }

    /** The sign is picked first while none is stored; the picker then opens the horoscope. */
    private void openHoroscope() {
        Intent intent;
        // An index below zero is treated as no sign stored.
        if (AppUtils.getCurrentZodiacIndex() < 0) {
            intent = new Intent(getActivity(), ChooseZodiacActivity.class);
            intent.putExtra("start_source", 1);
        } else {
            intent = new Intent(getActivity(), HoroscopeActivity.class);
        }
        ActivityLauncher.launch(getActivity(), intent);
    }

    /** Today's numbers show from the last result when it was fetched today. */
    private void openLuckyNumber() {
        String today = DateUtils2.formatDate(System.currentTimeMillis(), DATE_PATTERN);
        Intent intent = new Intent(getActivity(), LuckyNumberActivity.class);
        intent.putExtra("INTENT_KEY_START_DATE", today);
        // True only when the stored date string equals today's string in DATE_PATTERN, so both
        // sides must use the same pattern.
        intent.putExtra("INTENT_KEY_TODAY_NUMBER_AVAILABLE", today.equals(LuckyNumberPrefs.getLastDate()));
        ActivityLauncher.launch(getActivity(), intent);
    }

    /**
     * Shows the faces of today's cards once they are picked, and the backs before.
     */
    public void refreshContent() {
        // The views do not exist before onCreateView.
        if (headerView == null) {
            return;
        }
        dateView.setText(DateUtils2.formatDate(System.currentTimeMillis(), DATE_PATTERN));
        TodayCardResult reading = TodayTarotStore.getTodayReading();
        // All three checks are needed: a pick made today, a reading saved today that parses, and
        // at least three items, because showFaces reads indexes 0 to 2.
        if (TodayTarotStore.isTodayCompleted() && reading != null && reading.getItems().size() >= 3) {
            showFaces(headerView, reading.getItems());
            drawButton.setText(R.string.today_read);
        } else {
            headerView.setImageDrawableRes(new int[]{R.drawable.j2});
            drawButton.setText(R.string.today_pick);
        }
        // today's lucky colour, once it is picked
        DailyColorResult color = DailyColorStore.isResultSavedToday() ? DailyColorStore.loadResult() : null;
        // Cleared on every refresh so repeated calls do not stack colour views.
        colorBallView.removeAllViews();
        if (color != null) {
            colorBallView.addView(DailyColorStore.createColorView(getActivity()));
            colorNameView.setText(color.getName());
        } else {
            colorNameView.setText(R.string.today_color);
        }
        // The ball shows only when a colour was picked today; otherwise the row shows the default
        // text.
        colorBallView.setVisibility(color != null ? View.VISIBLE : View.GONE);
    }

    /** Shows the faces of the first three cards, each upright or reversed. */
    static void showFaces(TodayCardHeaderView headerView, List<TodayTarotItem> items) {
        // Uses exactly items 0 to 2; a list shorter than three would throw, which is why both
        // callers first check that size is at least 3.
        int[] faces = new int[3];
        boolean[] upright = new boolean[3];
        for (int i = 0; i < 3; i++) {
            faces[i] = DrawableIds.getFirstIcon(items.get(i).getCardId());
            // Only direction 1 counts as upright; 2, or any other value, shows the card reversed.
            upright[i] = items.get(i).getDirection() == 1;
        }
        headerView.setImageDrawables(faces, upright);
    }

    /**
     * Picks today's cards, or opens their reading once they are picked.
     */
    public void drawTodayCard() {
        // Both checks must hold: cards picked yesterday with yesterday's reading give false, so
        // the pick screen with the shuffle opens again.
        boolean picked = TodayTarotStore.isTodayCompleted() && TodayTarotStore.hasTodayReading();
        TodayTarotActivity.setSourcePosition("today_tab");
        Intent intent = new Intent(getActivity(), TodayTarotActivity.class);
        // Index 2 when picked and 1 otherwise; only index 1 gets the is_show_shuffle argument.
        intent.putExtra("intent_key_start_fragment_index", picked ? 2 : 1);
        if (!picked) {
            Bundle args = new Bundle();
            args.putBoolean("is_show_shuffle", true);
            intent.putExtra("intent_key_start_fragment_bundle", args);
        }
        // Started through the host activity, so the result with code 901 goes to the activity
        // first; onActivityResult here checks the same code, and setReturnExtras is public so the
        // activity can pass the data on.
        getActivity().startActivityForResult(intent, 901);
    }

    /**
     * Draws attention to the button while today's cards are still to be picked.
     */
    public void resumeAnimations() {
        // Does nothing before the views exist or once today's cards are picked; each call gives
        // one pulse, scaling up by 10% over 300 ms and back over 300 ms.
        if (drawButton == null || TodayTarotStore.isTodayCompleted()) {
            return;
        }
        drawButton.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                drawButton.animate().scaleX(1f).scaleY(1f).setDuration(300);
            }
        });
    }

    public void setReturnExtras(Intent data) {
        // Keeps only the extras; a null intent clears them.
        returnExtras = data == null ? null : data.getExtras();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 901) {
            setReturnExtras(data);
            onReturn();
        }
    }

    /**
     * Cards coming back from TodayTarotActivity land on the header's cards of the same name.
     */
    public void mapSharedElements(List<String> names, Map<String, View> sharedElements) {
        if (headerView == null) {
            return;
        }
        // Only header cards whose transition name is in names are mapped; other names stay
        // unmapped.
        for (View card : headerView.getCardViewList()) {
            String name = ViewUtils.getTransitionName(card);
            if (names.contains(name)) {
                sharedElements.put(name, card);
            }
        }
    }

    /**
     * Runs the same return handling as a result with code 901.
     */
    public void checkPurchaseAfterReturn(List<String> names, List<View> sharedElements, List<View> sharedElementSnapshots) {
        onReturn();
    }

    /**
     * After a finished draw, the premium prediction offer gets its chance.
     */
    private void onReturn() {
        refreshContent();
        // The extras are cleared before the offer, so when both return paths run onReturn for one
        // draw, only the first shows the offer.
        if (returnExtras != null && returnExtras.getBoolean("key_this_time_finish_drawing_card", false)) {
            returnExtras = null;
            SubscriptionManager.tryShowPrediction(getActivity());
        }
    }

    /**
     * Checks for null because the host may call this before the views are created.
     */
    public void showBottomPanel() {
        if (offerPanel != null) {
            offerPanel.setVisibility(View.VISIBLE);
        }
    }

    public void hideBottomPanel() {
        if (offerPanel != null) {
            offerPanel.setVisibility(View.GONE);
        }
    }
}
