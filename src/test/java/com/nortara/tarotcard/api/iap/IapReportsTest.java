/*
 * Sends six in-app purchase reports of different kinds, then reads back through reflection what
 * the local backend server recorded for the current user. The test checks the platform and version
 * fields that every report shares, and the fields specific to each request. startServer runs once
 * before any test, so the requests have a server to reach. reports() reads
 * backend.Accounts.iapReports under AppUtils.getMuid() and keeps the last report for each path.
 * The test polls reports() while advancing the main looper, until six paths appear or ten seconds
 * pass.
 */
package com.nortara.tarotcard.api.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.nortara.tarotcard.util.AppUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IAP reports (api.iap.*) as the screens send them, read back from what the backend
 * stand-in recorded for this user; the requests take no callback.
 */
@RunWith(RobolectricTestRunner.class)
public class IapReportsTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    /** The reports the stand-in recorded for this user, by path (the last one of each). */
    @SuppressWarnings("unchecked")
    private static Map<String, JsonObject> reports() throws Exception {
        // The field is reached by reflection. Renaming that class or field fails here at run time
        // with ClassNotFoundException or NoSuchFieldException, not at compile time.
        Field field = Class.forName("backend.Accounts").getDeclaredField("iapReports");
        field.setAccessible(true);
        // get(null) works because the field is static. A user with no reports gets an empty list,
        // so reports() returns an empty map instead of throwing.
        List<JsonObject> list = ((Map<String, List<JsonObject>>) field.get(null))
                .getOrDefault(AppUtils.getMuid(), Collections.emptyList());
        Map<String, JsonObject> byPath = new HashMap<>();
        // Iterates over a copy, so reports the server appends in the meantime do not change the
        // list mid-loop.
        for (JsonObject report : new ArrayList<>(list)) {
            // A later report on the same path replaces an earlier one, so the map size counts
            // distinct paths, not requests.
            byPath.put(report.get("path").getAsString(), report);
        }
        return byPath;
    }

    @Test
    public void everyReportReachesTheBackendWithItsFields() throws Exception {
        new RegisterRequest().send();
        new UserUpdateRequest("organic").send();
        new PayRequest("p3m999", "p3m999", "pay_initial", "me").send();
        new ReceiptRequest("p3m999", "p3m999", "{\"productId\":\"com.nortara.tarotcard.pid.p3m999\"}").send();
        new RewardRequest("daily_reward", "daily", "day 1").send();
        new ConsumeRequest("spread_unlock").send();

        long end = System.currentTimeMillis() + 10000;
        // The loop stops once six distinct paths are recorded, or after the ten-second deadline.
        while (reports().size() < 6 && System.currentTimeMillis() < end) {
            // Idling the main looper runs any work the requests posted to it, and the sleep gives
            // the server thread time to record.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        Map<String, JsonObject> reports = reports();
        // Six holds only if each request produced its own path; a duplicate path or an unsent
        // request leaves fewer.
        assertEquals(6, reports.size());
        for (JsonObject report : reports.values()) {
            assertEquals("android", report.get("platform").getAsString());
            assertEquals(35, report.get("version_code").getAsInt());
        }
        assertEquals("organic", reports.get("user/update").get("mb_source").getAsString());

        JsonObject pay = reports.get("product/pay");
        assertEquals("pay_initial", pay.get("event").getAsString());
        assertEquals("me", pay.get("position").getAsString());
        // pay_initial carries the zero-quantity entry
        assertEquals(0, pay.get("quantity").getAsInt());

        JsonObject receipt = reports.get("asset/receipt");
        assertEquals("google", receipt.get("iap_source").getAsString());
        assertTrue(receipt.get("raw_receipt_data").toString().contains("pid.p3m999"));
        assertEquals(1, receipt.get("quantity").getAsInt());

        assertEquals("daily", reports.get("product/reward").get("activity_id").getAsString());
        // a spend is sent as a negative quantity
        JsonObject consume = reports.get("product/consume");
        assertEquals("spread_unlock", consume.get("internal_product_id").getAsString());
        // current must equal previous plus quantity: with quantity -210, a previous 500 gives a
        // current 290.
        assertEquals(consume.get("previous_asset").getAsInt() + consume.get("quantity").getAsInt(),
                consume.get("current_asset").getAsInt());
        assertEquals(-210, consume.get("quantity").getAsInt());
    }
}
