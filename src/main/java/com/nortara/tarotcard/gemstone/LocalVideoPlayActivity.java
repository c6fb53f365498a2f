/*
 * Plays one locally stored video ad full screen and reports the outcome to AdManager. A completed
 * video, or a return from the ad link, reports notifyFinished(true); a playback error or a
 * confirmed back press reports notifyFinished(false). Show and click counters on the chosen
 * LocalVideo are raised here and saved in onDestroy. When no video is available, AdManager gets
 * notifyLoaded(true) and an ExitDialog is shown instead.
 */
package com.nortara.tarotcard.gemstone;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.AdManager;
import com.nortara.tarotcard.dialog.ExitDialog;
import com.nortara.tarotcard.gemstone.view.FixedVideoView;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ToastUtils;

public class LocalVideoPlayActivity extends StatusBarActivity {
    private FixedVideoView videoView;

    private boolean adClicked;
    /**
     * Set by the first back press and cleared 2000 ms later; only a press while it is set leaves
     * the screen.
     */
    private boolean backPressPending = false;
    private LocalVideo adItem;
    /**
     * Runs the back-press reset; its pending callbacks are removed in onDestroy.
     */
    private Handler handler = new Handler();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ay);

        adItem = LocalVideoManager.getInstance().chooseVideo();
        videoView = findViewById(R.id.wv);

        if (adItem != null) {
            videoView.setVideoPath(adItem.filePath);
            videoView.setVideoSize(AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mediaPlayer) {
                    finishPlayback();
                }
            });
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Opens the item's link and raises its click count. adClicked makes the next
                    // onResume end playback as finished.
                    Uri uri = Uri.parse(adItem.linkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ActivityLauncher.launch(LocalVideoPlayActivity.this, intent);
                    adClicked = true;
                    adItem.clickNum++;
                    com.ihs.app.a.a_2.a("ad_local_video_click");
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The broken video is removed from the store and from disk before the local
                    // list is synced. Returning true marks the error as handled, so MediaPlayer
                    // does not also call the completion listener, which would report success.
                    LocalVideoStore.getInstance().removeVideo(adItem.url);
                    LocalVideoManager.deleteVideoFile(adItem);
                    LocalVideoManager.syncLocalVideos();
                    AdManager.getInstance().notifyFinished(false);
                    finish();
                    return true;
                }
            });
            adItem.showNum++;
            com.ihs.app.a.a_2.a("ad_local_video_show");
        } else {
            AdManager.getInstance().notifyLoaded(true);
            videoView.setVisibility(View.GONE);
            new ExitDialog(this).show();
            LocalVideoManager.syncLocalVideos();
            com.ihs.app.a.a_2.a("ad_video_dialog_show");
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // Returning from the ad link counts as a finished view; the flag is cleared first so this
        // runs once.
        if (adClicked) {
            adClicked = false;
            finishPlayback();
            return;
        }

        // Restarts playback that onPause stopped.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override protected void onPause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override protected void onDestroy() {
        // Drops a pending back-press reset so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.release();
        }
        if (adItem != null) {
            LocalVideoManager.saveVideo(adItem);
        }
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        // Example: a second press 1500 ms after the first exits the screen; at 2500 ms the flag
        // has been reset, so the toast shows again instead.
        if (!backPressPending) {
            backPressPending = true;
            ToastUtils.showToast(getString(R.string.ju));
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    backPressPending = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
            AdManager.getInstance().notifyFinished(false);
            com.ihs.app.a.a_2.a("ad_local_video_quit");
        }
    }

    private void finishPlayback() {
        AdManager.getInstance().notifyFinished(true);
        finish();
    }
}
