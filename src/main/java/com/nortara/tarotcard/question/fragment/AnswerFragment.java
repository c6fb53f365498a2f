/*
 * Shows the full reading for an answer, all read from the arguments bundle: card face, title,
 * keywords, question, yes-or-no verdict, description and a share icon. On Lollipop and later a
 * move transition brings the shared card in, and a touch area slides into view once that
 * transition starts; otherwise the touch area appears at once. Swiping up on the touch area raises
 * the card by 220 dp and scales it 2.5 times from its bottom centre, and swiping down returns it.
 * AnswerActivity calls canFinish, so a back press first lowers a raised card.
 */
package com.nortara.tarotcard.question.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.feedback.DrawableIds;
import com.nortara.tarotcard.question.AnswerActivity;
import com.nortara.tarotcard.question.model.AnswerData;
import com.nortara.tarotcard.today.TransitionEndListener;
import com.nortara.tarotcard.today.view.TodayCardView;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.view.CustomTouchLinearLayout;
import com.nortara.tarotcard.view.ShareIconView;

public class AnswerFragment extends Fragment implements View.OnClickListener, CustomTouchLinearLayout.CustomTouchListener {

    private ViewGroup rootView;
    private View cardView;
    private CustomTouchLinearLayout touchLayout;
    /**
     * Top margin taken from the layout before the first draw; collapsing returns the card to it.
     */
    private int restingTopMargin;
    /**
     * Resting margin minus 220 dp. For example, a 600 px resting margin with 220 dp converting to
     * 660 px gives -60, and the card counts as raised only when its margin equals this exactly.
     */
    private int raisedTopMargin;
    /**
     * Holds the running card animation so that a new one can cancel it first.
     */
    private AnimatorSet cardAnimator;

