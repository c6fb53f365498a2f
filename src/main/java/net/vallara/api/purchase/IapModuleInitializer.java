/*
 * A ContextInitializer for ServiceBootstrap.initialize that passes the context to the shared
 * BillingManager's init.
 */
package net.vallara.api.purchase;

import android.content.Context;

import net.vallara.api.ServiceBootstrap;
import net.vallara.internal.service.iap.BillingManager;

public final class IapModuleInitializer implements ServiceBootstrap.ContextInitializer {
	@Override
	public void onInitialize(Context context) {
		BillingManager.getInstance().init(context);
	}
}
