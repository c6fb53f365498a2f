package net.vallara.ads.common.i;

/**
 * An ad error: a code and a message. Codes: 0 cancelled or null ad, 9 unexpected exception,
 * 14 request conditions not met, 15 missing placement or app id, 16 unsupported banner size,
 * 17 no sub-adapters, 19 bid timeout, 20 loaded but ad null, 21 placement disabled, 22 no fill,
 * 23 vendor error.
 */
public class c {

    private final int code;
    private final String message;

    public c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static c create(int code) {
        return new c(code, "error " + code);
    }

    public static c create(int code, String message) {
        return new c(code, message);
    }

    public static c createVendorError(String vendor, String message) {
        return new c(23, vendor + ": " + message);
    }

    public static c createVendorError(String vendor, int vendorCode) {
        return new c(23, vendor + ": error " + vendorCode);
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
