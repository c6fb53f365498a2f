/*
 * Holds the feedback screen's look and texts. The setters fill it, and it travels to
 * FeedbackActivity as a Serializable intent extra. Its fields are package-private, so the activity
 * and the launcher read them directly. Unset ints stay 0, which the activity treats as keeping its
 * default look.
 */
package com.melrovik.sctools.feedback;

import java.io.Serializable;

/**
 * Look and texts of the feedback screen. Colours are colour resource ids, appearances style ids;
 * 0 keeps the screen's default.
 */
public class FeedbackConfig implements Serializable {
    final String position;
    /**
     * These are animation resource ids. The open pair is used by FeedbackLauncher and the close
     * pair by FeedbackActivity.finish; passing 0 to overridePendingTransition means no animation.
     */
    int openEnterAnim, openExitAnim, closeEnterAnim, closeExitAnim;
    String title, inputHint, emailHint, submitText;
    int backIcon;
    /**
     * These are colour resource ids resolved with ContextCompat.getColor, and 0 skips each one.
     */
    int titleColor, backgroundColor, toolbarColor, statusBarColor, inputBackgroundColor, textColor, buttonTextColor, buttonColor;
    /**
     * These are style resource ids applied with setTextAppearance. Any matching colour above is
     * set after the style, so that colour wins.
     */
    int titleTextAppearance, inputTextAppearance, buttonTextAppearance;
    /**
     * This flag takes effect only on API 23 and up.
     */
    boolean lightStatusBar;
    /**
     * A drawable resource id. When it is non-zero, it replaces buttonColor as the submit button's
     * background.
     */
    int buttonBackground;

    public FeedbackConfig(String position) {
        this.position = position;
    }

    /**
     * Both values go to overridePendingTransition when the screen opens, so (0, 0) opens it with
     * no animation.
     */
    public void setOpenAnimation(int enterAnim, int exitAnim) {
        openEnterAnim = enterAnim;
        openExitAnim = exitAnim;
    }

    public void setCloseAnimation(int enterAnim, int exitAnim) {
        closeEnterAnim = enterAnim;
        closeExitAnim = exitAnim;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInputHint(String inputHint) {
        this.inputHint = inputHint;
    }

    public void setEmailHint(String emailHint) {
        this.emailHint = emailHint;
    }

    public void setSubmitText(String submitText) {
        this.submitText = submitText;
    }

    public void setBackIcon(int backIcon) {
        this.backIcon = backIcon;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public void setInputBackgroundColor(int inputBackgroundColor) {
        this.inputBackgroundColor = inputBackgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setTitleTextAppearance(int titleTextAppearance) {
        this.titleTextAppearance = titleTextAppearance;
    }

    public void setInputTextAppearance(int inputTextAppearance) {
        this.inputTextAppearance = inputTextAppearance;
    }

    public void setButtonTextAppearance(int buttonTextAppearance) {
        this.buttonTextAppearance = buttonTextAppearance;
    }

    public void setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
    }

    public void setButtonBackground(int buttonBackground) {
        this.buttonBackground = buttonBackground;
    }
}
