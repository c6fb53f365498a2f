/*
 * First screen of AnswerActivity when it is opened from QuestionActivity. It shows the question
 * text as the shared-element target and flips a card to reveal the answer and its yes-or-no
 * verdict. The flip runs once, when the window enter transition ends or after a 500 ms fallback,
 * whichever comes first. When the flip ends an ad is requested and the get-reading button fades
 * in. Pressing that button replaces this fragment with AnswerFragment, passing the same arguments
 * and sharing the card view.
 */
package com.nortara.tarotcard.question.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.feedback.DrawableIds;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.question.model.AnswerData;
import com.nortara.tarotcard.today.TransitionEndListener;
import com.nortara.tarotcard.today.view.TodayCardView;

public class QuestionFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Activity hostActivity;
    /**
     * Guards startAnswerAnimation so that the fallback and the transition listener cannot both
     * flip the card.
     */
    private boolean answerStarted;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used for the window enter transition and for string lookup during the flip.
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.c_, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fallback in case the enter transition never reports its end; the flip starts only once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnswerAnimation();
            }
        }, 500);
        if (AppUtils.isAtLeastLollipop) {
            // The flip waits for the window enter transition to end; below Lollipop it starts at
            // once.
            Transition enterTransition = hostActivity.getWindow().getEnterTransition();
            if (enterTransition != null) {
                enterTransition.addListener(new TransitionEndListener() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        transition.removeListener(this);
                        startAnswerAnimation();
                    }
                });
            }
        } else {
            startAnswerAnimation();
        }
    }

    private void startAnswerAnimation() {
        if (answerStarted) {
            return;
        }
        // Set before the arguments check, so missing arguments or a missing answer also stop any
        // later attempt.
        answerStarted = true;
        if (getArguments() == null) {
            return;
        }

        Bundle bundle = getArguments();
        TextView yesOrNoText = (TextView) rootView.findViewById(R.id.v5);
        TodayCardView cardFace = (TodayCardView) rootView.findViewById(R.id.d6);
        AnswerData answerData = bundle.getParcelable("bundle_key_answer");
        if (answerData == null) {
            return;
        }
        yesOrNoText.setText(hostActivity.getString(answerData.isReply() ? R.string.h8 : R.string.h7));
        // The card shows a fixed back image before flipping to the answer face.
        cardFace.setImageResource(R.drawable.j2);
        // A direction of 1 is passed as true, and 500 is passed to flipTo along with the answer's
        // icon.
        cardFace.flipTo(DrawableIds.getFirstIcon(answerData.answerId()), answerData.direction() == 1, 500, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                EventTracker.getInstance().showAd(true, "yesorno_result");
                // Fades the get-reading button to full opacity over 100 ms once the flip has
                // ended.
                rootView.findViewById(R.id.x7).animate().alpha(1).setDuration(100);
            }
        });
    }

    private void setupViews() {
        TextView questionText = (TextView) rootView.findViewById(R.id.v4);
        // The minimum width is the measured width of string h5, so a short question does not
        // shrink the view below it.
        questionText.setMinWidth((int) questionText.getPaint().measureText(getString(R.string.h5)));
        // QuestionActivity gives its input the same name, which makes this view the landing spot
        // for the shared question.
        ViewUtils.setTransitionName(questionText, "SHARE_QUESTION");
        if (getArguments() != null) {
            questionText.setText(getArguments().getString("bundle_key_question", ""));
        }

        rootView.findViewById(R.id.vv).setOnClickListener(this);
        rootView.findViewById(R.id.x7).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vv:
                // A NullPointerException, such as when getActivity returns null after detaching,
                // is swallowed.
                try {
                    getActivity().supportFinishAfterTransition();
                } catch (NullPointerException e) {
                }
                break;
            case R.id.x7:
                com.melrovik.fcmbehavior.BehaviorLog.a("yesorno_get_reading");
                com.ihs.app.a.a_2.a("yesorno_click", "type", "get_reading");

                openAnswerFragment();
                break;
        }
    }

    private void openAnswerFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (AppUtils.isAtLeastLollipop) {
            TodayCardView cardFace = (TodayCardView) rootView.findViewById(R.id.d6);
            // AnswerFragment gives its card the same name, so the replace transaction animates
            // this view across.
            ViewUtils.setTransitionName(cardFace, "SHARE_ANSWER");
            transaction.addSharedElement(cardFace, ViewUtils.getTransitionName(cardFace));
        }
        Fragment fragment = new AnswerFragment();
        fragment.setArguments(getArguments());
        transaction.replace(R.id.hv, fragment);
        // Allowing state loss lets the replace go through even after the activity state has been
        // saved, but the transaction is then not restored with that state.
        transaction.commitAllowingStateLoss();
    }
}
