// Stand-in for the ad SDK downloader's logger (obfuscated name kept).
package b.i.a.d.b.g;

import android.util.Log;

public class a_2 {
    public static void e(String tag, String message) {
        Log.i(tag, message);
    }
}
