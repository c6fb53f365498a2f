/*
 * Pairs each quiz sort order with a title string resource and the QuizCategory sent to
 * QuizListQuery; QuizListView also uses it to choose its feed source and whether to do update-time
 * bookkeeping.
 */
package com.nortara.tarotcard.discovery.quiz.model;

import android.support.annotation.StringRes;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.api.QuizListQuery.QuizCategory;

public enum QuizSortOrder {
    TRENDING(R.string.ha, QuizCategory.HOTTEST),
    LATEST(R.string.h_, QuizCategory.NEWEST),
    ;

    private QuizCategory sortOrder;
    private int titleRes;

    private QuizSortOrder(@StringRes int titleRes, QuizCategory sortOrder) {
        this.titleRes = titleRes;
        this.sortOrder = sortOrder;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public QuizCategory getSortOrder() {
        return sortOrder;
    }
}
