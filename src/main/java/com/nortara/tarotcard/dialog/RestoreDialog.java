/*
 * A dialog that starts a restore through AdManager.show and replaces its content with a progress
 * bar while it waits. The progress bar's visibility is the only loading flag. isLoading reads it,
 * the restore button ignores taps while it is shown, and the close button works only when nothing
 * is loading and a listener is set. AdManager callbacks end the wait: onDisplayed dismisses,
 * onLoaded(true) brings the content back, and onFinished clears loading and reports success
 * through onRestored.
 */
package com.nortara.tarotcard.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.ads.AdManager;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ToastUtils;

public class RestoreDialog extends Dialog implements View.OnClickListener {
    /**
     * When null, the close button does nothing and a successful restore is not reported.
     */
    private RestoreListener listener;

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private View contentView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dz);
        iconView = (ImageView) findViewById(R.id.ke);
        titleView = (TextView) findViewById(R.id.ve);
        messageView = (TextView) findViewById(R.id.wm);

        contentView = findViewById(R.id.xu);
        progressBar = (ProgressBar) findViewById(R.id.lw);

        findViewById(R.id.xt).setOnClickListener(this);
        findViewById(R.id.ws).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ws:
                // onClosed runs before dismiss, and only when nothing is loading.
                if (!isLoading() && listener != null) {
                    listener.onClosed();
                    dismiss();
                }
                break;
            case R.id.xt:
                if (progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                startRestore();
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        // Resetting first leaves the dialog cancelable, with its content visible, if it is shown
        // again.
        setLoadingState(false);
        super.dismiss();
    }

    protected RestoreDialog() {
        super(null);
    }

    private void setLoadingState(boolean loading) {
        // The views are null until onCreate, so calls made earlier change nothing.
        if (contentView == null || progressBar == null) {
            return;
        }
        if (loading) {
            contentView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // While loading, back presses and outside touches cannot close the dialog.
            setCancelable(false);
        } else {
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            setCancelable(true);
        }
    }

    private void startRestore() {
        // Offline, only a toast is shown; the loading state and the listener are left alone.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext().getString(R.string.gc));
            return;
        }
        setLoadingState(true);
        AdManager.getInstance().show(getContext(), new AdManager.AdListener2() {
            @Override
            public void onDisplayed() {
                // dismiss also clears the loading state through the override.
                dismiss();
            }

            @Override
            public void onFinished(boolean success) {
                // Loading ends on every finish, but onRestored runs only when success is true and
                // a listener is set.
                setLoadingState(false);
                if (success && listener != null) {
                    listener.onRestored();
                }
            }

            @Override
            public void onLoaded(boolean isChecked) {
                // A false check result keeps the spinner up, waiting for onFinished or onDisplayed.
                if (isChecked) {
                    setLoadingState(false);
                }
            }

            @Override
            public void onClicked() {

            }
        });
    }

    public boolean isLoading() {
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    public interface RestoreListener {
        void onRestored();

        void onClosed();
    }
}
