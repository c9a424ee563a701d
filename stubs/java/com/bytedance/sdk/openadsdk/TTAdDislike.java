// Plain stand-in (stubs/java) for the ads SDK's dislike type (the ads service is not rebuilt):
// holds the callback for the reason a user gives for closing an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
