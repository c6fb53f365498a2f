/*
 * A centred dialog whose two buttons both call dismiss. The overridden dismiss then ends the host
 * activity, so closing this dialog always leaves the screen that opened it.
 */
package com.nortara.tarotcard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.AdManager;

public class ExitDialog extends Dialog {
    /**
     * Must be a StatusBarActivity, because dismiss casts it to that type.
     */
    private Context hostContext;

    public ExitDialog(Context context) {
        super(context, R.style.h8);
        hostContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e4);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        // The centred gravity only takes effect once the changed attributes are written back to
        // the window.
        window.setAttributes(lp);
        window.setWindowAnimations(2131755186);

        // Both buttons just dismiss; the shared closing work is done in dismiss.
        findViewById(R.id.dq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.oj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Every dismiss path closes the host and calls notifyLoaded(false) on AdManager. The dialog
        // can't close on its own.
        super.dismiss();
        ((StatusBarActivity) hostContext).finish();
        AdManager.getInstance().notifyLoaded(false);
    }
}
