package net.vallara.internal.service.utils;

import net.vallara.api.common.BillingError;

/**
 * Carries a billing error out of a step that has no callback of its own.
 */
public class ServiceException extends Exception {
    public final BillingError error;

    public ServiceException(BillingError error) {
        super(error.getMessage());
        this.error = error;
    }
}
