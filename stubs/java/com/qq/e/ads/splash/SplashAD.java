// Stand-in for the GDT (Tencent) ad SDK's SplashAD: no network; shows a coloured placeholder with
// the word "AD" that is dismissed when tapped or after 3 s.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {
    private final Context context;
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable dismiss = listener::onADDismissed;
        handler.post(() -> {
            TextView view = new TextView(context);
            view.setText("AD");
            view.setTextSize(48);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.rgb(67, 160, 71));
            view.setOnClickListener(v -> {
                handler.removeCallbacks(dismiss);
                v.setOnClickListener(null);
                dismiss.run();
            });
            container.addView(view);
            // Only onADPresent and later onADDismissed are called here; the SDK also reports
            // onADLoaded, onADExposure and onADTick during its countdown.
            listener.onADPresent();
            handler.postDelayed(dismiss, 3000);
        });
    }
}
