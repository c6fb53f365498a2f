/*
 * Runs the lucky-color reveal screen: it picks a random group from the color catalog and a random
 * color within it, shows up to four of the group's colors in ColorLayout, and at the same time
 * asks LuckyColorConnection for the day's result for that color. When ColorLayout reports its
 * reveal, the name and button fade in and the button is enabled. A tap opens ColorDetailActivity
 * if the result has arrived, or retries the request with a loading overlay. A successful result is
 * saved through DailyColorStore and then kept in dailyResult.
 */
package com.nortara.tarotcard.luckycolor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.api.LuckyColorConnection;
import com.nortara.tarotcard.luckycolor.model.ColorCatalog;
import com.nortara.tarotcard.luckycolor.model.ColorGroup;
import com.nortara.tarotcard.luckycolor.model.ColorItem;
import com.nortara.tarotcard.luckycolor.model.DailyColorResult;
import com.nortara.tarotcard.luckycolor.data.DailyColorStore;
import com.nortara.tarotcard.luckycolor.view.ColorLayout;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ColorActivity extends StatusBarActivity {

    private List<ColorItem> colorItems;                 // ColorLayout 的数据源（最多 4 个）
    private ColorItem selectedColor;                    // 匹配的颜色
    private ColorGroup colorGroup;                      // 当前颜色组

    private ColorLayout colorLayout;
    private TextView nameView;                          // 颜色名称文字
    private TextView actionButton;                      // 按钮文字
    private TextView hintView;                          // 提示语文字

    private DailyColorResult dailyResult;               // 返回的颜色对象
    private LoadingLayout loadingLayout;                // 网络请求界面

    private boolean showLoadingOnResult;                // 请求返回时是否显示 loading 动画
    /**
     * Set in onDestroy so that a response arriving after the screen is gone touches no views.
     */
    private boolean cancelled = false;
    /**
     * True while a LuckyColorConnection request is in flight, so repeated calls don't start a
     * second request.
     */
    private boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am);
        getWindow().setBackgroundDrawable(null);
        overridePendingTransition(R.anim.r, R.anim.o);
        setSystemUiMode(1);
        // Must run before initViews, which reads colorItems, selectedColor and colorGroup.
        pickColors();

        initViews();
        // This is a silent prefetch with no loading overlay. If it fails, nothing is shown until
        // the user taps the button.
        requestDailyColor(false);
        // Starts the ColorLayout animation 300 ms after creation; its start-show callback later
        // drives playRevealAnimation.
        colorLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                colorLayout.startAnimation();
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.o, R.anim.s);
    }

    private void pickColors() {
        Random random = new Random();
        ColorCatalog colorCatalog = new ColorCatalog();
        // A new ColorCatalog is built here, so the color asset is parsed each time this screen is
        // created.
        colorGroup = colorCatalog.getGroups().get(random.nextInt(colorCatalog.getGroups().size()));

        colorItems = new ArrayList<>();
        int selectIndex = random.nextInt(colorGroup.getItems().size());
        // Walks back from selectIndex, collecting up to four items and inserting each at the front
        // so group order is kept. For example, selectIndex 5 gives items 2,3,4,5 and selectIndex 1
        // gives items 0,1, so the selected color is always last in colorItems.
        for (int i = selectIndex; i >= 0 && selectIndex - i < 4; i--) {
            colorItems.add(0, colorGroup.getItems().get(i));
        }
        selectedColor = colorGroup.getItems().get(selectIndex);
    }

    private void initViews() {
        findViewById(R.id.dt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingLayout = (LoadingLayout) findViewById(R.id.m0);
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                requestDailyColor(true);
            }
        });
        colorLayout = (ColorLayout) findViewById(R.id.ec);
        colorLayout.setColorItemList(colorItems);
        colorLayout.setOnColorStartShowListener(new ColorLayout.OnColorStartShowListener() {
            @Override
            public void onColorStart() {
                playRevealAnimation();
            }
        });
        hintView = (TextView) findViewById(R.id.eb);
        nameView = (TextView) findViewById(R.id.ed);
        nameView.setText(selectedColor.getName());
        // Turns the group's last item's RGBD string into an opaque ARGB int by replacing '#' with
        // an FF alpha prefix, so "#336699" becomes "FF336699", which is 0xFF336699. Parsing as a
        // long and then casting avoids the NumberFormatException that Integer.parseInt throws for
        // values above 0x7FFFFFFF.
        int nameColor = (int) Long.parseLong(colorGroup.getItems().get(colorGroup.getItems().size() - 1).getRgbd().replace("#", "FF"), 16);
        nameView.setTextColor(nameColor);
        actionButton = (TextView) findViewById(R.id.ea);
        // Stays disabled until playRevealAnimation ends, so a tap can't skip the reveal.
        actionButton.setEnabled(false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a result, the detail screen opens and this one closes. Without one, the tap
                // retries with the loading overlay, which also makes an in-flight silent request
                // show its outcome.
                if (dailyResult != null) {
                    openColorDetail();
                    finish();
                } else {
                    requestDailyColor(true);
                }
            }
        });
    }

    private void openColorDetail() {
        Intent intent = new Intent(this, ColorDetailActivity.class);
        // Uses the same conversion as initViews; ColorDetailActivity reads it as the tint for the
        // color name.
        int color = (int) Long.parseLong(colorGroup.getItems().get(colorGroup.getItems().size() - 1).getRgbd().replace("#", "FF"), 16);
        intent.putExtra("color", color);
        // ColorDetailActivity reads this back with getSerializableExtra and closes itself if it is
        // missing.
        intent.putExtra("color_detail", dailyResult);
        ActivityLauncher.launch(this, intent, 201);
    }

    private void playRevealAnimation() {
        // All three animators start from the views' current alpha. The name and button fade in
        // over 1000 ms while the hint fades out in 300 ms.
        ObjectAnimator objectAnimator_name = ObjectAnimator.ofFloat(nameView, View.ALPHA, 1f);
        objectAnimator_name.setInterpolator(new LinearInterpolator());
        objectAnimator_name.setDuration(1000);

        ObjectAnimator objectAnimator_action = ObjectAnimator.ofFloat(actionButton, View.ALPHA, 1f);
        objectAnimator_action.setInterpolator(new LinearInterpolator());
        objectAnimator_action.setDuration(1000);

        ObjectAnimator objectAnimator_hint = ObjectAnimator.ofFloat(hintView, View.ALPHA, 0f);
        objectAnimator_hint.setInterpolator(new LinearInterpolator());
        objectAnimator_hint.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator_name, objectAnimator_action, objectAnimator_hint);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The ad call and enabling the button happen only after the whole set ends.
                EventTracker.getInstance().showAd(false, "color_result0");
                actionButton.setEnabled(true);
            }
        });

        animatorSet.start();
    }

    private void requestDailyColor(boolean triggeredByUser) {
        if (dailyResult != null) {
            // 今日期望颜色已经请求到
            return;
        }
        // Overwritten on every call. A user tap during a silent request therefore makes that
        // request's response hide the overlay and open the detail screen, or show the error.
        showLoadingOnResult = triggeredByUser;
        if (showLoadingOnResult) {
            showLoading();
        }

        // An in-flight request is reused; only the flag and overlay above change.
        if (requesting) {
            return;
        }
        requesting = true;
        LuckyColorConnection luckyColorConnection = new LuckyColorConnection(selectedColor.getNumber(), new LuckyColorConnection.LuckyColorCallback() {
            @Override
            public void onLuckyColorResult(boolean success, DailyColorResult result) {
                requesting = false;
                // requesting is cleared before this check. If the screen was destroyed, the result
                // is neither saved nor shown.
                if (cancelled) {
                    return;
                }

                if (success) {
                    // Saves the selected color's light and dark values and the group's last dark
                    // value as ARGB ints, converted as in initViews, so DailyColorStore's readers
                    // can rebuild the colors.
                    DailyColorStore.saveResult(result, (int) Long.parseLong(selectedColor.getRgbl().replace("#", "FF"), 16),
                            (int) Long.parseLong(selectedColor.getRgbd().replace("#", "FF"), 16),
                            (int) Long.parseLong(colorGroup.getItems().get(colorGroup.getItems().size() - 1).getRgbd().replace("#", "FF"), 16));
                    dailyResult = result;
                    if (showLoadingOnResult) {
                        hideLoading();
                        // Only a user-triggered request opens the detail screen here; a silent one
                        // just stores the result for the next button tap.
                        openColorDetail();
                    }

                } else if (showLoadingOnResult) {
                    // A failed silent request shows nothing, and the next button tap retries
                    // because dailyResult is still null.
                    showError();
                }
            }
        });
        luckyColorConnection.execute();
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
    }

    private void showError() {
        loadingLayout.showError();
    }

    private void hideLoading() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(View.GONE);
    }
}
