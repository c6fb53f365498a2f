/*
 * Collects a question typed by the user, fetches an answer for it and hands off to AnswerActivity.
 * On create it asks GemstoneManager for access and closes if refused, and the submit button is
 * enabled only while the input has text. Submitting goes through openGemstoneFromAd and then
 * AnswerQueryConnection. A non-null result starts AnswerActivity with the input as a shared
 * element, and this activity finishes half a second later. A global layout listener scrolls the
 * content up while the soft keyboard is open so the input stays above it, and the inputEnabled
 * flag decides whether onResume gives the input focus.
 */
package com.nortara.tarotcard.question;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.SharedElementCallback;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.api.AnswerQueryConnection;
import com.nortara.tarotcard.dialog.RestoreDialog;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.iap.SubscriptionManager;
import com.nortara.tarotcard.question.model.AnswerData;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.view.LoadingLayout;

import java.util.List;
import java.util.Map;

public class QuestionActivity extends StatusBarActivity implements View.OnClickListener {

    private EditText questionInput;
    private View submitButton;
    private LoadingLayout loadingLayout;

    private RestoreDialog loadingDialog;
    private Bundle pendingSharedBundle;

    /**
     * Read in onResume: true focuses the input and shows the keyboard, false keeps it hidden. It
     * becomes false once an answer request starts.
     */
    private boolean inputEnabled = true;
    /**
     * Bottom of the input after its first layout, captured in a posted runnable; the keyboard
     * scroll offset is measured from it.
     */
    private int inputBottom;
    private View scrollContainer;

