package com.nortara.tarotcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts the backend stand-in and the app under Robolectric as a user would and writes a screenshot.
 * Its name does not match Surefire's default includes, so plain "mvn test" never runs it.
 *
 * <pre>
 * mvn -q test -Dtest=LaunchApp                       # launcher activity -> target/screenshots/launch.png
 *     -Dapp.activity=.horoscope.HoroscopeActivity    # start another activity instead (leading '.' = app package)
 *     -Dapp.extras=start_source=2,article_id=a1      # extras for it (ints, true/false, else strings)
 *     -Dapp.click=mt                                 # click a view (id name, decimal or 0x hex id) of the open dialog or the
 *                                                    # activity, follow the started activity
 *     -Dapp.shot=target/other.png -Dapp.settle.ms=500
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        backend.BackendServer.start(18080);
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("app.activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        for (String pair : System.getProperty("app.extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            if (kv[1].matches("-?\\d+")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else if (kv[1].equals("true") || kv[1].equals("false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        Activity activity = start(intent);

        String click = System.getProperty("app.click", "");
        if (!click.isEmpty()) {
            int id = click.matches("\\d+|0x\\p{XDigit}+")
                    ? Integer.decode(click)
                    : app.getResources().getIdentifier(click, "id", app.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view == null) {
                view = activity.findViewById(id);
            }
            if (view == null) {
                throw new IllegalArgumentException("no view with id " + click + " in " + activity);
            }
            view.performClick();
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
            }
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        View[] above = dialog != null && dialog.isShowing() ? new View[]{dialog.getWindow().getDecorView()} : new View[0];
        File shot = Screenshots.write(activity.getWindow().getDecorView(),
                new File(System.getProperty("app.shot", "target/screenshots/launch.png")), above);
        System.out.println("LaunchApp: " + activity.getClass().getName() + " -> " + shot.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " is not in the build yet (README lists the files still out)");
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("app.settle.ms", 500)));
    }
}
