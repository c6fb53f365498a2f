/*
 * Shows a back button, a tab strip and a pager whose pages are QuizListViews, one for each
 * QuizSortOrder constant in declaration order. The adapter reads QuizSortOrder.values() for the
 * count, the tab titles and each page's order, so adding a constant adds a tab.
 */
package com.nortara.tarotcard.discovery.quiz;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.discovery.quiz.model.QuizSortOrder;
import com.nortara.tarotcard.discovery.quiz.view.QuizListView;

/**
 * Quiz list opened from the Discovery tab: one QuizListView tab per QuizSortOrder.
 */
public class QuizListActivity extends StatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_list);
        // Sets the enter animation; finish() sets the matching exit animation.
        overridePendingTransition(R.anim.r, R.anim.o);
        findViewById(R.id.quiz_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager viewPager = (ViewPager) findViewById(R.id.quiz_list_pager);
        // The limit equals the page count, so no page is destroyed while the activity lives and
        // each QuizListView keeps its state across tab switches.
        viewPager.setOffscreenPageLimit(QuizSortOrder.values().length);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return QuizSortOrder.values().length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page's key object is its own view, as returned by instantiateItem.
                return view == o;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(QuizSortOrder.values()[position].getTitleRes());
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new QuizListView(QuizListActivity.this, QuizSortOrder.values()[position]);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ((TabLayout) findViewById(R.id.quiz_list_tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public void finish() {
        super.finish();
        // This is called after super.finish() so that the exit animation replaces the default one.
        overridePendingTransition(R.anim.o, R.anim.s);
    }
}
