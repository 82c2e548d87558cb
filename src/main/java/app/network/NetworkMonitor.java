/*
 * Answers connectivity queries from the platform ConnectivityManager and reacts to connectivity
 * broadcasts. Each query fetches fresh active network info and caches nothing. Once
 * registerReceiver has been called with a context, each CONNECTIVITY_ACTION broadcast runs
 * onConnectivityChanged. That method posts a NetworkChangeEvent, requests a CloudSync sync when
 * credentials are stored, and records the coarse network type in AppSession.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.base.TrackViewApp;
import com.miladex.storage.CloudSync;

import events.EventBus;
import events.NetworkChangeEvent;

import app.navigation.Logger;

public class NetworkMonitor {

    /**
     * Codes are 0 when not connected or connecting, 1 for connected Wi-Fi and 2 otherwise; a
     * network that is still connecting passes isConnected but fails isWifi, so it gives 2.
     */
    public static int getNetworkType() {
        if(!isConnected()) {
            return 0;
        } else if(isWifi()) {
            return 1;
        } else {
            return 2;
        }
    }

    public static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) TrackViewApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static int getActiveNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return info.getType();
        }
        // -1 means no active network or one that is not fully connected; otherwise the platform
        // type constant is returned.
        return -1;
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                onConnectivityChanged();
            }
        }
    };

    public static void onConnectivityChanged() {
        Logger.debug("_connectionReceiver: " + getActiveNetworkInfo());

        // The event carries isConnected, so a network that is only connecting is already reported
        // as connected.
        EventBus.post(new NetworkChangeEvent(isConnected()));

        if (AppPrefs.hasStoredCredentials()) {
            CloudSync.requestSync(true);
        }

        // Stored after the sync request, using the same 0, 1, 2 codes as getNetworkType.
        AppSession.getInstance().setNetworkType(getNetworkType());
    }

    public static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);
    }
}
