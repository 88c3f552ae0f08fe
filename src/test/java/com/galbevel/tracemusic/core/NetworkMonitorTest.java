/*
 * Checks that NetworkMonitor tells its listeners only when the connection type changes, driving it
 * with connectivity broadcasts under Robolectric. broadcast sets a connected active network of the
 * given type on the shadow ConnectivityManager and sends CONNECTIVITY_ACTION with the
 * no-connectivity flag. It then idles the main looper, so the receiver has run before it returns.
 */
package com.galbevel.tracemusic.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void broadcast(int type, boolean noConnectivity) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(conn).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
        // Without idling the main looper, the broadcast would still be pending when the next one
        // is sent or the assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenersHearOnlyChangesOfType() {
        // The active network at start seeds the monitor's state, so the same type next is no change.
        broadcast(ConnectivityManager.TYPE_MOBILE, false);
        // Built after the first broadcast, so mobile is its starting type.
        NetworkMonitor monitor = new NetworkMonitor(context);
        List<ConnectionType> heard = new ArrayList<>();
        NetworkListener listener = heard::add;
        monitor.addListener(listener);
        // The same listener is added twice, yet the expected list has one entry per change.
        monitor.addListener(listener);

        // Mobile again is no change, wifi gives Wifi and mobile gives Cellular. WiMAX is expected
        // as Wifi, and mobile with the no-connectivity flag set gives None despite the active
        // network info.
        broadcast(ConnectivityManager.TYPE_MOBILE, false);
        broadcast(ConnectivityManager.TYPE_WIFI, false);
        broadcast(ConnectivityManager.TYPE_MOBILE, false);
        broadcast(ConnectivityManager.TYPE_WIMAX, false);
        broadcast(ConnectivityManager.TYPE_MOBILE, true);

        assertEquals(Arrays.asList(ConnectionType.Wifi, ConnectionType.Cellular, ConnectionType.Wifi, ConnectionType.None),
                heard);
    }
}
