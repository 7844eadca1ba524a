// Stand-in for the CSJ (Pangle) ad SDK's TTAdDislike.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();
        void onCancel();
        void onSelected(int position, String value, boolean enforce);
    }
}