    private AnswerActivity answerActivity;
    /**
     * Set when the shared-element enter transition ends; onCreateView uses it to decide whether
     * the touch area must wait.
     */
    private boolean enterTransitionDone = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment must be hosted by AnswerActivity; any other host throws
        // ClassCastException here.
        answerActivity = (AnswerActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.isAtLeastLollipop) {
            // The platform move transition carries the card shared into this fragment.
            Transition enterTransition = TransitionInflater.from(answerActivity).inflateTransition(android.R.transition.move);
            enterTransition.addListener(new TransitionEndListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    transition.removeListener(this);
                    enterTransitionDone = true;
                }
            });
            setSharedElementEnterTransition(enterTransition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.c9, container, false);

        populateAnswer();

        // While the enter transition is still pending, the touch area is revealed when the
        // transition starts, so it slides in alongside the card. Once the transition is done, or
        // below Lollipop, it is shown straight away.
        if (AppUtils.isAtLeastLollipop && !enterTransitionDone) {
            Object enterTrans = getSharedElementEnterTransition();
            if (enterTrans != null && enterTrans instanceof Transition) {
                ((Transition) enterTrans).addListener(new TransitionEndListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                        transition.removeListener(this);
                        setTouchLayoutVisible(true);
                    }
                });
            }
        } else {
            setTouchLayoutVisible(true);
        }

        return rootView;
    }

    /**
     * Missing arguments, a null question or a null answer leave the layout unfilled and the card
     * and touch fields null.
     */
    private void populateAnswer() {
        if (getArguments() == null) {
            return;
        }

        Bundle bundle = getArguments();
        String question = bundle.getString("bundle_key_question", "");
        AnswerData answerData = bundle.getParcelable("bundle_key_answer");

        if (question == null || answerData == null) {
            return;
        }
        TodayCardView cardFace = (TodayCardView) rootView.findViewById(R.id.wy);
        // QuestionFragment gives its card the same name before the replace, which lets the
        // fragment transaction pair the two views.
        ViewUtils.setTransitionName(cardFace, "SHARE_ANSWER");
        // A direction of 1 is passed to setFaceImage as true; any other value is passed as false.
        cardFace.setFaceImage(DrawableIds.getFirstIcon(answerData.answerId()), answerData.direction() == 1);

        TextView answerTitleText = (TextView) rootView.findViewById(R.id.x0);
        answerTitleText.setText(answerData.answerName());

        TextView answerKeywordsText = (TextView) rootView.findViewById(R.id.wz);
        answerKeywordsText.setText(answerData.getKeywordsText());

        TextView questionText = (TextView) rootView.findViewById(R.id.xk);
        questionText.setText(question);
        TextView yesOrNoText = (TextView) rootView.findViewById(R.id.x1);
        // isReply picks between the two verdict strings.
        yesOrNoText.setText(getString(answerData.isReply() ? R.string.h8 : R.string.h7));

        TextView answerContent = (TextView) rootView.findViewById(R.id.wx);
        answerContent.setText(answerData.generalDesc());

        cardView = rootView.findViewById(R.id.kl);
        touchLayout = (CustomTouchLinearLayout) rootView.findViewById(R.id.kk);
        touchLayout.setCustomTouchListener(this);
        // Margin and size are read after layout but before the first draw. The pivot at the bottom
        // centre makes scaling grow the card upward and outward.
        cardView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                cardView.getViewTreeObserver().removeOnPreDrawListener(this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                restingTopMargin = layoutParams.topMargin;
                raisedTopMargin = restingTopMargin - DimenUtils.dpToPx(220);
                cardView.setPivotY(cardView.getHeight());
                cardView.setPivotX(cardView.getWidth() / 2);
                // Returning true lets this frame draw.
                return true;
            }
        });

        rootView.findViewById(R.id.vv).setOnClickListener(this);

        ShareIconView shareIcon = (ShareIconView) rootView.findViewById(R.id.xn);
        shareIcon.setActivity(answerActivity);
        shareIcon.setShareUrl(answerData.getShareUrl());
    }

    /**
     * On Lollipop and later the visibility change is animated with a Slide; the null check covers
     * a populateAnswer that returned early.
     */
    private void setTouchLayoutVisible(boolean visible) {
        if (AppUtils.isAtLeastLollipop) {
            Slide slide = new Slide();
            TransitionManager.beginDelayedTransition(rootView, slide);
        }
        if (touchLayout != null) {
            touchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vv:
                // Goes through AnswerActivity's close path, which also consults canFinish.
                getActivity().supportFinishAfterTransition();
                break;
        }
    }

    @Override
    public void onTouch(CustomTouchLinearLayout.TouchDirection touchDirection) {
        switch (touchDirection) {
            case UP:
                expandCard();
                break;
            case DOWN:
                collapseCard();
                break;
        }
    }

    private void expandCard() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        // Does nothing when the card is already raised; from any other margin, including one
        // mid-animation, it animates from where the card is.
        if (params.topMargin == raisedTopMargin) {
            return;
        }
        animateCard(params.topMargin, raisedTopMargin, 2.5f, 2.5f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // R.id.vt is hidden as soon as the raise starts.
                rootView.findViewById(R.id.vt).setVisibility(View.INVISIBLE);
            }
        });
    }

    private void collapseCard() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        if (params.topMargin == restingTopMargin) {
            return;
        }
        animateCard(params.topMargin, restingTopMargin, 1f, 1f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // R.id.vt shows again only once the lowering has finished.
                rootView.findViewById(R.id.vt).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs the margin change and the scale together over 200 ms, easing in and out.
     */
    private void animateCard(int startTopMargin, int endTopMargin, float endScaleX, float endScaleY, Animator.AnimatorListener listener) {
        if (cardAnimator != null) {
            // Listeners are removed before cancel so that the cancelled animation's end callback
            // does not change R.id.vt visibility.
            cardAnimator.removeAllListeners();
            cardAnimator.cancel();
        }
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startTopMargin, endTopMargin);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writes into the live layout params and requests a layout on each frame; the
                // margin is an int, so it moves in whole pixels.
                params.topMargin = (int) animation.getAnimatedValue();
                cardView.requestLayout();
            }
        });
        // Scale starts from the card's current value, so an interrupted animation continues
        // without a jump.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", cardView.getScaleX(), endScaleX);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", cardView.getScaleY(), endScaleY);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(cardView, scaleX, scaleY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimator, scaleAnimator);
        animatorSet.addListener(listener);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(200);
        cardAnimator = animatorSet;
        animatorSet.start();
    }

    /**
     * Returns false and collapses the card when it is raised; true when the screen may close.
     */
    public boolean canFinish() {
        // Before the card view exists, or when populateAnswer returned early, closing is always
        // allowed.
        if (cardView == null) {
            return true;
        }

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        // A card mid-animation does not match the raised margin and so does not block closing.
        if (params.topMargin == raisedTopMargin) {
            collapseCard();
            return false;
        }

        return true;
    }
}
