/*
 * Attaches a SwipeBackLayout to each discovery screen in onCreate, applies one enter/exit
 * animation pair whenever a child activity is launched or this one finishes, and lets subclasses
 * switch the layout's touch interception.
 */
package com.nortara.tarotcard.discovery;

import android.content.Intent;
import android.os.Bundle;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.discovery.view.SwipeBackLayout;

public abstract class BaseDiscoveryActivity extends StatusBarActivity {

    private SwipeBackLayout touchInterceptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        touchInterceptor = new SwipeBackLayout(this);
        touchInterceptor.attachTo(this);
    }

    /**
     * Activity.startActivity routes through this overload, so plain starts get the same
     * transition.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.m, R.anim.n);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.m, R.anim.n);
    }

    /**
     * Valid only after onCreate, because the layout is created there.
     */
    protected void setTouchIntercept(boolean touchIntercept) {
        touchInterceptor.setTouchIntercept(touchIntercept);
    }

}
