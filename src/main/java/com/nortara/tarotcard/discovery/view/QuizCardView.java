/*
 * Shows one quiz as a feed card with a cover image, title and description, and opens the quiz
 * detail screen when tapped. bind stores the quiz and its adapter position and fills the views.
 * The click handler reads those stored values and marks the quiz visited. It then asks the adapter
 * to redraw that row and logs the click as a quiz or discovery event depending on the source.
 * Finally it launches the detail screen with the quiz and the source as extras.
 */
package com.nortara.tarotcard.discovery.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.discovery.DetailQuizActivity;
import com.nortara.tarotcard.discovery.feed.QuizItem;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ViewUtils;

public class QuizCardView extends FrameLayout {

    private QuizItem quiz;
    private FrameLayout container;
    private CustomImageView coverImage;
    protected TextView titleView;
    protected TextView descriptionView;
    protected ImageView lineView;
    private int position;
    private RecyclerView.Adapter adapter;
    private FeedSource source;

    public QuizCardView(Context context, RecyclerView.Adapter adapter, FeedSource source) {
        super(context);
        this.adapter = adapter;
        this.source = source;
        initViews(context);
    }

    private void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.cv, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        container = (FrameLayout) ViewUtils.findViewOfView(this, R.id.qx);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing until bind has set a quiz.
                if (null != quiz) {
                    quiz.setVisited(true);
                    if (null != adapter) {
                        adapter.notifyItemChanged(position);
                    }
                    Intent intent = new Intent(context, DetailQuizActivity.class);
                    intent.putExtra("quiz", quiz);
                    intent.putExtra("source_type", source);
                    // Logging and launching both need an Activity context; otherwise a tap only
                    // marks the quiz visited and redraws it.
                    if (context instanceof Activity) {
                        // The two quiz-list sources are logged as quiz_click with their label. The
                        // discovery sources are logged as a feed click with kind quiz.
                        if (FeedSource.QUIZ_LATEST.equals(source) || FeedSource.QUIZ_TRENDING.equals(source)) {
                            com.ihs.app.a.a_2.a("quiz_click", "type", source.getLabel());
                        } else {
                            com.melrovik.fcmbehavior.BehaviorLog.a("discovery_feed_click");
                            com.ihs.app.a.a_2.a("discovery_feed_click", "type", source.getLabel(), "kind", "quiz");
                        }
                        ActivityLauncher.launch((Activity) context, intent, 1400);
                    }
                }
            }
        });

        coverImage = (CustomImageView) ViewUtils.findViewOfView(this, R.id.gj);
        titleView = (TextView) ViewUtils.findViewOfView(this, R.id.gk);
        descriptionView = (TextView) ViewUtils.findViewOfView(this, R.id.gi);
        lineView = (ImageView) ViewUtils.findViewOfView(this, R.id.bw);
    }

    public void bind(QuizItem item, int position) {
        this.position = position;
        quiz = item;

        setIsRead(quiz.isVisited());
        setTitle(quiz.getTitle());
        setDescription(quiz.getDescription());
        // The cover URL is resized to a fixed width of 900.
        coverImage.setImageRemote(DimenUtils.resizeImageUrl(quiz.getImageUrl(), 900));
    }

    private void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    private void setDescription(CharSequence description) {
        descriptionView.setText(description);
    }

    /**
     * A color is set in both branches, so a recycled card never keeps the color of its previous
     * quiz.
     */
    private void setIsRead(boolean isRead) {
        if (isRead) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.c8));
        } else {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.c9));
        }
    }

    /**
     * Lets the caller show or hide the line view for each card.
     */
    public void setLineVisibility(int visibility) {
        lineView.setVisibility(visibility);
    }
}
