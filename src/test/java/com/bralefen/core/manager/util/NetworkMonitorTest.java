package com.bralefen.core.manager.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.core.manager.CoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The monitor that the app's start registers tells its listeners when the network changes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void listenerHearsSwitchToWifi() {
        Context context = ApplicationProvider.getApplicationContext();
        List<String> states = new ArrayList<>();
        CoreManager.getNetworkMonitor().addListener((c, state) -> states.add(state));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(NetworkMonitor.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(NetworkMonitor.WIFI, states.get(states.size() - 1));
    }
}
