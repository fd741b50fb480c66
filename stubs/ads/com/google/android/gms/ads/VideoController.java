// Stand-in for the SDK class of this name (ad services can't be had here).
package com.google.android.gms.ads;

/** Never has video content. */
public class VideoController {
    /**
     * Always false, and callbacks are ignored; the SDK reports whether the ad has video.
     */
    public boolean hasVideoContent() { return false; }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {}

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {}
    }
}
