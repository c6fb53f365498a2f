/*
 * Walks a question from QuestionActivity through the gem screen to AnswerActivity. R.id.x7 starts
 * disabled and is clicked after text is typed. The started GemstoneActivity intent carries a
 * binder, and the test calls onFinish on it itself. The answer intent's bundle then holds the
 * question and a parcelled AnswerData, which AnswerActivity must show word for word: first as the
 * card's yes or no, then in full after another click.
 */
package com.nortara.tarotcard.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.TestSupport;
import com.nortara.tarotcard.gemstone.GemstoneActivity;
import com.nortara.tarotcard.gemstone.GemstoneFinishListener;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.question.model.AnswerData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A yes/no question answered by the backend stand-in, paid with gems, shown card first and then in full. */
@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    @Test
    public void questionIsAnsweredForItsGems() throws Exception {
        // The count read after this claim is the baseline for the charge checked below.
        GemstoneManager.claimReward(4);
        int gems = GemstoneManager.getGemstoneCount();
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.x7).isEnabled());
        ((EditText) activity.findViewById(R.id.ga)).setText("Will the trip go well?");
        activity.findViewById(R.id.x7).performClick();

        // the gem screen reports back; the answer is asked for whatever it says
        Intent gemScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(GemstoneActivity.class.getName(), gemScreen.getComponent().getClassName());
        // The binder extra is turned back into a GemstoneFinishListener and told onFinish(false),
        // which is what the gem screen would do when it closes.
        GemstoneFinishListener.Stub.asInterface(gemScreen.getExtras().getBinder("intent_key_binder")).onFinish(false);
        TestSupport.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent answerIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answerIntent.getComponent().getClassName());
        Bundle bundle = answerIntent.getBundleExtra("intent_key_start_fragment_bundle");
        AnswerData answer = bundle.getParcelable("bundle_key_answer");
        assertEquals("Will the trip go well?", bundle.getString("bundle_key_question"));
        // The count must have dropped from the baseline by exactly getAmount(7).
        assertEquals(gems - GemstoneManager.getAmount(7), GemstoneManager.getGemstoneCount());
        TestSupport.idle(600);
        // The question screen must finish within 600 ms of starting the answer screen.
        assertTrue(activity.isFinishing());

        AnswerActivity answerActivity = Robolectric.buildActivity(AnswerActivity.class, answerIntent).setup().get();
        assertEquals("Will the trip go well?", ((TextView) answerActivity.findViewById(R.id.v4)).getText().toString());
        // the card flips to the yes/no word, then the button fades in
        TestSupport.until(() -> answerActivity.findViewById(R.id.x7).getAlpha() == 1);
        // isReply true must show as Yes and false as No, both on the card face and later in
        // R.id.x1.
        assertEquals(answer.isReply() ? "Yes" : "No", ((TextView) answerActivity.findViewById(R.id.v5)).getText().toString());
        answerActivity.findViewById(R.id.x7).performClick();
        TestSupport.idle(300);
        assertEquals(answer.answerName(), ((TextView) answerActivity.findViewById(R.id.x0)).getText().toString());
        assertEquals(answer.isReply() ? "Yes" : "No", ((TextView) answerActivity.findViewById(R.id.x1)).getText().toString());
        assertEquals(answer.generalDesc(), ((TextView) answerActivity.findViewById(R.id.wx)).getText().toString());
        answerActivity.findViewById(R.id.vv).performClick();
        assertTrue(answerActivity.isFinishing());
    }
}
