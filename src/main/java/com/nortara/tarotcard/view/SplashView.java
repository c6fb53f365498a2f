/*
 * Plays a bundled video over its children and reports when the video ends. The constructor
 * inflates the layout and loads the video source on a worker thread. Playback starts once the
 * video view reports it is prepared. On completion the view calls the registered
 * OnSplashFinishListener and then stops the video.
 */
package com.nortara.tarotcard.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nortara.tarotcard.R;

public class SplashView extends FrameLayout {

    /**
     * Video player from the inflated layout; every playback call in this class goes through it.
     */
    private TextureVideoView videoView;


    /**
     * Read only when the video completes, so it can be set at any point before then; null means no
     * one is notified.
     */
    private OnSplashFinishListener onSplashFinishListener;

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.e1, this);

        // Swallows clicks so they don't reach the views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        videoView = (TextureVideoView) findViewById(R.id.ww);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The source is a resource URI in this app's package with a fixed numeric resource
                // id, set on a new background thread.
                videoView.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/2131623939"));
            }
        }).start();

        // Playback starts only after the prepared callback, and on completion the listener is
        // notified before stop is called.
        videoView.setListener(new TextureVideoView.VideoStateListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }

            @Override
            public void onCompletion() {
                if (onSplashFinishListener != null) {
                    onSplashFinishListener.onFinish();
                }
                videoView.stop();
            }
        });
    }

    public OnSplashFinishListener getOnSplashFinishListener() {
        return onSplashFinishListener;
    }

    public void setOnSplashFinishListener(OnSplashFinishListener onSplashFinishListener) {
        this.onSplashFinishListener = onSplashFinishListener;
    }

    /**
     * Callback fired when the splash video completes.
     */
    public interface OnSplashFinishListener {

        void onFinish();

    }
}
