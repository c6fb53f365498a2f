/*
 * Hosts the store's buy screen for BillingManager. The manager starts this activity with the buy
 * PendingIntent as an extra, and the activity launches it for a result. The result code and data,
 * or a cancel if the launch fails, go back to BillingManager.onBuyResult, and the activity then
 * closes.
 */
package net.vallara.internal.service.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * Shows the store's buy screen (the billing service's buy intent) and hands its answer to the
 * BillingManager.
 */
public class BillingActivity extends Activity {
    static final String EXTRA_BUY_INTENT = "buy_intent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the buy screen was already launched, and its answer
        // still arrives in onActivityResult, so it is not launched a second time.
        if (savedInstanceState != null) {
            return;
        }
        PendingIntent buyIntent = getIntent().getParcelableExtra(EXTRA_BUY_INTENT);
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            BillingManager.getInstance().onBuyResult(RESULT_CANCELED, null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, because this activity launches only one request.
        BillingManager.getInstance().onBuyResult(resultCode, data);
        finish();
    }
}
