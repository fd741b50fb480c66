// Stand-in for the SDK class of this name (ad services can't be had here).
package com.facebook.ads;

public interface MediaViewListener {
    void onVolumeChange(MediaView mediaView, float volume);
    void onPause(MediaView mediaView);
    void onPlay(MediaView mediaView);
    void onEnterFullscreen(MediaView mediaView);
    void onComplete(MediaView mediaView);
    void onFullscreenBackground(MediaView mediaView);
    void onFullscreenForeground(MediaView mediaView);
    void onExitFullscreen(MediaView mediaView);
}
