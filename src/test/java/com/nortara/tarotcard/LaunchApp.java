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
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
 *     -Dapp.click=consent_accept,launcher,mn         # click views in order (id name, decimal or 0x hex id) of the open
 *                                                    # dialog or the activity, following each started activity; "back"
 *                                                    # presses back, "launcher" taps the app's icon again
 *     -Dapp.shot=target/other.png -Dapp.settle.ms=500
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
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
        // the screens opened so far, the one on top last, as the back stack holds them
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(start(intent));
        for (String click : System.getProperty("app.click", "").split(",")) {
            Activity activity = stack.peek().get();
            if (click.isEmpty()) {
                continue;
            }
            if (click.equals("back")) {
                activity.onBackPressed();
                settle();
                // the screen below comes back when the app lets the top one close
                if (activity.isFinishing() && stack.size() > 1) {
                    stack.pop().pause().stop().destroy();
                    stack.peek().restart().resume();
                    settle();
                }
                continue;
            }
            if (click.equals("launcher")) {
                // the app's icon again brings the singleTask launcher screen back over the ones above it
                if (stack.size() > 1) {
                    stack.pop().pause().stop().destroy();
                    while (stack.size() > 1) {
                        stack.pop().destroy();
                    }
                    stack.peek().newIntent(intent).restart().resume();
                    settle();
                }
                continue;
            }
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
                stack.peek().pause().stop();
                stack.push(start(next));
            }
        }

        Activity activity = stack.peek().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View[] above = dialog != null && dialog.isShowing() ? new View[]{dialog.getWindow().getDecorView()} : new View[0];
        File shot = Screenshots.write(activity.getWindow().getDecorView(),
                new File(System.getProperty("app.shot", "target/screenshots/launch.png")), above);
        System.out.println("LaunchApp: " + activity.getClass().getName() + " -> " + shot.getAbsolutePath());
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " is not an activity of the app");
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller;
    }

    /** Runs the main looper in 100 ms steps with short real pauses, for the backend stand-in's answers on other threads. */
    private static void settle() throws InterruptedException {
        for (long ms = Long.getLong("app.settle.ms", 500); ms > 0; ms -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
            Thread.sleep(10);
        }
    }
}
