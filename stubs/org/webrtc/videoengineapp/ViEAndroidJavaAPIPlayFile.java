// Stand-in for the old WebRTC "ViE" sample engine facade (org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile),
// a native video engine. It keeps the surfaces and the watch state it is given and plays no video.
package org.webrtc.videoengineapp;

import android.view.SurfaceView;

public class ViEAndroidJavaAPIPlayFile {
    private static final ViEAndroidJavaAPIPlayFile instance = new ViEAndroidJavaAPIPlayFile();

    private SurfaceView remoteSurface;
    private SurfaceView watchSurface;
    private String watchIp;
    private String watchChannel;
    private boolean watching;

    public static ViEAndroidJavaAPIPlayFile get() {
        return instance;
    }

    public void SetRemoteSurface(SurfaceView surface) {
        remoteSurface = surface;
    }

    public void StartWatch(SurfaceView surface, String ip, String channel) {
        watchSurface = surface;
        watchIp = ip;
        watchChannel = channel;
        watching = true;
    }

    public void StopWatch() {
        watching = false;
        watchSurface = null;
    }

    public SurfaceView getRemoteSurface() {
        return remoteSurface;
    }

    public boolean isWatching() {
        return watching;
    }

    public String getWatchIp() {
        return watchIp;
    }

    public String getWatchChannel() {
        return watchChannel;
    }

    public SurfaceView getWatchSurface() {
        return watchSurface;
    }
}
