/*
 * A dialog holding a DatePicker that opens on the date given to the constructor. On OK it reports
 * the picker's current year, month and day to a DateSetListener. The title and date are read only
 * when onCreate runs on first show, so setTitleText must be called before that.
 */
package com.nortara.tarotcard.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.AppUtils;

/**
 * Date spinner that starts on the given day; OK hands the picked date (month 0-based, as in
 * Calendar) to the listener, Cancel closes without a date.
 */
public class BirthdayPickerDialog extends Dialog {
    private DateSetListener listener;
    private int year;
    private int month;
    private int dayOfMonth;
    private String titleText;

    /**
     * The month follows Calendar numbering, so January is 0 and 15 March 1990 is passed as (1990,
     * 2, 15).
     */
    public BirthdayPickerDialog(Context context, DateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, R.style.h8);
        this.listener = listener;
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_birthday_picker);
        ((TextView) findViewById(R.id.birthday_title)).setText(titleText);
        final DatePicker datePicker = (DatePicker) findViewById(R.id.birthday_picker);
        // The picker starts on the stored date. The user's changes are read back from the picker,
        // not from these fields.
        datePicker.updateDate(year, month, dayOfMonth);
        AppUtils.hideDatePickerDividers(datePicker);
        findViewById(R.id.birthday_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the listener runs with the dialog already closed.
                dismiss();
                listener.onDateSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        });
        findViewById(R.id.birthday_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public interface DateSetListener {
        void onDateSet(int year, int month, int dayOfMonth);
    }
}
