// Stand-in for the GDT (Tencent) ad SDK's VideoOption: the placeholder ads have no video.
package com.qq.e.ads.cfg;

public class VideoOption {

    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) { return this; }
        public Builder setAutoPlayMuted(boolean muted) { return this; }

        public VideoOption build() { return new VideoOption(); }
    }
}
