// Stand-in for the GDT (Tencent) ad SDK's ADSize.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {}
}
