/*
 * Billing failures that carry a string code in place of ApiError's numeric one; the parent gets
 * code 0 and the same message. getCode and getMessage read this class's own fields, and toString
 * shows extra only when it is not null.
 */
package net.vallara.api.common;

/**
 * A billing failure, named by a code string such as "cancelled" or "service_unavailable".
 */
public class BillingError extends ApiError {

    private final String code;
    private final String message;
    private final Object extra;

    public BillingError(String code, String message) {
        this(code, message, null);
    }

    public BillingError(String code, String message, Object extra) {
        super(0, message);
        this.code = code;
        this.message = message;
        this.extra = extra;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BillingError{code=" + code + ", message='" + message + "'" + (extra == null ? "" : ", extra=" + extra) + "}";
    }
}
