/*
 * Drives a two-slot pairing screen. The user picks a zodiac sign and a gender for each slot in a
 * chooser screen, and once both slots are filled a button opens a result screen with both picks.
 * Picks come back through onActivityResult, which stores them in the two ZodiacSelection holders,
 * fills that slot's views and calls refreshSlots. refreshSlots reads only the two selected flags
 * to decide which slot pulses, which frames are at full opacity and whether the button shows, so
 * it has to run after every change to those flags. The result screen's reply can close this screen
 * or clear both slots.
 */
package com.nortara.tarotcard.discovery.compatibity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ResourceIds;
import com.nortara.tarotcard.discovery.compatibity.model.ZodiacSelection;

public class CompatibilityActivity extends StatusBarActivity implements View.OnClickListener {

    /**
     * Three distinct request codes let onActivityResult tell which launched screen is replying, so
     * each must differ from the other two.
     */
    private final int requestCodeFirst = 1111;
    private final int requestCodeSecond = 1112;
    private final int requestCodeResult = 1113;

    private TextView firstSignName;
    private TextView secondSignName;

    private TextView compatibilityButton;

    private View firstPulseView;
    private View secondPulseView;

    private View firstSignFrame;
    private ImageView firstGenderIcon;
    private ImageView firstPlaceholderIcon;
    private ImageView firstZodiacImage;

    private View secondSignFrame;
    private ImageView secondGenderIcon;
    private ImageView secondPlaceholderIcon;
    private ImageView secondZodiacImage;

    private View placeholderView;

    /**
     * Each animator changes only its own pulse view, and both repeat forever, so they are stopped
     * explicitly in refreshSlots once a slot is filled and again in onDestroy.
     */
    private ValueAnimator firstPulseAnimator;
    private ValueAnimator secondPulseAnimator;

    private ZodiacSelection firstSign;
    private ZodiacSelection secondSign;

    /**
     * Creates both holders before onCreate runs, so refreshSlots never reads a null selection when
     * onStart first calls it.
     */
    public CompatibilityActivity() {
        firstSign = new ZodiacSelection();
        secondSign = new ZodiacSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);
        overridePendingTransition(R.anim.r, R.anim.o);


        findViewById(R.id.hd).setOnClickListener(this);
        findViewById(R.id.rw).setOnClickListener(this);
        findViewById(R.id.du).setOnClickListener(this);

        placeholderView = findViewById(R.id.bg);

        firstSignName = (TextView) findViewById(R.id.hk);
        secondSignName = (TextView) findViewById(R.id.s3);

        compatibilityButton = (TextView) findViewById(R.id.eu);
        compatibilityButton.setOnClickListener(this);
        // Stays hidden until refreshSlots sees both slots filled, and onClick checks the flags
        // again before launching.
        compatibilityButton.setVisibility(View.GONE);

        firstSignFrame = findViewById(R.id.hc);
        firstPulseView = findViewById(R.id.hj);

        secondSignFrame = findViewById(R.id.rv);
        secondPulseView = findViewById(R.id.s2);

        firstGenderIcon = (ImageView) findViewById(R.id.hg);
        secondGenderIcon = (ImageView) findViewById(R.id.rz);

        firstZodiacImage = (ImageView) findViewById(R.id.hl);
        secondZodiacImage = (ImageView) findViewById(R.id.s4);

        firstPlaceholderIcon = (ImageView) findViewById(R.id.he);
        secondPlaceholderIcon = (ImageView) findViewById(R.id.rx);

