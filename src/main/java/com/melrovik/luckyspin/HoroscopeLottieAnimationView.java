package com.melrovik.luckyspin;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/**
 * The looping animation of the lucky spin entry on the horoscope screen.
 */
public class HoroscopeLottieAnimationView extends LottieAnimationView {

    public HoroscopeLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimation("lottie/horoscope_entry.json");
        setRepeatCount(LottieDrawable.INFINITE);
    }
}
