// Stand-in for the ad SDK downloader's retry task (obfuscated name kept).
package b.i.a.d.b.j;

public class z implements Runnable {
    private final a0 scheduler;
    private final int downloadId;

    public z(a0 scheduler, int downloadId) {
        this.scheduler = scheduler;
        this.downloadId = downloadId;
    }

    @Override
    public void run() {
        scheduler.retry(downloadId);
    }
}
