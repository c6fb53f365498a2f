/*
 * Lets the user pick a zodiac sign and a gender, then returns them as the "ZODIAC" (0 to 11) and
 * "GENDER" (0 or 1) extras with result code 2224. Gender starts from the "SOURCE" extra and can be
 * switched any number of times without closing. Tapping a sign marks it selected and closes the
 * screen 200 ms later. Back and the close button return 2222 with no data.
 */
package com.nortara.tarotcard.discovery.compatibity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;

import java.util.HashSet;
import java.util.Set;

public class ZodiacChoiceActivity extends StatusBarActivity implements View.OnClickListener {

    private View ariesView;
    private View taurusView;
    private View geminiView;
    private View cancerView;
    private View leoView;
    private View virgoView;
    private View libraView;
    private View scorpioView;
    private View sagittariusView;
    private View capricornView;
    private View aquariusView;
    private View piscesView;
    private View maleButton;
    private View femaleButton;
    /**
     * Used only to attach the click listener to all twelve sign views; the set's iteration order
     * does not matter.
     */
    Set<View> zodiacViews = new HashSet<>();
    /**
     * Collects extras across clicks; putExtra replaces the value under the same key, so the last
     * gender chosen is the one returned.
     */
    private Intent resultIntent = new Intent();
    /**
     * Created during activity construction, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc);
        overridePendingTransition(R.anim.r, R.anim.o);
        findViewById(R.id.du).setOnClickListener(this);
        maleButton = findViewById(R.id.uu);
        maleButton.setOnClickListener(this);
        femaleButton = findViewById(R.id.ie);
        femaleButton.setOnClickListener(this);

        ariesView = findViewById(R.id.az);
        zodiacViews.add(ariesView);
        //性别
        int sourceGender = getIntent().getIntExtra("SOURCE", 0);
        if (sourceGender == 0) {
            resultIntent.putExtra("GENDER", 0);
            maleButton.setSelected(true);
        } else {
            resultIntent.putExtra("GENDER", 1);
            femaleButton.setSelected(true);
        }
        taurusView = findViewById(R.id.ut);
        zodiacViews.add(taurusView);
        geminiView = findViewById(R.id.ia);
        zodiacViews.add(geminiView);
        cancerView = findViewById(R.id.c_);
        zodiacViews.add(cancerView);
        leoView = findViewById(R.id.kx);
        zodiacViews.add(leoView);
        virgoView = findViewById(R.id.xq);
        zodiacViews.add(virgoView);
        libraView = findViewById(R.id.kz);
        zodiacViews.add(libraView);
        scorpioView = findViewById(R.id.ra);
        zodiacViews.add(scorpioView);
        sagittariusView = findViewById(R.id.r5);
        zodiacViews.add(sagittariusView);
        capricornView = findViewById(R.id.cb);
        zodiacViews.add(capricornView);
        aquariusView = findViewById(R.id.ax);
        zodiacViews.add(aquariusView);
        piscesView = findViewById(R.id.oy);
        zodiacViews.add(piscesView);
        for (View zodiacView : zodiacViews) {
            zodiacView.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId){
            case R.id.du:
                setResult(2222);
                finish();
                return;
            // Sign values run 0 to 11 in the order aries through pisces; each case falls through
            // to the delayed finish below.
            case R.id.az:
                ariesView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 0);
                break;
            case R.id.ut:
                taurusView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 1);
                break;
            case R.id.ia:
                geminiView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 2);
                break;
            case R.id.c_:
                cancerView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 3);
                break;
            case R.id.kx:
                leoView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 4);
                break;
            case R.id.xq:
                virgoView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 5);
                break;
            case R.id.kz:
                libraView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 6);
                break;
            case R.id.ra:
                scorpioView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 7);
                break;
            case R.id.r5:
                sagittariusView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 8);
                break;
            case R.id.cb:
                capricornView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 9);
                break;
            case R.id.ax:
                aquariusView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 10);
                break;
            case R.id.oy:
                piscesView.setSelected(true);
                resultIntent.putExtra("ZODIAC", 11);
                break;
            // Gender taps return before the delayed finish, so they never close the screen;
            // tapping the already selected button does nothing.
            case R.id.uu:
                if (maleButton.isSelected()) {
                    return;
                }
                maleButton.setSelected(true);
                femaleButton.setSelected(false);
                resultIntent.putExtra("GENDER", 0);
                return;
            case R.id.ie:
                if (femaleButton.isSelected()) {
                    return;
                }
                femaleButton.setSelected(true);
                maleButton.setSelected(false);
                resultIntent.putExtra("GENDER", 1);
                return;
        }
        //延迟 200ms 后返回结果
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only sign taps reach here, so the returned intent always holds both ZODIAC and
                // GENDER.
                setResult(2224, resultIntent);
                finish();
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        setResult(2222);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is applied on every finish, including the delayed one after a sign
        // pick.
        overridePendingTransition(R.anim.o, R.anim.s);
    }
}
