/*
 * Shows a yes-or-no reading in one of two fragments, chosen from intent extras, and controls how
 * the screen closes. Back presses and support finish requests both go through one guarded path.
 * That path waits until the window enter transition has ended or the activity has resumed, refuses
 * repeat calls, and lets a shown AnswerFragment collapse its raised card instead of closing. On
 * Lollipop and later the close runs the shared-element return with its element mapping emptied;
 * older versions finish with custom window animations.
 */
package com.nortara.tarotcard.question;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.transition.Transition;
import android.view.View;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.question.fragment.AnswerFragment;
import com.nortara.tarotcard.question.fragment.QuestionFragment;
import com.nortara.tarotcard.today.TransitionEndListener;
import com.nortara.tarotcard.util.AppUtils;

import java.util.List;
import java.util.Map;

public class AnswerActivity extends StatusBarActivity {

    /**
     * Stays false until the enter transition ends or onResume runs; while it is false, every close
     * request is ignored.
     */
    private boolean enterAnimationDone = false;
    /**
     * Set for the length of one close attempt so that a second back press cannot start another
     * finish.
     */
    private boolean finishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.af);

        if (AppUtils.isAtLeastLollipop) {
            Transition enterTransition = getWindow().getEnterTransition();
            if (enterTransition != null) {
                enterTransition.addListener(new TransitionEndListener() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        transition.removeListener(this);
                        enterAnimationDone = true;
                    }
                });
            }
        } else {
            enterAnimationDone = true;
            overridePendingTransition(R.anim.r, R.anim.o);
        }

        // Only index 2 selects AnswerFragment; any other value selects QuestionFragment, including
        // the -1 default when the extra is missing and the 1 that QuestionActivity passes.
        int startFragIndex = getIntent().getIntExtra("intent_key_start_fragment_index", -1);
        Bundle startFragBundle = getIntent().getBundleExtra("intent_key_start_fragment_bundle");
        Fragment startFrag;
        if (startFragIndex == 2) {
            startFrag = new AnswerFragment();
        } else {
            startFrag = new QuestionFragment();
        }
        // The bundle may be null, in which case each fragment skips filling its views.
        startFrag.setArguments(startFragBundle);
        showFragment(startFrag);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().setTransition(8194).replace(R.id.hv, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fallback in case the enter transition never reports its end.
        enterAnimationDone = true;
    }

    @Override
    public void onBackPressed() {
        finishWithTransition();
    }

    @Override
    public void supportFinishAfterTransition() {
        finishWithTransition();
    }

    private void finishWithTransition() {
        if (!enterAnimationDone || finishing) {
            return;
        }
        finishing = true;

        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.hv);
        // The fragment may consume the press by collapsing its card; finishing is reset so that
        // the next press can close the screen.
        if (frag instanceof AnswerFragment && !((AnswerFragment) frag).canFinish()) {
            finishing = false;
            return;
        }
        setResult(RESULT_OK, new Intent());
        // Installed before the return transition below starts, so that its mapping comes out
        // empty.
        clearSharedElements();
        if (AppUtils.isAtLeastLollipop) {
            super.supportFinishAfterTransition();
        } else {
            super.finish();
            overridePendingTransition(R.anim.o, R.anim.s);
        }
    }

    /**
     * Replaces the enter shared-element callback with one that, at the next mapping, drops every
     * name and view so nothing animates back. It then swaps itself for an empty callback so it
     * applies only once.
     */
    private void clearSharedElements() {
        if (AppUtils.isAtLeastLollipop) {
            setEnterSharedElementCallback(new SharedElementCallback() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    setEnterSharedElementCallback(new SharedElementCallback() {
                    });
                    names.clear();
                    sharedElements.clear();
                }
            });
        }
    }
}
