/*
 * Shows one quiz passed in the intent: a cover image, title, description and play count, with a
 * play button that hides the intro and loads the quiz page in a WebView. The target URL is built
 * once in onCreate from the quiz type, and an unknown type or a missing quiz closes the screen.
 * While the intro is shown, pulling down at the top of the scroll view stretches the cover, and
 * releasing animates it back. QuizWebViewClient drives the loading and error overlay, runs a
 * one-minute timeout on its own background thread and detects result pages. onDestroy stops that
 * thread and its pending timeouts.
 */
package com.nortara.tarotcard.discovery;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.discovery.feed.QuizItem;
import com.nortara.tarotcard.discovery.view.FeedSource;
import com.nortara.tarotcard.feedback.ShareHelper;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.view.LoadingLayout;

public class DetailQuizActivity extends StatusBarActivity {

    private static final String TAG = DetailQuizActivity.class.getSimpleName();

    /**
     * Bound to the main looper because the activity is constructed on the UI thread; it is cleared
     * in onDestroy.
     */
    private Handler handler = new Handler();

    private QuizItem quiz;
    private String quizUrl, currentUrl;
    private FeedSource sourceType;
    private String eventPosition;

    private ViewGroup contentContainer;
    private WebView webView;
    private LoadingLayout loadingLayout;
    private QuizWebViewClient quizWebViewClient;

    private AppCompatImageView coverImage;
    private TextView titleView, descriptionView, countView;
    private ScrollView scrollView;

    private int screenWidth;

    /**
     * Y position where the current pull began; it moves with the finger whenever the finger goes
     * above it.
     */
    private float touchStartY = 0;
    private boolean pulling = false;

