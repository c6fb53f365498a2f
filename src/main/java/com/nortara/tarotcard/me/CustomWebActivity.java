/*
 * Shows one of two fixed web pages in a WebView, choosing the page and title by the web_type
 * extra: value 2 selects one, and any other value or a missing extra selects the other.
 * PageWebViewClient drives the loading overlay. A page start shows loading and arms a 30-second
 * timeout on its own HandlerThread. A finish cancels the timeout and hides the overlay unless an
 * error was flagged, while main-frame errors and timeouts show the error view. Tapping the error
 * view reloads the same URL, and onDestroy quits the timeout thread.
 */
package com.nortara.tarotcard.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.ihs.commons.f.e;

public class CustomWebActivity extends StatusBarActivity {

    private static final String TAG = "CustomWebActivity";
    private WebView webView;
    private PageWebViewClient webViewClient;
    private LoadingLayout loadingLayout;
    private int webType;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);
        overridePendingTransition(R.anim.m, R.anim.o);
        setSystemUiMode(1);
        TextView titleText = (TextView) findViewById(R.id.fc);

        webType = getIntent().getIntExtra("web_type", 1);
        if (webType == 2) {
            url = "http://terms.example/wap/term-ios.html";
            titleText.setText(R.string.js);
        } else {
            url = "http://privacy.example/wap/new-privacy-android.html";
            titleText.setText(R.string.gx);
        }

        initWebView();
    }

    @Override
    protected void onDestroy() {
        if (webViewClient != null) {
            // Quitting the HandlerThread discards any pending timeout, so it cannot touch views
            // after the activity is destroyed.
            webViewClient.timeoutThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.o, R.anim.n);
    }

    private void initWebView() {
        AppCompatImageView backImg = (AppCompatImageView) findViewById(R.id.vv);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.pb);
        webView.loadUrl(url);
        webViewClient = new PageWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setUserAgentString(AppUtils.getUserAgent());

        loadingLayout = (LoadingLayout) findViewById(R.id.pa);
        // Reloading goes through onPageStarted again, which shows the loading view and re-arms the
        // timeout.
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                webView.loadUrl(url);
            }
        });
    }

    private void hideLoading() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
    }

    private void showLoadError() {
        loadingLayout.showError();
    }

    public class PageWebViewClient extends WebViewClient {

        /**
         * pageLoading is read on the timeout thread and read again on the main thread before the
         * error view is shown.
         */
        private boolean pageLoading = false;
        private boolean hasError = false;
        private HandlerThread timeoutThread;
        private Handler timeoutHandler;

        public PageWebViewClient() {
            timeoutThread = new HandlerThread("PrivacyPolicyWebViewClient");
            timeoutThread.start();
            timeoutHandler = new Handler(timeoutThread.getLooper());
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            e.b(TAG, "page started: " + url);
            pageLoading = true;
            // Cleared so that an earlier failure does not keep the overlay showing the error for a
            // new load.
            hasError = false;
            showLoading();

            // Treat the page as failed if it is still loading after 30 seconds
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A cheap check off the main thread that skips posting when the load has
                    // already finished.
                    if (pageLoading) {
                        Handler handler = new Handler(getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checked on the main thread because the page may have finished
                                // while the runnable was queued.
                                if (!pageLoading) {
                                    return;
                                }
                                // Set before stopLoading so that a later onPageFinished keeps the
                                // error view instead of hiding the overlay.
                                hasError = true;
                                showLoadError();
                                view.stopLoading();
                            }
                        });
                    }
                }
            }, 30000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            e.b(TAG, "page finished: " + url);
            pageLoading = false;
            // Cancels every pending timeout, including ones armed by earlier page starts.
            timeoutHandler.removeCallbacksAndMessages(null);
            if (!hasError) {
                hideLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            e.b(TAG, "page error.");
            // This overload also reports failed subresources; only a main frame failure shows the
            // error view.
            if (!request.isForMainFrame()) {
                return;
            }
            // onPageFinished sees this flag and leaves the error view visible.
            hasError = true;
            showLoadError();
        }
    }

}
