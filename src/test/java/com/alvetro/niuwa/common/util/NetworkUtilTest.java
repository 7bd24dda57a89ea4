package com.alvetro.niuwa.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** MainActivity asks before an upgrade download on type 2 (mobile data). */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void typeIsNoneWifiOrMobile() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkUtil.NETWORK_MOBILE, NetworkUtil.getNetworkType(app));
        assertTrue(NetworkUtil.isNetworkAvailable());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkUtil.NETWORK_WIFI, NetworkUtil.getNetworkType(app));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetworkUtil.NETWORK_NONE, NetworkUtil.getNetworkType(app));
        assertFalse(NetworkUtil.isNetworkAvailable());
    }
}
