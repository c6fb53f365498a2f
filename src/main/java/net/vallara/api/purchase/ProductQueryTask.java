/*
 * Public wrapper over DetailsQuery. It forwards the SKU list, the subscription flag and the
 * callback for a DetailsResult, and execute only delegates.
 */
package net.vallara.api.purchase;

import java.util.ArrayList;

import net.vallara.api.common.ResultCallback;
import net.vallara.internal.service.iap.DetailsQuery;

public final class ProductQueryTask extends DetailsQuery {
	public ProductQueryTask(ArrayList<String> skus, boolean withSubscriptions, ResultCallback<DetailsQuery.DetailsResult> callback) {
		super(skus, withSubscriptions, callback);
	}

	@Override
	public void execute() {
		super.execute();
	}
}
