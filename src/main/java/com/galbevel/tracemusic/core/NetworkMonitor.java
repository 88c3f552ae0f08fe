/*
 * Keeps the device's current connection type and tells listeners when it changes. The constructor
 * registers this receiver for connectivity broadcasts and sets the first state from detectState.
 * onReceive recomputes the type from each broadcast and notifies the listeners only when it
 * differs from the stored state. WiFi and WiMAX count as Wifi, any other connected network as
 * Cellular, and no connection as None.
 */
package com.galbevel.tracemusic.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galbevel.util.AppLog;

import java.util.ArrayList;

/**
 * Monitors the state of the Network and provides a way to notify when Network status changes.
 */
public class NetworkMonitor extends BroadcastReceiver {

    /**
     * The application context required for accessing systems services.
     */
    private final Context context;
    /**
     * The list of {@link com.galbevel.tracemusic.core.NetworkListener} that the monitor should dispatch updates.
     */
    private ArrayList<NetworkListener> listeners;
    /**
     * The last type reported, compared on each broadcast; None applies only until the
     * constructor's detectState call.
     */
    private ConnectionType state = ConnectionType.None;
    /**
     * Taken from each broadcast and used only in the log line.
     */
    private String reason;
    private boolean failover = false;

    /**
     * Default constructor for NetworkMonitor
     *
     * @param context the context used to register the receiver and access system services
     */
    public NetworkMonitor(Context context) {

        this.context = context;

        listeners = new ArrayList<>();

        // Registered before the first detectState call, so a change after that point also arrives
        // as a broadcast.
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        state = detectState();
    }

    public ConnectionType detectState() {

        AppLog.debug("NetworkManager", String.format("getIsConnected:%s", this));

        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();

        // A missing, unavailable or disconnected active network all give None.
        if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected())
            return ConnectionType.None;

        // WiFi and WiMAX connections both count as Wifi.
        boolean isWifi = networkInfo != null
                && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX);

        return isWifi ? ConnectionType.Wifi
                : ConnectionType.Cellular;
    }

    public void addListener(NetworkListener listener) {

        // A listener already in the list is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.debug("NetworkManager", String.format("onReceive:%s", this));

        String action = intent.getAction();

        // Broadcasts with any other action are ignored.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            // The extra defaults to false, so a broadcast without it counts as connected.
            boolean noConnection = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            boolean isConnected = !noConnection;

            reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            failover = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_IS_FAILOVER, false);
            ConnectionType connType = ConnectionType.None;

            if (isConnected) {

                ConnectivityManager conn = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conn.getActiveNetworkInfo();

                // WiFi and WiMAX connections both count as Wifi.
                boolean isWifi = networkInfo != null
                        && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX);

                // When the broadcast reports a connection but no active network info is found,
                // isWifi is false and the type becomes Cellular.
                connType = isWifi ? ConnectionType.Wifi
                        : ConnectionType.Cellular;
            }

            // Listeners hear only real changes: a Wifi broadcast while already Wifi notifies no
            // one, and a move from Wifi to None notifies each listener once.
            if (connType != state) {

                state = connType;

                // notify any listeners
                for (NetworkListener l : listeners) {
                    // Listeners run on the thread that delivers the broadcast, which is the main
                    // thread for a receiver registered without a handler.
                    l.onNetworkStateChanged(state);
                }

                AppLog.debug(
                        "NetworkManager",
                        String.format(
                                "onReceive: connected = %s, reason = %s, isfailover = %s",
                                state.toString(), reason,
                                failover));
            }
        }
    }
}
