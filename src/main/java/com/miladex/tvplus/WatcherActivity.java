/*
 * Plays a live stream in a SurfaceView added at runtime to a FrameLayout bound from the layout.
 * onStart begins watching once: it picks a local IPv4 address, preferring the Wi-Fi address and
 * falling back to the first non-loopback IPv4 interface address, reads a channel from the session
 * preferences, and hands both to the playback engine. The watching flag keeps start and stop
 * paired, so onBackPressed and onDestroy can both call stopWatch and only the first acts. onStop
 * leaves the stream running.
 */
package com.miladex.tvplus;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import app.cybrook.trackview.R;

import butterknife.BindView;

import com.miladex.base.AppSession;
import com.miladex.base.VFragmentActivity;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

import org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile;

import app.navigation.Logger;

/**
 * Watcher activity for TV+.
 * Shows the stream started with ViEAndroidJavaAPIPlayFile StartWatch.
 */
public class WatcherActivity extends VFragmentActivity {
    @BindView(R.id.llRemoteView)
    FrameLayout _layout;

    /**
     * Created in startWatch, then removed and cleared in stopWatch; null while not watching.
     */
    private SurfaceView surfaceView;
    /**
     * Set true only after StartWatch is called, whatever its outcome; guards startWatch and
     * stopWatch against running twice.
     */
    private boolean watching;

    /**
     * Walks every interface and address in enumeration order and returns the first non-loopback
     * match: an IPv4 string when useIPv4, otherwise an upper-cased IPv6 string; returns an empty
     * string if none matches or enumeration throws.
     */
    private String getLocalIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // IPv6 text always contains a colon and dotted IPv4 text never does, so
                        // the colon test splits the two families.
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                // For fe80::1%wlan0 the delimiter is at index 7, giving FE80::1;
                                // without a percent sign the whole address is upper-cased.
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error("WatcherActivity getIPAddress failed: " + ex.toString());
        }
        return "";
    }

    private boolean isWatching() {
        return this.watching;
    }

    /**
     * Adds a fresh SurfaceView to the layout before starting, so the engine gets a surface that is
     * already attached; does nothing if already watching.
     */
    private void startWatch(){
        if (this.isWatching()) {
            Logger.debug("startWatch: already started");
            return;
        }
        this.surfaceView = new SurfaceView(this);
        this._layout.addView(this.surfaceView);

        String localIp = getWifiIpAddress(this);
        if (localIp == "") {
            Logger.debug("no wifi ip");
            // Falls back to the first non-loopback IPv4 address from any interface, which may
            // itself be empty.
            localIp = getLocalIpAddress(true);
        }
        Logger.debug("use local ip %s", localIp);

        // The channel comes from the session preference stored under lsB.
        String channel = AppSession.getInstance().getPreference("lsB");
        ViEAndroidJavaAPIPlayFile
            .get()
            .StartWatch(surfaceView, localIp, channel);

        // Set only after StartWatch returns, so an exception from it leaves the flag false.
        this.watching = true;
    }

    /**
     * Stops the engine, then detaches and drops the surface; skipped when not watching.
     */
    private void stopWatch(){
        if (!this.isWatching()) {
            Logger.debug("stopWatch: not started");
            return;
        }
        ViEAndroidJavaAPIPlayFile.get().StopWatch();
        this.watching = false;
        this._layout.removeView(this.surfaceView);
        this.surfaceView = null;
    }


    /**
     * Returns the Wi-Fi IPv4 address as dotted text, or an empty string if any step throws.
     */
    private String getWifiIpAddress(Context context) {
        String ipAddr = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // WifiManager reports the address as an int with the first octet in the low byte.
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                ipAddress = Integer.reverseBytes(ipAddress);
            }
            // toByteArray gives the minimal two's-complement bytes: 0xC0A80105 yields C0 A8 01 05,
            // but an int of 0 yields a single byte, getByAddress rejects that length, and the
            // catch leaves the empty string.
            byte[] bytes = BigInteger.valueOf(ipAddress).toByteArray();
            InetAddress inetAddress = InetAddress.getByAddress(bytes);
            ipAddr = inetAddress.getHostAddress();
        } catch (Exception ex) {
            Logger.error("WatcherActivity wifiIpAddress failed: " + ex.toString());
        }
        return ipAddr;
    }

    @Override
    public void onBackPressed() {
        Logger.debug("WatcherActivity onBackPressed");
        // Stops first, so the later onDestroy finds the flag false and skips a second stop.
        this.stopWatch();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("WatcherActivity onCreate");
        super.onCreate(savedInstanceState);
        // Starts not watching so the first onStart begins the stream.
        this.watching = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watcher;
    }

    @Override
    protected void onDestroy() {
        Logger.debug("WatcherActivity onDestroy");
        this.stopWatch();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Logger.debug("WatcherActivity onStart");
        super.onStart();
        // Because onStop never stops the stream, the flag is still true when the activity returns
        // to the foreground, so the stream is not restarted.
        if (!this.isWatching()) {
            this.startWatch();
        }
    }

    @Override
    protected void onStop()
    {
        // Leaves the stream running; only back press and destruction stop it.
        Logger.debug("WatcherActivity onStop");
        super.onStop();
    }
}
