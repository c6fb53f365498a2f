/*
 * Hosts one full-screen gemstone view chosen from the launch extras, and reports whether it ended
 * in a purchase. onCreate reads the start source, the scene and an optional binder callback, then
 * builds the matching view. The view's dismiss event, the back key and every early exit all go
 * through finishWithResult, which closes the screen without animation and then tells the remote
 * listener the outcome.
 */
package com.nortara.tarotcard.gemstone;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.ViewGroup;

import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.gemstone.view.BaseGemstoneView;
import com.nortara.tarotcard.gemstone.view.ChurnRewardView;
import com.nortara.tarotcard.gemstone.view.GemstoneLackDialog;
import com.nortara.tarotcard.gemstone.view.GemstoneValueView;
import com.nortara.tarotcard.gemstone.view.RewardViewFactory;

public class GemstoneActivity extends StatusBarActivity {
    private BaseGemstoneView currentView;
    private GemstoneFinishListener resultCallback;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            finishWithResult(false);
            return;
        }

        // Missing keys read as -1, which falls to the default branch and closes with false.
        int startSource = extras.getInt("intent_key_start_source", -1);
        int scene = extras.getInt("intent_key_type", -1);
        IBinder callbackBinder = extras.getBinder("intent_key_binder");
        if (callbackBinder != null) {
            resultCallback = GemstoneFinishListener.Stub.asInterface(callbackBinder);
        }

        // Example: source 3 builds GemstoneLackDialog with 6, and source 4 builds the same dialog
        // with 7. Sources 1 and 2 both build GemstoneValueView and differ only in its boolean.
        switch (startSource) {
        case 0:
            currentView = RewardViewFactory.createRewardView(this);
            break;
        case 1:
            currentView = new GemstoneValueView(this, true, scene);
            break;
        case 2:
            currentView = new GemstoneValueView(this, false, scene);
            com.melrovik.fcmbehavior.BehaviorLog.a("premium_unlock");
            break;
        case 3:
            currentView = new GemstoneLackDialog(this, 6);
            break;
        case 4:
            currentView = new GemstoneLackDialog(this, 7);
            break;
        case 5:
            currentView = new ChurnRewardView(this);
            break;
        default:
            finishWithResult(false);
            return;
        }

        currentView.setListener(new BaseGemstoneView.DismissListener() {
            @Override public void onDismiss(boolean isPurchased) {
                finishWithResult(isPurchased);
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(currentView, params);
    }

    @Override public void onBackPressed() {
        // The view decides first: true lets the activity close with false, and false keeps it
        // open. With no view, the activity just closes.
        if (currentView == null || currentView.onBackPressed()) {
            finishWithResult(false);
        }
    }

    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The activity finishes before the callback runs, so a RemoteException from the other side is
     * only printed and the close still happens. Without a binder, only the finish happens.
     */
    private void finishWithResult(boolean isPurchased) {
        finish();
        if (resultCallback != null) {
            try {
                resultCallback.onFinish(isPurchased);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
