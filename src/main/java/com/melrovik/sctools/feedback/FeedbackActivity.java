/*
 * Builds the feedback form in code from the FeedbackConfig, URL and base Params that
 * FeedbackLauncher put in the intent. Every style value of 0 is skipped, so the widget keeps its
 * default look. Submit trims the text, merges it and the e-mail into a copy of the base params,
 * sends them and closes with RESULT_OK without waiting for the request. finish applies the
 * config's close animation on every exit, including the back button and system back.
 */
package com.melrovik.sctools.feedback;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovik.sctools.request.FeedbackRequest;

/**
 * Feedback screen: a bar with back button and title, a text box, an e-mail box and a submit
 * button, styled by FeedbackConfig. Submitting posts the text and ends with RESULT_OK.
 */
public class FeedbackActivity extends Activity {
    static final String EXTRA_CONFIG = "feedback_config";
    static final String EXTRA_URL = "feedback_url";
    static final String EXTRA_PARAMS = "feedback_params";

    private FeedbackConfig config;
    private EditText input;
    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the intent must carry a FeedbackConfig, because its fields are read below
        // and in finish without a null check.
        config = (FeedbackConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        // Converts 16 dp to pixels. This one value is used for the back icon's padding and for
        // every box margin.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setColor(root, config.backgroundColor);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        setColor(bar, config.toolbarColor);
        ImageView back = new ImageView(this);
        if (config.backIcon != 0) {
            back.setImageResource(config.backIcon);
        }
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText(config.title);
        style(title, config.titleTextAppearance, config.titleColor);
        bar.addView(title);
        root.addView(bar);

        input = new EditText(this);
        input.setHint(config.inputHint);
        input.setGravity(Gravity.TOP);
        input.setMinLines(5);
        style(input, config.inputTextAppearance, config.textColor);
        setColor(input, config.inputBackgroundColor);
        root.addView(input, box(pad));

        email = new EditText(this);
        email.setHint(config.emailHint);
        email.setSingleLine(true);
        style(email, config.inputTextAppearance, config.textColor);
        setColor(email, config.inputBackgroundColor);
        root.addView(email, box(pad));

        Button submit = new Button(this);
        submit.setText(config.submitText);
        style(submit, config.buttonTextAppearance, config.buttonTextColor);
        // A background drawable takes priority over buttonColor, which applies only when no
        // drawable is set.
        if (config.buttonBackground != 0) {
            submit.setBackgroundResource(config.buttonBackground);
        } else {
            setColor(submit, config.buttonColor);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit, box(pad));
        setContentView(root);

        // statusBarColor is a colour resource id, so it is resolved to a colour here.
        if (config.statusBarColor != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, config.statusBarColor));
        }
        // The light status bar flag exists only from API 23, so older devices skip it. Setting it
        // replaces every other system UI flag on the decor view.
        if (config.lightStatusBar && Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * An empty text sends nothing and keeps the screen open.
     */
    private void submit() {
        // The text is trimmed, so text made only of whitespace counts as empty.
        String content = input.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The request builds on a copy of the launcher's params, and content and email overwrite
        // any keys of the same name. An empty e-mail box still sends "email" as an empty string.
        FeedbackRequest.Params params = (FeedbackRequest.Params) getIntent().getSerializableExtra(EXTRA_PARAMS);
        FeedbackRequest.send(getIntent().getStringExtra(EXTRA_URL), new FeedbackRequest.Params.Builder(params)
                .setContent(content)
                .put("email", email.getText().toString().trim())
                .build());
        // RESULT_OK means the request was started, not that the server answered.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // This call comes after super.finish, so the close animation replaces the default exit
        // transition.
        overridePendingTransition(config.closeEnterAnim, config.closeExitAnim);
    }

    private LinearLayout.LayoutParams box(int margin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // There is no bottom margin, so each box is spaced only by its own top margin.
        lp.setMargins(margin, margin, margin, 0);
        return lp;
    }

    private void setColor(View view, int colorRes) {
        if (colorRes != 0) {
            view.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
    }

    private void style(TextView view, int appearance, int colorRes) {
        if (appearance != 0) {
            // The colour set next overrides any colour the appearance defines.
            view.setTextAppearance(this, appearance);
        }
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(this, colorRes));
        }
    }
}
