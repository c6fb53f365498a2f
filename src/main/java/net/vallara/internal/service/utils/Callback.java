package net.vallara.internal.service.utils;

import net.vallara.api.common.BillingError;

/**
 * Answer of an internal billing step: a payload, or null and the error.
 */
public interface Callback<T> {
    void onResult(T payload, BillingError error);
}
