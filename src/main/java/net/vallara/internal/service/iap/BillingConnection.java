/*
 * Shares one bound billing service among callers on the main thread. connect answers immediately
 * once the service is bound. While a bind is in progress, callers are queued in waiting, and the
 * ServiceConnection callback or a refused bind answers all of them at once through deliver. A
 * disconnect clears the service, so the next connect binds again.
 */
package net.vallara.internal.service.iap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.vallara.api.common.BillingError;
import net.vallara.internal.service.utils.Callback;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Binds the billing service once and hands it to every caller; callers that come while it binds
 * wait for it. Runs on the main thread.
 */
public class BillingConnection {
    private final Context context;
    /**
     * Null until the bind completes and again after a disconnect; connect uses it to decide
     * whether to answer at once.
     */
    private IInAppBillingService service;
    /**
     * True only between a bind request the system accepted and the resulting onServiceConnected,
     * so concurrent connects share one bind.
     */
    private boolean binding;
    private final ArrayList<Callback<IInAppBillingService>> waiting = new ArrayList<>();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            binding = false;
            service = IInAppBillingService.Stub.asInterface(binder);
            if (service == null) {
                // Bound to something that is no billing service: let the next connect try again.
                context.unbindService(this);
                deliver(new BillingError("service_unavailable", "Billing Service Unavailable"));
            } else {
                deliver(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    BillingConnection(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect(Callback<IInAppBillingService> callback) {
        if (service != null) {
            callback.onResult(service, null);
            return;
        }
        // The caller is queued before the bind starts, so a bind refused at once still answers it
        // through deliver.
        waiting.add(callback);
        if (binding) {
            return;
        }
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage(context.getPackageName());
        // bindService returns false when the system refuses the bind, and every waiting caller
        // then gets service_unavailable.
        binding = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!binding) {
            deliver(new BillingError("service_unavailable", "Billing Service Unavailable"));
        }
    }

    private void deliver(BillingError error) {
        // The queue is copied and cleared before callbacks run, so a callback that calls connect
        // again is queued for a fresh answer and not the one being delivered.
        ArrayList<Callback<IInAppBillingService>> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (Callback<IInAppBillingService> callback : callbacks) {
            callback.onResult(service, error);
        }
    }
}