    /**
     * Exit shared-element callback registered in openAnswer; when the shared-element transition
     * ends it calls SubscriptionManager.tryShowPrediction with this activity.
     */
    private SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            // When a bundle is pending, clearing both collections leaves no shared element to
            // animate, and the bundle is consumed.
            if (pendingSharedBundle != null) {
                names.clear();
                sharedElements.clear();
                pendingSharedBundle = null;
            }
        }

        @Override
        public void onSharedElementEnd(List<String> names, List<View> sharedElements, List<View> sharedElementSnapshots) {
            SubscriptionManager.tryShowPrediction(QuestionActivity.this);
        }
    };

    /**
     * Runs on every layout pass of the scroll container and treats the keyboard as open when the
     * visible frame is under 80% of the container height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            scrollContainer.getWindowVisibleDisplayFrame(rect);
            int screenHeight = rect.bottom - rect.top;

            int heightDiff = (scrollContainer.getHeight() - screenHeight);
            // For example, a 2000 px container with a 1200 px visible frame gives 0.6, so the
            // keyboard counts as shown and heightDiff is 800.
            boolean isKeyboardShown = ((double) screenHeight / scrollContainer.getHeight()) < 0.8;

            if (isKeyboardShown) {
                // Continuing the example with the container bottom at 2000, inputBottom at 1500
                // and a frame top of 60: 800 - 500 + 60 = 360.
                int keyboardBgHeight = heightDiff
                        - (scrollContainer.getBottom() - inputBottom)
                        + rect.top;
                // Each wrapped line beyond the first pushes the scroll further, so three lines of
                // 50 px add 100 and the container scrolls to 460.
                keyboardBgHeight += (questionInput.getLineCount() - 1) * questionInput.getLineHeight();
                // A negative offset means the input already sits above the keyboard, so no scroll
                // is applied.
                if (keyboardBgHeight <= 0) {
                    keyboardBgHeight = 0;
                }
                scrollContainer.scrollTo(0, keyboardBgHeight);
            } else {
                scrollContainer.scrollTo(0, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b3);
        overridePendingTransition(R.anim.r, R.anim.o);
        initViews();

        // Runs after the views exist, because a refused check calls finish, which uses the input
        // and the scroll container.
        checkGemstoneAccess();
    }

    private void initViews() {
        findViewById(R.id.vv).setOnClickListener(this);
        findViewById(R.id.ey).setOnClickListener(this);
        submitButton = findViewById(R.id.x7);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        questionInput = (EditText) findViewById(R.id.ga);
        // Unlimited lines with horizontal scrolling off make a long question wrap onto new lines,
        // which the keyboard listener then counts.
        questionInput.setMaxLines(Integer.MAX_VALUE);
        questionInput.setHorizontallyScrolling(false);
        questionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only when submit is enabled, that is when the input is non-empty; returning
                // false lets the editor's default handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (submitButton.isEnabled()) {
                        setInputFocus(false);
                        payForAnswer();
                    }
                }
                return false;
            }
        });
        questionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character, whitespace included, enables submit; clearing the text disables
                // it again.
                if (s.length() != 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loadingLayout = (LoadingLayout) findViewById(R.id.m0);
        scrollContainer = findViewById(R.id.kp);
        scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        LinearLayout costLayout = (LinearLayout) findViewById(R.id.ic);
        TextView costText = (TextView) findViewById(R.id.id);
        costLayout.setVisibility(View.VISIBLE);
        // The same key 7 is later passed to openGemstoneFromAd and tryUnlock, so the cost shown
        // here belongs to the gemstone that is opened and unlocked.
        costText.setText(String.valueOf(GemstoneManager.getAmount(7)));
        // Posted so that getBottom is read after the input's first layout rather than before it.
        questionInput.post(new Runnable() {
            @Override
            public void run() {
                inputBottom = questionInput.getBottom();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if it is still showing and drops the reference.
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vv:
                finish();
                break;
            case R.id.x7:
                payForAnswer();
                break;
            case R.id.ey:
                setInputFocus(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setInputFocus(inputEnabled);
    }

    private void payForAnswer() {
        com.melrovik.fcmbehavior.BehaviorLog.a("yesorno_continue");
        com.ihs.app.a.a_2.a("yesorno_click", "type", "continue");

        com.ihs.app.a.a_2.a("gems_yesorno_cost_click");
        // Fades out the cost row while the ad and the request run.
        findViewById(R.id.ic).animate().alpha(0).setDuration(300).start();
        GemstoneManager.openGemstoneFromAd(QuestionActivity.this, 7, new GemstoneManager.RewardCallback() {
            @Override
            public void onResult(boolean success) {
                // From here on, onResume no longer brings the keyboard back.
                inputEnabled = false;
                requestAnswer();
            }
        });
    }

    private void requestAnswer() {
        // Disabling submit keeps a second request from starting while this one is in flight.
        loadingLayout.showLoading();
        submitButton.setEnabled(false);
        new AnswerQueryConnection(questionInput.getText().toString(), new AnswerQueryConnection.AnswerCallback() {
            @Override
            public void onAnswerResult(String question, AnswerData answerData) {
                loadingLayout.hideLoading();
                // Only a non-null result unlocks the gemstone and opens the answer; a null result
                // re-enables submit so the user can retry after the error toast.
                if (answerData != null) {
                    com.ihs.app.a.a_2.a("gems_yesorno_cost_final");
                    GemstoneManager.tryUnlock(7);
                    openAnswer(question, answerData);
                } else {
                    submitButton.setEnabled(true);
                    ToastUtils.showToast(R.string.gb);
                }
            }
        }).execute();
    }

    /**
     * Index 1 is not AnswerActivity's AnswerFragment index of 2, so the answer opens in
     * QuestionFragment. The bundle carries the question text and the parcelable answer.
     */
    private void openAnswer(String question, AnswerData answerData) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_question", question);
        bundle.putParcelable("bundle_key_answer", answerData);

        Intent intent = new Intent(this, AnswerActivity.class);
        intent.putExtra("intent_key_start_fragment_index", 1);
        intent.putExtra("intent_key_start_fragment_bundle", bundle);

        if (AppUtils.isAtLeastLollipop) {
            try {
                // The name matches the one QuestionFragment gives its question text, so the typed
                // input moves into that view during the transition.
                ViewUtils.setTransitionName(questionInput, "SHARE_QUESTION");
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, questionInput, ViewUtils.getTransitionName(questionInput)).toBundle());
                setExitSharedElementCallback(sharedElementCallback);
            } catch (Exception e) {
                ActivityLauncher.launch(this, intent, 16);
            }
        } else {
            ActivityLauncher.launch(this, intent, 16);
        }

        // Finishing is delayed by 500 ms so the outgoing transition can start from this activity's
        // views before they close.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * A refused access closes the screen at once; a granted one lets the input be focused on
     * resume.
     */
    private void checkGemstoneAccess() {
        GemstoneManager.openYesNoGemstone(this, new GemstoneManager.RewardCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    inputEnabled = true;
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // The keyboard is hidden before the window goes away, and the layout listener is removed
        // so no further scrolls run on the finishing activity.
        setInputFocus(false);
        super.finish();
        scrollContainer.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        overridePendingTransition(R.anim.o, R.anim.s);
    }

    /**
     * True makes the input focusable, focuses it and forces the keyboard open; false clears focus
     * and hides the keyboard through the input's window token.
     */
    private void setInputFocus(boolean focus) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus){
            questionInput.setFocusable(true);
            questionInput.setFocusableInTouchMode(true);
            questionInput.requestFocus();
            imm.showSoftInput(questionInput, InputMethodManager.SHOW_FORCED);
        }else {
            questionInput.clearFocus();
            imm.hideSoftInputFromWindow(questionInput.getWindowToken(), 0);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
