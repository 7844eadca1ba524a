// Stand-in for the ad SDK downloader's component holder (obfuscated name kept): takes the app
// context for the download module and holds the executor.
package b.i.a.d.b.e;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import b.i.a.c.g$y;

public class c_2 {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void g(Context context) {
        g$y.init(context.getApplicationContext());
    }

    public static ExecutorService q() {
        return EXECUTOR;
    }
}