    /**
     * Set when the first result page is seen, so the completion events inside that branch fire at
     * most once per activity.
     */
    private boolean completeTracked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b5);
        overridePendingTransition(R.anim.m, R.anim.o);

        // A failed cast finishes the activity, but finish does not end onCreate, so the checks
        // below still have to return early.
        try {
            quiz = (QuizItem) getIntent().getSerializableExtra("quiz");
            sourceType = (FeedSource) getIntent().getSerializableExtra("source_type");
            eventPosition = getIntent().getStringExtra("event_position");
        } catch (Exception e) {
            finish();
        }

        if (quiz == null) {
            finish();
            return;
        }

        // Null for any quiz type other than singlequiz or random, which closes the screen.
        quizUrl = buildQuizUrl();
        if (TextUtils.isEmpty(quizUrl)) {
            finish();
            return;
        }

        screenWidth = AppUtils.getScreenWidth(this);

        setSystemUiMode(1);

        initViews();

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.o, R.anim.n);
    }

    @Override
    protected void onDestroy() {
        // Drops pending work and quits the client's background thread so that no timeout fires
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (quizWebViewClient != null) {
            quizWebViewClient.callbackHandler.removeCallbacksAndMessages(null);
            quizWebViewClient.callbackThread.quit();
        }
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        AppCompatImageView logo = (AppCompatImageView) findViewById(R.id.vv);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        contentContainer = (ViewGroup) findViewById(R.id.ey);
        webView = (WebView) findViewById(R.id.q3);
        webView.getSettings().setUserAgentString(AppUtils.getUserAgent());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.addJavascriptInterface(new ShareJsInterface(), "ShareJS");

        // Sets the ohuid cookie, holding AppUtils.getMuid(), on the domain read from config, so
        // pages in this WebView carry it.
        String cookieDomain = com.ihs.commons.config.a_2.a("", new String[]{"Application", "Cookie", "Domain"});
        String ohuidValue = "ohuid=" + AppUtils.getMuid() + "; path=/; expires=365; domain=" + cookieDomain;
        CookieManager.getInstance().setCookie("." + cookieDomain, ohuidValue);

        loadingLayout = (LoadingLayout) findViewById(R.id.lv);
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // Retries whichever page last started, which is not necessarily the first quiz
                // URL.
                webView.loadUrl(currentUrl);
            }
        });

        quizWebViewClient = new QuizWebViewClient();
        webView.setWebViewClient(quizWebViewClient);

        coverImage = (AppCompatImageView) findViewById(R.id.pt);
        ImageLoader.getInstance().displayImage(DimenUtils.resizeImageUrl(quiz.getImageUrl(), 900), coverImage);

        // The cover keeps a 16:9 box at full screen width; a width of 1080 gives 1080*9/16 = 607
        // high after integer division.
        ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenWidth * 9 / 16;
        coverImage.setLayoutParams(lp);

        titleView = (TextView) findViewById(R.id.py);
        titleView.setText(quiz.getTitle());

        descriptionView = (TextView) findViewById(R.id.ps);
        descriptionView.setText(quiz.getDescription());

        countView = (TextView) findViewById(R.id.pw);
        countView.setText(formatCount(quiz.getPlayCount()));

        findViewById(R.id.pv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FeedSource.DISCOVERY_TRENDING.equals(sourceType)) {
                    com.ihs.app.a.a_2.a("quiz_play", "type", "discovery");
                } else {
                    com.ihs.app.a.a_2.a("quiz_play", "type", sourceType.getLabel());
                }
                com.melrovik.fcmbehavior.BehaviorLog.a("quiz_play");

                EventTracker.getInstance().showAd(true, "quiz_play");

                // Hides the intro view before the quiz page starts loading.
                findViewById(R.id.pu).setVisibility(View.GONE);
                webView.loadUrl(quizUrl);
            }
        });

        scrollView = (ScrollView) findViewById(R.id.px);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Once the content has been scrolled, the gesture is left to the
                        // ScrollView.
                        if (scrollView.getScrollY() > 0) {
                            break;
                        }
                        // The first move at the top fixes the reference point for the pull.
                        if (!pulling) {
                            touchStartY = event.getY();
                        }
                        // Pulling down at the top enlarges the cover image
                        int deltaY = (int) ((event.getY() - touchStartY) * 0.6);
                        // Moving above the start point moves the reference with the finger,
                        // restores the base size and lets the ScrollView scroll.
                        if (deltaY < 0) {
                            touchStartY = event.getY();
                            lp.width = screenWidth;
                            lp.height = screenWidth * 9 / 16;
                            coverImage.setLayoutParams(lp);
                            return false;
                        } else {
                            pulling = true;
                        }
                        // Growth is 60% of the drag: dragging 100 px on a 1080-wide screen gives
                        // 1140 x 641, and the event is consumed so the view does not scroll.
                        lp.width = screenWidth + deltaY;
                        lp.height = (screenWidth + deltaY) * 9 / 16;
                        coverImage.setLayoutParams(lp);
                        return true;
                    // Falls through to default; the cover animates back on release whether or not
                    // a pull happened.
                    case MotionEvent.ACTION_UP:
                        pulling = false;
                        restoreCoverSize();
                    default:
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Interpolates linearly over 200 ms from the current layout size to the 16:9 base, reusing one
     * LayoutParams object; halfway from 1140 wide, the width is 1110.
     */
    public void restoreCoverSize() {
        final ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        final float xStart = coverImage.getLayoutParams().width;
        final float yStart = coverImage.getLayoutParams().height;
        final float xEnd = screenWidth;
        final float yEnd = screenWidth * 9 / 16;

        ValueAnimator animator = ObjectAnimator.ofFloat(0f, 1f).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float percentage = (float) valueAnimator.getAnimatedValue();
                lp.width = (int) (xStart - (xStart - xEnd) * percentage);
                lp.height = (int) (yStart - (yStart - yEnd) * percentage);
                coverImage.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    private void hideLoading() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
    }

    private void showError() {
        loadingLayout.showError();
    }

    /**
     * Any URL containing result counts, so a random quiz, whose URL already targets a result page,
     * counts as complete on its first load.
     */
    private boolean isResultUrl(String url) {
        return url.contains("result");
    }

    private String buildQuizUrl() {
        if (TextUtils.equals(quiz.getQuizType(), "singlequiz")) {
            return "https://quiz.example/" + quiz.getQuizId() + "/question";
        } else if (TextUtils.equals(quiz.getQuizType(), "random")) {
            // The device id is appended only when the quiz's needUid is 1.
            if (quiz.getNeedUid() == 1) {
                return "https://quiz.example/" + quiz.getQuizId() + "/result?rod=" + quiz.getRod() + "&ohuid=" + AppUtils.getMuid();
            }
            return "https://quiz.example/" + quiz.getQuizId() + "/result?rod=" + quiz.getRod();
        }

        return null;
    }

    /**
     * Below 1000 the raw count is returned; otherwise it shows thousands with one truncated
     * decimal, so 1234 gives 12 / 10f = 1.2K and 15000 gives 15.0K.
     */
    public String formatCount(int count) {
        if (count < 1000) {
            return "" + count;
        } else {
            return count / 100 / 10f + "K";
        }
    }

    /**
     * Exposed to page JavaScript as ShareJS. WebView calls these methods off the UI thread, and
     * each one passes the page's callback id to ShareHelper.
     */
    private class ShareJsInterface {
        @JavascriptInterface
        public void onShareFacebook(String callbackId) {
            ShareHelper.share(DetailQuizActivity.this, callbackId, ShareHelper.SharePlatform.Facebook, null, null, null, null);
        }

        @JavascriptInterface
        public void onShareOthers(String callbackId) {
            ShareHelper.share(DetailQuizActivity.this, callbackId, ShareHelper.SharePlatform.Others, null, null, null, null);
        }
    }

    public class QuizWebViewClient extends WebViewClient {

        /**
         * pageLoading is read by the timeout on the background thread and rechecked on the main
         * thread; errorOccurred keeps the error overlay up after the page stops.
         */
        private boolean pageLoading = false;
        private boolean errorOccurred = false;
        private HandlerThread callbackThread;
        private Handler callbackHandler;

        /**
         * Each client owns its own thread, which onDestroy must quit.
         */
        public QuizWebViewClient() {
            callbackThread = new HandlerThread("FeaturedWebViewClient");
            callbackThread.start();
            callbackHandler = new Handler(callbackThread.getLooper());
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            com.ihs.commons.f.e.b(TAG, "page started: " + url);

            // Only a result URL that differs from the last started one counts, so reloading the
            // same result page does not report again; later distinct result URLs still reach the
            // page-view and ad calls below.
            if (isResultUrl(url) && !TextUtils.equals(currentUrl, url)) {
                if (!completeTracked) {
                    completeTracked = true;
                    if (FeedSource.DISCOVERY_TRENDING.equals(sourceType)) {
                        com.ihs.app.a.a_2.a("quiz_complete", "type", "discovery");
                    } else {
                        com.ihs.app.a.a_2.a("quiz_complete", "type", sourceType.getLabel());
                    }
                    com.melrovik.fcmbehavior.BehaviorLog.a("quiz_complete");
                }

                com.ihs.app.a.a_2.a("pv_quiz_complete");
                com.melrovik.fcmbehavior.BehaviorLog.a("pv_quiz_complete");

                EventTracker.getInstance().showAd(false, "quiz_result");
            }

            // Recorded before the loading state so that the error retry reloads this URL.
            currentUrl = url;

            pageLoading = true;
            errorOccurred = false;
            showLoading();
            // Show the error state if the page is still loading after a minute
            callbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pageLoading) {
                        Handler h = new Handler(getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!pageLoading) {
                                    return;
                                }
                                errorOccurred = true;
                                showError();
                                view.stopLoading();
                            }
                        });
                    }
                }
            }, 60 * 1000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            com.ihs.commons.f.e.b(TAG, "page finished: " + url);
            // Both this and onPageCommitVisible can end loading, and the pageLoading guard makes
            // whichever comes second do nothing.
            if (pageLoading) {
                finishLoading();
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            com.ihs.commons.f.e.b(TAG, "page visible: " + url);
            if (pageLoading) {
                finishLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            com.ihs.commons.f.e.b(TAG, "page error.");
            // Failures of sub-resources are ignored; only the main document switches to the error
            // state.
            if (!request.isForMainFrame()) {
                return;
            }
            errorOccurred = true;
            showError();
        }

        /**
         * Cancels every pending timeout; if an error was shown, the overlay stays up so the user
         * can tap to retry.
         */
        private void finishLoading() {
            pageLoading = false;
            callbackHandler.removeCallbacksAndMessages(null);
            if (!errorOccurred) {
                hideLoading();
            }
        }
    }

}
