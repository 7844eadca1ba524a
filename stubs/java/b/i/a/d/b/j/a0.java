// Stand-in for the ad SDK downloader's retry scheduler (obfuscated name kept). Nothing downloads
// here, so a retry is only logged.
package b.i.a.d.b.j;

public class a0 {
    private static final a0 INSTANCE = new a0();

    public static a0 a() {
        return INSTANCE;
    }

    public void retry(int downloadId) {
        b.i.a.d.b.g.a_2.e("RetryScheduler", "retry download " + downloadId);
    }
}
