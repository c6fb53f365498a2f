/*
 * Shows the detail of a lucky-color result passed in by ColorActivity, whose intent carries an
 * ARGB color and a serialized DailyColorResult. onCreate reads both and closes if the result is
 * absent. Otherwise it fills in the title, image, description and share banner, then makes the ad
 * call tagged color_result1.
 */
package com.nortara.tarotcard.luckycolor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.luckycolor.model.DailyColorResult;
import com.nortara.tarotcard.view.ShareBannerView;

public class ColorDetailActivity extends StatusBarActivity {

    private int colorValue;
    private DailyColorResult dailyResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an);
        getWindow().setBackgroundDrawable(null);
        overridePendingTransition(R.anim.r, R.anim.o);
        setSystemUiMode(1);
        // Falls back to black when the caller supplied no color.
        colorValue = getIntent().getIntExtra("color", Color.BLACK);
        dailyResult = (DailyColorResult) getIntent().getSerializableExtra("color_detail");

        // Closes before any view setup, since initViews() reads dailyResult on every line.
        if (dailyResult == null) {
            finish();
            return;
        }

        initViews();

        // Reached only when a result was present, because the null case returned above.
        EventTracker.getInstance().showAd(false, "color_result1");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.o, R.anim.s);
    }

    private void initViews() {
        findViewById(R.id.dt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView iconText = (TextView) findViewById(R.id.fw);
        AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.fu);
        TextView longText = (TextView) findViewById(R.id.fs);
        ShareBannerView shareBannerView = (ShareBannerView) findViewById(R.id.s9);

        // icon text
        String ns = dailyResult.getName().toUpperCase();
        // The uppercase name is formatted into a string resource and then located again, so that
        // only the name part gets tinted.
        String text = getString(R.string.b_, ns);

        // start and end bound the name inside the formatted text. For example, "red" becomes
        // "RED", so end is start + 3.
        int start = text.indexOf(ns);
        int end = start + ns.length();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(colorValue), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        iconText.setText(spannableString);

        // icon image
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(ContextCompat.getDrawable(this, R.drawable.lt))
                .showImageOnFail(ContextCompat.getDrawable(this, R.drawable.lt))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(dailyResult.getImageUrl(), imageView, options);

        // long text
        longText.setText(dailyResult.getDescription());

        // 分享
        shareBannerView.setShareUrl(dailyResult.getShareUrl());
    }
}
