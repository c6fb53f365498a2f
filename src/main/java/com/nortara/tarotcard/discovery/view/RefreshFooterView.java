/*
 * The load-more footer for XRefreshView. It stays hidden until b() makes it visible and starts a
 * linear rotation on loadingIcon. a(boolean) hides it again, clears the animation and resets the
 * icon's rotation. The other interface callbacks only pass a state string along with TAG, or do
 * nothing.
 */
package com.nortara.tarotcard.discovery.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.ViewUtils;

public class RefreshFooterView extends RelativeLayout implements com.andview.refreshview.a.a_2 {
    private static final String TAG = "e";

    private AppCompatImageView loadingIcon;
    private Animation rotateAnimation;

    public RefreshFooterView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dx, this);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.qx);
        // The footer takes its own size from the width and height declared on the container view
        // inside layout dx.
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(container.getLayoutParams().width, container.getLayoutParams().height);
        setLayoutParams(params);
        loadingIcon = (AppCompatImageView) ViewUtils.findViewOfView(this, R.id.ht);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.x);
        // Replaces the interpolator loaded from the animation resource, so the icon spins at a
        // constant rate.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The footer starts hidden and becomes visible only when b() is called.
        setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 初始状态
     */
    @Override
    public void a() {
        com.ihs.commons.f.e.b(TAG, "state ready");
    }

    @Override
    public void a(XRefreshView xRefreshView) {

    }

    /**
     * 刷新中
     */
    @Override
    public void b() {
        com.ihs.commons.f.e.b(TAG, "state refreshing");
        setVisibility(VISIBLE);
        if (rotateAnimation != null) {
            // The rotation plays only while the footer is visible, and a(boolean) stops it.
            loadingIcon.startAnimation(rotateAnimation);
        }
    }

    /**
     * 准备释放加载更多
     */
    @Override
    public void c() {
        com.ihs.commons.f.e.b(TAG, "release to load more");
    }

    @Override
    public void a(boolean isSuccess) {
        com.ihs.commons.f.e.b(TAG, "state finish");
        setVisibility(GONE);
        loadingIcon.clearAnimation();
        // The rotation is set back to 0 so the next loading round starts from the same angle.
        loadingIcon.setRotation(0);
    }

    /**
     * 加载完成
     */
    @Override
    public void d() {
        com.ihs.commons.f.e.b(TAG, "state complete");
    }

    @Override
    public int getFooterHeight() {
        // Reports the height from the last measure pass.
        return getMeasuredHeight();
    }

    @Override
    public boolean e() {
        return false;
    }
    @Override
    public void b(boolean hide) {}
}
