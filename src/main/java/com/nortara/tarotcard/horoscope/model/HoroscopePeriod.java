/*
 * Lists the horoscope periods, each giving a URL path segment and a string resource for its title
 * through its own overrides. A numeric code passed to the constructor decides how getTitle builds
 * the display title: the month and year periods format the current date instead of reading their
 * resource.
 */
package com.nortara.tarotcard.horoscope.model;

import android.content.Context;

import com.nortara.tarotcard.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public enum HoroscopePeriod implements Serializable {
    TODAY(0) {
        @Override
        public String getPath() {
            return "/today";
        }

        @Override
        public int getTitleResId() {
            return R.string.gf;
        }
    },
    TOMORROW(1) {
        @Override
        public String getPath() {
            return "/tomorrow";
        }

        @Override
        public int getTitleResId() {
            return R.string.gg;
        }
    },
    MONTH(2) {
        @Override
        public String getPath() {
            return "/month";
        }

        @Override
        public int getTitleResId() {
            return R.string.ge;
        }
    },
    YEAR(3) {
        @Override
        public String getPath() {
            return "/year";
        }

        @Override
        public int getTitleResId() {
            return R.string.gh;
        }
    },
    CHARACTERISTIC(4) {
        @Override
        public String getPath() {
            return "/characteristic";
        }

        @Override
        public int getTitleResId() {
            return R.string.gd;
        }
    };

    /**
     * The path segment for this period, which always starts with a slash, such as "/month".
     */
    public abstract String getPath();

    public abstract int getTitleResId();

    /**
     * Codes 0, 1 and 4 and the default branch resolve the constant's title resource. Code 2
     * formats the current month name in English, such as "March", and code 3 gives the four-digit
     * current year, both taken from the device clock in the default time zone. The month and year
     * resources are therefore never read here.
     */
    public String getTitle(Context context) {
        switch (code) {
            case 0:
                return context.getString(getTitleResId());
            case 1:
                return context.getString(getTitleResId());
            case 2:
                return new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date());
            case 3:
                return new SimpleDateFormat("yyyy", Locale.ENGLISH).format(new Date());
            case 4:
                return context.getString(getTitleResId());
            default:
                return context.getString(getTitleResId());
        }
    }

    /**
     * Fixed at construction. The five constants carry codes 0 to 4 in declaration order, and
     * getTitle switches on this code.
     */
    private int code;

    HoroscopePeriod(int code) {
        this.code = code;
    }
}
