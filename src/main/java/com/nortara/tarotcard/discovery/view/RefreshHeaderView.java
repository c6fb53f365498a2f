/*
 * The pull-to-refresh header for XRefreshView. It switches statusText and a Lottie animation
 * depending on which interface callback runs. c() and d() show the pull and release texts with the
 * animation hidden. e() clears the text and plays the animation. The movement callback cancels the
 * animation once the drag fraction reaches 0 or less, and a() and b() hide or show the whole
 * header.
 */
package com.nortara.tarotcard.discovery.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.ViewUtils;

public class RefreshHeaderView extends RelativeLayout implements com.andview.refreshview.a.b_2 {
    private static final String TAG = "f";

    private LottieAnimationView lottieView;
    private TextView statusText;

    public RefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dy, this);
        statusText = (TextView) ViewUtils.findViewOfView(this, R.id.in);
        // The status text colour is fixed once here, and later callbacks only change the text.
        statusText.setTextColor(ContextCompat.getColor(context, R.color.cw));
        lottieView = (LottieAnimationView) ViewUtils.findViewOfView(this, R.id.im);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void c() {
        com.ihs.commons.f.e.b(TAG, "state normal");
        statusText.setText(R.string.hu);
        lottieView.setVisibility(GONE);
    }

    /**
     * 释放刷新
     */
    @Override
    public void d() {
        com.ihs.commons.f.e.b(TAG, "state ready");
        statusText.setText(R.string.hv);
        lottieView.setVisibility(GONE);
    }

    /**
     * 刷新中
     */
    @Override
    public void e() {
        com.ihs.commons.f.e.b(TAG, "state refreshing");
        // The text is cleared so that only the animation shows while the refresh runs.
        statusText.setText(null);
        lottieView.setVisibility(VISIBLE);
        lottieView.playAnimation();

    }

    /**
     * 完成标志
     */
    @Override
    public void a(boolean isSuccess) {
        com.ihs.commons.f.e.b(TAG, "state finish");
    }

    @Override
    public void a(double fraction, int offset, int value) {
        com.ihs.commons.f.e.b(TAG, "header move percent: " + fraction + " offsetY: " +
                offset + " deltaY: " + value);
        // A fraction of 0 or less cancels the animation, so it does not keep playing after the
        // header has moved fully back.
        if (fraction <= 0){
            lottieView.cancelAnimation();
        }
    }
    @Override
    public int getHeaderHeight() {
        return getMeasuredHeight();
    }

    /**
     * 隐藏头部
     */
    @Override
    public void a() {
        setVisibility(GONE);
    }

    /**
     * 显示头部
     */
    @Override
    public void b() {
        setVisibility(VISIBLE);
    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {

    }
}
