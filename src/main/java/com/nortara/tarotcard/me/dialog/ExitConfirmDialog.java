/*
 * A two-button dialog that runs one of two caller-supplied actions: the Save button runs
 * saveAction and the Leave button runs discardAction.
 */
package com.nortara.tarotcard.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nortara.tarotcard.R;

/**
 * Asked when the profile is left with unsaved changes: Save runs the save action, Leave the
 * discard action. Either closes the dialog first.
 */
public class ExitConfirmDialog extends Dialog {
    /**
     * Neither action runs if the dialog is closed some other way, such as with the back key.
     */
    private Runnable saveAction;
    private Runnable discardAction;

    public ExitConfirmDialog(Context context, Runnable saveAction, Runnable discardAction) {
        super(context, R.style.h8);
        this.saveAction = saveAction;
        this.discardAction = discardAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_confirm);
        findViewById(R.id.exit_confirm_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the action runs lets the action finish the activity or open
                // another dialog with this one already closed.
                dismiss();
                saveAction.run();
            }
        });
        findViewById(R.id.exit_confirm_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                discardAction.run();
            }
        });
    }
}
