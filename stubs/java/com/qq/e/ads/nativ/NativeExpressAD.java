// Stand-in for the GDT (Tencent) ad SDK's NativeExpressAD: no network; a load answers on the main
// looper with placeholder views.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    /** When set (by a test), every load answers onNoAD. */
    public static boolean noAd;

    private final Context context;
    private final NativeExpressADListener listener;

    /**
     * Size and posId are dropped in this stub, while the SDK uses them to request and size the ad.
     */
    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Video options are ignored here, and so is the play policy below.
     */
    public void setVideoOption(VideoOption option) {}

    public void setVideoPlayPolicy(int policy) {}

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noAd) {
                listener.onNoAD(new AdError(5004, "no ad"));
                return;
            }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                views.add(new NativeExpressADView(context, listener));
            }
            listener.onADLoaded(views);
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);
        void onADLoaded(List<NativeExpressADView> views);
        void onRenderFail(NativeExpressADView view);
        void onRenderSuccess(NativeExpressADView view);
        void onADExposure(NativeExpressADView view);
        void onADClicked(NativeExpressADView view);
        void onADClosed(NativeExpressADView view);
        void onADLeftApplication(NativeExpressADView view);
        void onADOpenOverlay(NativeExpressADView view);
        void onADCloseOverlay(NativeExpressADView view);
    }
}
