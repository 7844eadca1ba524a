// Stand-in for the ad SDK downloader's phone maker checks (obfuscated name kept).
package b.i.a.d.b.n;

import android.os.Build;

public class d0 {
    public static boolean a() {
        return is("huawei");
    }

    public static boolean d() {
        return is("xiaomi");
    }

    public static boolean e() {
        return is("vivo");
    }

    public static boolean f() {
        return is("oppo");
    }

    private static boolean is(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
