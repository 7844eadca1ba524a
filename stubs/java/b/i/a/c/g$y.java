// Stand-in for an ad SDK download-module class (obfuscated name kept): the app context, the
// dialog holder and the failure monitor.
package b.i.a.c;

import android.content.Context;
import android.util.Log;

public class g$y {
    private static Context context;
    private static final g$y$d HOLDER = new g$y$d();
    private static final Monitor MONITOR = new Monitor();

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context a() {
        return context;
    }

    public static b.i.a.a.a.d.a_2 u() {
        return HOLDER;
    }

    public static Monitor s() {
        return MONITOR;
    }

    public static class Monitor {
        public void a(Object model, b.i.a.d.b.f.a_2 error, int type) {
            Log.w("InstallGuide", "failed, type " + type + ": " + error.getMessage());
        }
    }
}
