/*
 * A dialog with a single confirm button. A tap calls the optional listener's onConfirm and then
 * dismisses; closing the dialog any other way never calls the listener.
 */
package com.nortara.tarotcard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortara.tarotcard.R;

public class ConfirmDialog extends Dialog {
    private Context context;
    private ActionListener listener;

    public ConfirmDialog(Context context, ActionListener listener) {
        super(context, R.style.h8);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.by);
        Button confirmButton = (Button) findViewById(R.id.oi);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed, and the dialog still closes; when a listener is set,
                // it runs before dismiss.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

    public interface ActionListener {
        void onConfirm();
    }
}
