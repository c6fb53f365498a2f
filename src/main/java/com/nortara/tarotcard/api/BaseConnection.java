/*
 * Base for the server connections here: subclasses build a request in createRequest, and callers
 * start it through execute. execute skips everything when createRequest returns null, which each
 * subclass here does when baseUrl is empty.
 */
package com.nortara.tarotcard.api;

import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.e;

import org.json.JSONObject;

public abstract class BaseConnection {

    /**
     * Read once when the class is initialised, so every subclass shares the same value for the
     * life of the process.
     */
    public static final String baseUrl = com.ihs.commons.config.a_2.a("", new String[]{"Application", "Connection", "Domain"});

    protected abstract c createRequest();

    private c request;

    public void execute() {
        c temp = createRequest();
        if (temp != null) {
            temp.a(30000);
            temp.b();
            request = temp;
        }
    }

    /**
     * Returns false for a null response, a null JSONObject from response.i() or any ResponseParser
     * code other than 200, and true only otherwise; among the connections here only
     * AnswerQueryConnection calls it.
     */
    protected boolean checkConnectionResult(String url, a_2 response) {
        String tag = "BaseConnection";
        e.b(tag, "checkConnectionResult; url = " + url);
        if (response == null) {
            e.b(tag, "checkConnectionResult: hsHttpConnection == null");
            return false;
        }

        JSONObject result = response.i();
        if (result == null) {
            e.b(tag, "checkConnectionResult: resultBody == null");
            return false;
        }

        int responseCode = ResponseParser.getErrorCode(result);
        e.b(tag, "checkConnectionResult: responseCode = " + responseCode);

        if (responseCode != 200) {
            e.b(tag, "checkConnectionResult: ErrorType = " + ResponseParser.getErrorType(result));
            e.b(tag, "checkConnectionResult: ErrorMessage = " + ResponseParser.getErrorMessage(result));
            return false;
        }

        return true;
    }
}
