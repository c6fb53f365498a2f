package net.vallara.ads.common.i;

/**
 * An ad error: a code and a message. Codes: 0 cancelled or null ad, 9 unexpected exception,
 * 14 request conditions not met, 15 missing placement or app id, 16 unsupported banner size,
 * 17 no sub-adapters, 19 bid timeout, 20 loaded but ad null, 21 placement disabled, 22 no fill,
 * 23 vendor error.
 */
public class AcbError {

    private final int code;
    private final String message;

    public AcbError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static AcbError create(int code) {
        return new AcbError(code, "error " + code);
    }

    public static AcbError create(int code, String message) {
        return new AcbError(code, message);
    }

    public static AcbError createVendorError(String vendor, String message) {
        return new AcbError(23, vendor + ": " + message);
    }

    public static AcbError createVendorError(String vendor, int vendorCode) {
        return new AcbError(23, vendor + ": error " + vendorCode);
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
