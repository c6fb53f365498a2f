// Stand-in for Fabric (io.fabric.sdk.android.Fabric, named c as its callers name it) and its
// Builder (a_2): Fabric.with keeps the first instance and starts each kit on the given executor.
// No crash-report server is reached.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c {
    private static c singleton;

    private final Context context;
    private final List<com.b.a.a_2> kits;
    private final ExecutorService executor;

    c(Context context, List<com.b.a.a_2> kits, ExecutorService executor) {
        this.context = context;
        this.kits = kits;
        this.executor = executor;
    }

    /** Fabric.with */
    public static synchronized c a(c fabric) {
        if (singleton == null) {
            singleton = fabric;
            for (final com.b.a.a_2 kit : fabric.kits) {
                fabric.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        kit.start(fabric.context);
                    }
                });
            }
            Log.i("Fabric", "started with " + fabric.kits.size() + " kit(s)");
        }
        return singleton;
    }

    public static class a_2 {
        private final Context context;
        private final List<com.b.a.a_2> kits = new ArrayList<>();
        private ExecutorService executor;

        public a_2(Context context) {
            this.context = context.getApplicationContext();
        }

        /** kits */
        public a_2 a(com.b.a.a_2 kit) {
            kits.add(kit);
            return this;
        }

        /** threadPoolExecutor */
        public a_2 a(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        /** build */
        public c a() {
            // With no executor set, this stub starts the kits one after another on a single
            // thread, unlike Fabric, whose builder then makes its own priority thread pool.
            return new c(context, kits, executor != null ? executor : Executors.newSingleThreadExecutor());
        }
    }
}
