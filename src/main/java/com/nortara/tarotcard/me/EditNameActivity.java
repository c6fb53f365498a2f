/*
 * Lets the user edit a name pre-filled from the user_name extra and returns it under the same key
 * with RESULT_OK, triggered by the confirm button or the keyboard Done action. The back button
 * finishes without setting a result. The keyboard is shown on each resume and hidden when a touch
 * starts outside the field.
 */
package com.nortara.tarotcard.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.util.ViewUtils;

public class EditNameActivity extends StatusBarActivity {

    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at);
        overridePendingTransition(R.anim.m, R.anim.o);
        setSystemUiMode(1);

        findViewById(R.id.vv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.w2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });

        final String userName = getIntent().getStringExtra("user_name");
        nameEdit = (EditText) ViewUtils.findViewOfActivity(this, R.id.o3);
        // Makes the keyboard show a Done action, which the listener below turns into a save.
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A missing or empty extra leaves the field empty.
        if (!TextUtils.isEmpty(userName)) {
            nameEdit.setText(userName);
        }
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setKeyboardVisible(false);
                    saveName();
                }
                // Returning false lets default handling continue, although saveName has already
                // finished the screen.
                return false;
            }
        });
    }

    private void saveName() {
        Intent resultIntent = new Intent();
        // The text is returned as typed, with no trimming or empty check.
        resultIntent.putExtra("user_name", nameEdit.getText().toString());
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.o, R.anim.n);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setKeyboardVisible(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a touch that starts outside the field hides the keyboard. The event is still
        // dispatched, so the tap reaches its target.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !ViewUtils.isPointInView(nameEdit, event.getRawX(), event.getRawY())) {
            setKeyboardVisible(false);
        }
        return super.dispatchTouchEvent(event);
    }

    private void setKeyboardVisible(boolean isVisible) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (isVisible) {
            // The field is made focusable first so that requestFocus can succeed before the
            // keyboard is forced open.
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
        } else {
            // Focus is cleared before hiding, which uses the field's window token.
            nameEdit.clearFocus();
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }

    }

}
