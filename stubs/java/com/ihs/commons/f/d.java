// Stand-in for the com.ihs framework's network error: an HTTP status (or -1 when no answer came)
// and a message.
package com.ihs.commons.f;

public class d {

    private final int code;
    private final String message;

    public d(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "network error " + code + ": " + message;
    }
}
