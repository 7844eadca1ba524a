// Stand-in for the GDT (Tencent) ad SDK's RewardVideoAD: no network; a load is cached at once and
// valid for 30 minutes; showing it reports show, complete and close; with closedEarly (a test
// control) show and close only.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.VideoAdValidity;

public class RewardVideoAD {
    public static boolean closedEarly;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cached;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            cached = true;
            expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public VideoAdValidity checkValidity() {
        if (!cached) return VideoAdValidity.NONE_CACHE;
        if (shown) return VideoAdValidity.SHOWED;
        if (SystemClock.elapsedRealtime() > expireTimestamp) return VideoAdValidity.OVERDUE;
        return VideoAdValidity.VALID;
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        handler.post(() -> {
            listener.onADShow();
            if (!closedEarly) listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
