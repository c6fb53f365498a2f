/*
 * Checks that resource ids kept as plain numbers, in ResourceIds arrays and as literals, resolve
 * to a resource of the expected kind. The three string arrays must name string resources, and the
 * three drawable arrays must load. Single literals are checked for a raw stream, a style and a
 * colour. For each static field of three id holder classes, the entry name of its value must equal
 * the field's name, so an id pointing at another resource fails.
 */
package com.nortara.tarotcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource id that the code holds as a number resolves to a resource of the right kind. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    @Test
    public void literalIdsResolve() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (int[] ids : new int[][]{ResourceIds.launcherIconIds, ResourceIds.themeIconIds, ResourceIds.themeIconAltIds}) {
            for (int id : ids) {
                assertEquals("string", res.getResourceTypeName(id));
                // A missing id makes the lookup throw Resources.NotFoundException, so the loop
                // fails on the first bad id.
                assertNotNull(res.getString(id));
            }
        }
        // AppUtils.getZodiacIndex parses these as "M/D - M/D"
        assertEquals("3/21 - 4/19", res.getString(ResourceIds.launcherIconIds[0]));
        for (int[] ids : new int[][]{ResourceIds.backgroundIds, ResourceIds.iconSizeIds, ResourceIds.layoutIds}) {
            for (int id : ids) {
                assertNotNull(res.getDrawable(id, null));
            }
        }
        // try-with-resources closes the stream even when the assertion fails.
        try (InputStream in = res.openRawResource(2131623939)) { // SplashView's video
            assertNotNull(in);
        }
        assertEquals("style", res.getResourceTypeName(2131755186)); // ExitDialog's window animations
        // The result is not checked: the line passes whenever the lookup does not throw.
        res.getColor(2131099811, null); // FeedbackHelper's colours
        for (Class<?> holder : new Class<?>[]{android.support.transition.R.id.class,
                net.vallara.ads.adadapter.resources.Resources2.Id.class,
                net.vallara.ads.adadapter.resources.Resources2.Layout.class}) {
            for (Field field : holder.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue; // a field that Robolectric's instrumentation adds
                }
                // The holder's name is the message, so a failure names both the class and the
                // field.
                assertEquals(holder.getName(), field.getName(), res.getResourceEntryName(field.getInt(null)));
            }
        }
    }
}
