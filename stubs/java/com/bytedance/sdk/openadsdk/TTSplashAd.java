// Stand-in for the CSJ (Pangle) ad SDK's TTSplashAd: a tap on the view skips, otherwise the
// splash times over 3 s after the listener is set.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    private final View view;

    TTSplashAd(View view) {
        this.view = view;
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable timeOver = listener::onAdTimeOver;
        handler.postDelayed(timeOver, 3000);
        view.setOnClickListener(v -> {
            handler.removeCallbacks(timeOver);
            v.setOnClickListener(null);
            listener.onAdSkip();
        });
    }

    public interface AdInteractionListener {
        void onAdSkip();
        void onAdTimeOver();
    }
}
