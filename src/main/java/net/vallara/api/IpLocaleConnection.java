/*
 * Asks the server for the country of the device's IP address. getParams sends {"ip": ...}, and
 * parseResponse reads "country_code" into a LocaleResult. onSuccess passes that string to the
 * listener on the thread that called execute. The cache prefix is a constant, so after one success
 * every later instance is answered from ConnectionManager's cache until that entry is evicted.
 */
package net.vallara.api;

import net.vallara.api.common.ApiError;
import net.vallara.internal.service.NetworkUtils;
import net.vallara.internal.service.ServiceEnvironment;

import org.json.JSONObject;

public class IpLocaleConnection extends ApiConnection {
    private LocaleListener listener;

    public IpLocaleConnection(LocaleListener listener) {
        this.listener = listener;
    }

    /**
     * Results still arrive after detach, but both callbacks drop them because the listener is
     * null.
     */
    public void detach() {
        this.listener = null;
    }

    @Override
    public String getUrl() {
        return getBaseUrl() + "/ip2country/get";
    }

    @Override
    public JSONObject getParams() {
        JSONObject ret = new JSONObject();
        // If reading the IP throws, the error is printed and an empty JSON object is sent.
        try {
            ret.put("ip", NetworkUtils.getIpAddress(ServiceEnvironment.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected ApiResponse parseResponse(JSONObject object) {
        LocaleResult ret = new LocaleResult();
        // optString returns "" when the field is missing, so the listener may receive an empty
        // code.
        ret.countryCode = object.optString("country_code");
        return ret;
    }

    @Override
    protected void onSuccess(ApiResponse result) {
        if (this.listener != null) {
            // The cast holds because parseResponse only builds LocaleResult, and this class's
            // prefix keys only those results.
            LocaleResult locale = (LocaleResult) result;
            this.listener.onCountryCode(locale.countryCode);
        }
    }

    @Override
    protected void onFailure(ApiError error) {
        if (this.listener != null) {
            this.listener.onFailure(error);
        }
    }

    @Override
    protected String getCachePrefix() {
        return "iplocale/";
    }

    public interface LocaleListener {
        void onCountryCode(String countryCode);

        void onFailure(ApiError error);
    }

    private static class LocaleResult implements ApiResponse {
        String countryCode;
    }
}
