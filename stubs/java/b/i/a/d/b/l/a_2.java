// Stand-in for the ad SDK downloader's per-download settings (obfuscated name kept). No settings
// are fetched here, so every key gives its default.
package b.i.a.d.b.l;

public class a_2 {
    private static final a_2 DEFAULTS = new a_2();

    public static a_2 d(int downloadId) {
        return DEFAULTS;
    }

    public String g(String key, String defaultValue) {
        return defaultValue;
    }

    public long c(String key, long defaultValue) {
        return defaultValue;
    }
}
