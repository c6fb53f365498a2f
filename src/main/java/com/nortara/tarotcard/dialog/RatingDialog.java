/*
 * A rating dialog that appears at most once. showIfAllowed shows it only for a live Activity and
 * only if the flag under "pref_key_show_rating_alert" is unset. Choosing a rating turns off clicks
 * on the bar and picks a branch: above 3 plays a thanks animation, and 3 or below plays one that
 * reveals a feedback input and the soft keyboard. The submit button then either calls
 * com.ihs.app.c.b_2.b() and dismisses, for a score above 3, or requires non-empty text, passes it
 * and the score to FeedbackHelper.submitRating, and dismisses. The other button hides the keyboard
 * and dismisses.
 */
package com.nortara.tarotcard.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.feedback.FeedbackHelper;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.view.RatingBar;
import com.ihs.commons.f.i;

public class RatingDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView descView;
    private TextView laterView;
    private RatingBar ratingBar;
    private View feedbackLayout;
    private AppCompatEditText feedbackInput;
    /**
     * Stays 0 until a rating arrives. onClick treats 0 as a low score, so submitting before rating
     * takes the feedback branch.
     */
    private int score = 0;

    public RatingDialog(Context context) {
        super(context, R.style.h8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.du);
        initViews();
    }

    private void initViews() {
        feedbackInput = (AppCompatEditText) findViewById(R.id.gr);
        feedbackLayout = findViewById(R.id.km);
        titleView = (TextView) findViewById(R.id.vc);
        descView = (TextView) findViewById(R.id.v9);
        laterView = (TextView) findViewById(R.id.vb);
        ratingBar = (RatingBar) findViewById(R.id.xm);
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float rating) {
                ratingBar.setClickable(false);
                // The cast drops the fraction, so 4.5 becomes a score of 4.
                score = (int) rating;
                if (rating > 3) {
                    // Scores above 3 are logged with their exact value; 1 to 3 share the single
                    // label "1-3".
                    com.ihs.app.a.a_2.a("rating_alert_complete", "score", String.valueOf(score));
                    playThanksAnimation();
                } else {
                    com.ihs.app.a.a_2.a("rating_alert_complete", "score", "1-3");
                    playFeedbackAnimation();
                }
            }
        });
        findViewById(R.id.xj).setOnClickListener(this);
        findViewById(R.id.xh).setOnClickListener(this);
    }

    private void playFeedbackAnimation() {
        // One alpha holder (0 to 1) is shared by several animators, and each ObjectAnimator
        // applies it to its own target.
        PropertyValuesHolder animator = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        ObjectAnimator titleAnimator = ObjectAnimator.ofPropertyValuesHolder(titleView,
                animator,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, DimenUtils.dpToPx(-115))
        );
        titleAnimator.setDuration(500);

        ObjectAnimator descAnimator = ObjectAnimator.ofPropertyValuesHolder(descView,
                animator,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, DimenUtils.dpToPx(-122))
        );
        descAnimator.setDuration(500);

        // The rating bar only moves and does not fade, so it stays visible throughout.
        ObjectAnimator ratingAnimator = ObjectAnimator.ofPropertyValuesHolder(ratingBar,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, DimenUtils.dpToPx(-108))
        );
        ratingAnimator.setDuration(500);

        ObjectAnimator inputAnimator = ObjectAnimator.ofPropertyValuesHolder(feedbackLayout,
                animator,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, DimenUtils.dpToPx(-26))
        );
        inputAnimator.setDuration(500);

        // A shorter 160 ms fade for the input; before() makes it run only after the 500 ms group
        // ends.
        ObjectAnimator inputFormAnimator = ObjectAnimator.ofPropertyValuesHolder(feedbackInput, animator);
        inputFormAnimator.setDuration(160);

        AnimatorSet animatorSet = new AnimatorSet();
        // Title, description, rating bar and feedback layout move together for 500 ms, and then
        // the input fades in.
        animatorSet
                .play(titleAnimator)
                .with(descAnimator)
                .with(ratingAnimator)
                .with(inputAnimator)
                .before(inputFormAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Texts are swapped and alphas set to 0 when the set starts, so the views fade in
                // with the new text rather than showing the old text first.
                findViewById(R.id.qc).setVisibility(View.GONE);
                findViewById(R.id.qb).setVisibility(View.GONE);

                feedbackInput.setVisibility(View.VISIBLE);

                titleView.setAlpha(0);
                titleView.setText(R.string.hk);
                descView.setAlpha(0);
                descView.setText(R.string.hd);
                laterView.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.VISIBLE);
                feedbackLayout.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The keyboard is requested only after all movement ends, when the input is in its
                // final place.
                setInputVisible(true);
            }
        });
        animatorSet.start();
    }

    private void playThanksAnimation() {
        // These animators name properties by string ("alpha", "TranslationY"), which
        // ObjectAnimator resolves to setAlpha and setTranslationY.
        PropertyValuesHolder animator = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator titleAnimator = ObjectAnimator.ofPropertyValuesHolder(titleView, animator);
        ObjectAnimator descAnimator1 = ObjectAnimator.ofPropertyValuesHolder(descView, animator);
        ObjectAnimator descAnimator2 = ObjectAnimator.ofPropertyValuesHolder(descView,
                PropertyValuesHolder.ofFloat("TranslationY", 0, DimenUtils.dpToPx(-23)));
        ObjectAnimator ratingAnimator = ObjectAnimator.ofPropertyValuesHolder(ratingBar,
                PropertyValuesHolder.ofFloat("TranslationY", 0, DimenUtils.dpToPx(-40)));
        ObjectAnimator inputAnimator = ObjectAnimator.ofPropertyValuesHolder(feedbackLayout,
                animator,
                PropertyValuesHolder.ofFloat("TranslationY", 0, DimenUtils.dpToPx(-26)));
        // Title and description fade over 1000 ms on their own. The set's 500 ms duration on the
        // next lines overrides the duration of every animator inside it.
        titleAnimator.setDuration(1000);
        descAnimator1.setDuration(1000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(descAnimator2, ratingAnimator, inputAnimator);
        // This listener is on the set only. Its onAnimationStart runs within animatorSet.start(),
        // right after the two fades start and before the next frame is drawn.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                titleView.setAlpha(0);
                titleView.setText(R.string.hj);
                descView.setAlpha(0);
                descView.setText(R.string.hc);
                laterView.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.VISIBLE);
                feedbackLayout.setAlpha(0);
            }
        });
        titleAnimator.start();
        descAnimator1.start();
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xj:
                // A high score calls b_2.b() and closes without reading the feedback text.
                if (score > 3) {
                    com.ihs.app.c.b_2.b(); dismiss();
                } else {
                    // Empty feedback shows a toast and leaves the dialog open for another try.
                    if (TextUtils.isEmpty(feedbackInput.getText())) {
                        ToastUtils.showToast(getContext().getString(R.string.he));
                    } else {
                        com.ihs.app.a.a_2.a("feedback_complete", "position", "rating_alert");
                        // The trimmed text and the integer score are what get submitted.
                        FeedbackHelper.submitRating(feedbackInput.getText().toString().trim(), score);
                        ToastUtils.showToast(getContext().getString(R.string.hl));
                        // The keyboard is hidden before dismiss, while the input still has a
                        // window token.
                        setInputVisible(false);
                        dismiss();
                    }
                }
                break;
            case R.id.xh:
                // Hides the keyboard first for the same reason as the submit path.
                setInputVisible(false);
                dismiss();
                break;
            default:
                break;
        }
    }

    public static boolean showIfAllowed(Context context) {
        return showIfAllowed(context, null);
    }

    public static boolean showIfAllowed(Context context, DialogInterface.OnDismissListener dismissListener) {
        // Three checks in turn: the once-only flag, a context that is an Activity, and an activity
        // that is not finishing. Any failure returns false and shows nothing.
        if (isRatingShown()) {
            return false;
        } else if (!(context instanceof Activity)) {
            return false;
        } else if (((Activity) context).isFinishing()) {
            return false;
        } else {
            RatingDialog dialog = new RatingDialog(context);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            dialog.show();
            // The flag is set as soon as the dialog shows, so it never appears again, even if it
            // is dismissed without a rating.
            setRatingShown(true);
            com.ihs.app.a.a_2.a("rating_alert_show");
            return true;
        }
    }

    private static void setRatingShown(boolean shown) {
        i.a().c("pref_key_show_rating_alert", shown);
    }

    private static boolean isRatingShown() {
        return i.a().a("pref_key_show_rating_alert", false);
    }

    private void setInputVisible(boolean isVisible) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isVisible) {
            feedbackInput.setFocusable(true);
            feedbackInput.setFocusableInTouchMode(true);
            // Focus comes before showSoftInput, because the keyboard is shown for the focused
            // view.
            feedbackInput.requestFocus();
            imm.showSoftInput(feedbackInput, InputMethodManager.SHOW_FORCED);
        } else {
            feedbackInput.clearFocus();
            imm.hideSoftInputFromWindow(feedbackInput.getWindowToken(), 0);
        }
    }
}
