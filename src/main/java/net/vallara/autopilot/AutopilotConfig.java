// Stand-in for the Autopilot remote-config service, which is not rebuilt: values come from a JSON asset.
package net.vallara.autopilot;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Remote-tuned values by topic, read from a JSON asset: {"topic": {"key": value}}. */
public class AutopilotConfig {

    private static JSONObject config = new JSONObject();

    public static void initialize(Application application, String asset) {
        try (InputStream in = application.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            config = new JSONObject(out.toString("UTF-8"));
        } catch (Exception ex) {
            Log.e("Autopilot", "cannot read " + asset + ": " + ex);
        }
    }

    public static double getDouble(String topic, String key, double defValue) {
        JSONObject values = config.optJSONObject(topic);
        return values == null ? defValue : values.optDouble(key, defValue);
    }
}