        // Pulse: fade in, then fade out while growing by up to 30%
        firstPulseAnimator = ValueAnimator.ofFloat(0, 2);
        firstPulseAnimator.setDuration(2000);
        firstPulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        firstPulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // The value goes from 0 to 2 over each 2000 ms cycle. At 0.5 the view is half
                // opaque at normal size. At 1.5 it is half opaque at 1.15 times its size. At 2 it
                // is invisible at 1.3 times, just before the repeat jumps back to 0.
                if (value < 1) {
                    firstPulseView.setAlpha(value);
                    firstPulseView.setScaleX(1);
                    firstPulseView.setScaleY(1);
                } else {
                    firstPulseView.setAlpha(2 - value);
                    firstPulseView.setScaleX(1 + (value - 1) * 0.3f);
                    firstPulseView.setScaleY(1 + (value - 1) * 0.3f);
                }
            }
        });

        // Uses the same curve as the first slot but applies it to the second pulse view, so a
        // change to one curve should be mirrored in the other.
        secondPulseAnimator = ValueAnimator.ofFloat(0, 2);
        secondPulseAnimator.setDuration(2000);
        secondPulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        secondPulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (value < 1) {
                    secondPulseView.setAlpha(value);
                    secondPulseView.setScaleX(1);
                    secondPulseView.setScaleY(1);
                } else {
                    secondPulseView.setAlpha(2 - value);
                    secondPulseView.setScaleX(1 + (value - 1) * 0.3f);
                    secondPulseView.setScaleY(1 + (value - 1) * 0.3f);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Brings the pulse and button in line with the current flags each time the screen starts.
        // onActivityResult calls refreshSlots again after storing a pick, so a new pick is
        // reflected too.
        refreshSlots();
    }

    /**
     * Chooses one of three states from the two flags, with the first slot always guided before the
     * second. Both filled shows the button, hides the placeholder and stops both pulses. First
     * empty pulses the first slot. First filled and second empty moves the pulse to the second
     * slot.
     */
    private void refreshSlots() {
        if (firstSign.selected && secondSign.selected) {
            compatibilityButton.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);

            firstPulseAnimator.cancel();
            secondPulseAnimator.cancel();

            firstSignFrame.setAlpha(1);
            secondSignFrame.setAlpha(1);

            firstPulseView.setVisibility(View.GONE);
            secondPulseView.setVisibility(View.GONE);

        } else if (!firstSign.selected) {
            firstPulseAnimator.start();
            firstPulseView.setVisibility(View.VISIBLE);

            if (secondSign.selected) {
                secondSignFrame.setAlpha(1);
            }
        } else if (!secondSign.selected) {
            firstPulseAnimator.cancel();
            firstPulseView.setVisibility(View.GONE);
            firstSignFrame.setAlpha(1);

            secondPulseAnimator.start();
            secondPulseView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the first slot, the second slot, the button and the exit view; any
        // other id falls through without action.
        switch (v.getId()) {
            case R.id.hd: {
                Intent intent = new Intent(this, ZodiacChoiceActivity.class);
                // SOURCE is 0 for the first slot and 1 for the second. The reply is routed by
                // request code, not by this extra.
                intent.putExtra("SOURCE", 0);
                startActivityForResult(intent, requestCodeFirst);
                break;
            }
            case R.id.rw: {
                Intent intent = new Intent(this, ZodiacChoiceActivity.class);
                intent.putExtra("SOURCE", 1);
                startActivityForResult(intent, requestCodeSecond);
                break;
            }
            case R.id.eu: {
                if (firstSign.selected && secondSign.selected) {
                    com.ihs.app.a.a_2.a("get_compatibility");
                    com.melrovik.fcmbehavior.BehaviorLog.a("get_compatibility");
                    Intent intent = new Intent(this, CompatibilityResultActivity.class);
                    // Array order is first zodiac, first gender, second zodiac, second gender. For
                    // example, picks of zodiac 3 with gender 1 and zodiac 7 with gender 0 send {3,
                    // 1, 7, 0}.
                    intent.putExtra("ZODIAC_SIGN", new int[]{firstSign.zodiac, firstSign.gender, secondSign.zodiac, secondSign.gender});
                    // Launched for a result so that its reply code can close this screen or clear
                    // both slots.
                    startActivityForResult(intent, requestCodeResult);
                }
                break;
            }
            case R.id.du: {
                finish();
                break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so the exit transition is used whether finish is reached from
        // the exit view or from the result screen's reply.
        overridePendingTransition(R.anim.o, R.anim.s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both animators repeat until cancelled, so they are stopped when the screen is destroyed.
        firstPulseAnimator.cancel();
        secondPulseAnimator.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeFirst) {
            // A 2222 reply or a missing Intent leaves the slot untouched and skips refreshSlots,
            // so the pulse keeps its previous state.
            if (resultCode == 2222 || data == null) {
                return;
            }

            // Missing extras default to 0. Both values are used below as array indexes, so zodiac
            // must fit ResourceIds.themeIconAltIds and backgroundIds and gender must fit
            // layoutIds, or an ArrayIndexOutOfBoundsException is thrown.
            firstSign.gender = data.getIntExtra("GENDER", 0);
            firstSign.zodiac = data.getIntExtra("ZODIAC", 0);
            firstSign.selected = true;

            firstSignName.setText(ResourceIds.themeIconAltIds[firstSign.zodiac]);
            firstSignName.setTextColor(ContextCompat.getColor(this, R.color.eu));
            // Restores the full opacity that resetSelection lowers to 0.5.
            firstSignName.setAlpha(1.0f);

            firstPlaceholderIcon.setVisibility(View.GONE);
            firstZodiacImage.setVisibility(View.VISIBLE);
            firstZodiacImage.setImageResource(ResourceIds.backgroundIds[firstSign.zodiac]);

            firstGenderIcon.setVisibility(View.VISIBLE);
            firstGenderIcon.setImageResource(ResourceIds.layoutIds[firstSign.gender]);
            // Runs after the flag is set, so the pulse moves on to the second slot or the button
            // appears.
            refreshSlots();

        } else if (requestCode == requestCodeSecond) {
            // Handles the second slot the same way, using its own holder and views.
            if (resultCode == 2222 || data == null) {
                return;
            }

            secondSign.gender = data.getIntExtra("GENDER", 0);
            secondSign.zodiac = data.getIntExtra("ZODIAC", 0);
            secondSign.selected = true;

            secondSignName.setText(ResourceIds.themeIconAltIds[secondSign.zodiac]);
            secondSignName.setTextColor(ContextCompat.getColor(this, R.color.eu));
            secondSignName.setAlpha(1.0f);

            secondPlaceholderIcon.setVisibility(View.GONE);
            secondZodiacImage.setVisibility(View.VISIBLE);
            secondZodiacImage.setImageResource(ResourceIds.backgroundIds[secondSign.zodiac]);

            secondGenderIcon.setVisibility(View.VISIBLE);
            secondGenderIcon.setImageResource(ResourceIds.layoutIds[secondSign.gender]);
            refreshSlots();
        } else if (requestCode == requestCodeResult) {
            // A 2222 reply closes this screen too, and 2223 clears both picks; any other code
            // keeps both picks and the button.
            if (resultCode == 2222) {
                finish();
            } else if (resultCode == 2223) {
                resetSelection();
                // Has to follow resetSelection, which clears flags and views but starts no
                // animator; this call restarts the pulse on the first slot.
                refreshSlots();
            }
        }
    }

    /**
     * Clears only the selected flags and the visuals. Old zodiac and gender values stay until the
     * next pick overwrites them. refreshSlots then restarts the pulse from the cleared flags.
     */
    private void resetSelection() {
        firstSign.selected = false;
        secondSign.selected = false;

        firstSignName.setText(R.string.iw);
        secondSignName.setText(R.string.ix);

        firstGenderIcon.setVisibility(View.GONE);
        secondGenderIcon.setVisibility(View.GONE);

        compatibilityButton.setVisibility(View.GONE);

        firstPlaceholderIcon.setVisibility(View.VISIBLE);
        secondPlaceholderIcon.setVisibility(View.VISIBLE);

        firstZodiacImage.setVisibility(View.GONE);
        secondZodiacImage.setVisibility(View.GONE);

        placeholderView.setVisibility(View.VISIBLE);

        // Dimmed frames return to full opacity in refreshSlots once their slot is filled again.
        firstSignFrame.setAlpha(0.5f);
        secondSignFrame.setAlpha(0.5f);

        firstSignName.setAlpha(0.5f);
        secondSignName.setAlpha(0.5f);
    }

}
