// Stand-in for the GDT (Tencent) ad SDK's NativeExpressADView: a coloured placeholder with the
// word "AD"; render() reports render success and exposure.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class NativeExpressADView extends TextView {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setText("AD");
        setTextSize(48);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(142, 36, 170));
    }

    /** An image ad (pattern 1), not a video (2). */
    public AdData getBoundData() {
        return () -> 1;
    }

    /** The placeholder plays no video, so the media listener is never called. */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {}

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }

    public void destroy() {}

    public interface AdData {
        int getAdPatternType();
    }
}
