package com.alvetro.niuwa.module.devicemangement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.ApiService;
import com.alvetro.niuwa.logic.network.request.RequestBodies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The account's other device is listed and removed after confirming; with no removal left, none can be. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementActivityTest {

    @Test
    public void removesOtherDevice() {
        Backend.startForApp();
        ApiService api = ApiClient.getInstance().getApiService();
        UserManager.getInstance().onLoginSuccess(api.putGuestUser().toBlocking().first());
        for (String id : new String[] {DeviceUtil.getDeviceId(), "tablet-2"}) {
            api.postDevice(RequestBodies.createJsonBody("{\"_id\":\"" + id + "\"}")).toBlocking().subscribe();
        }

        DeviceManagementActivity screen = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
        ViewGroup rows = screen.findViewById(R.id.extra_device_item_container);
        Learner.settleUntil(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.remove_device_btn).isEnabled());
        OnScreen.tap(rows.getChildAt(0).findViewById(R.id.remove_device_btn));
        shadowOf(Looper.getMainLooper()).idle();
        OnScreen.tap(screen.findViewById(R.id.confirm));
        Learner.settleUntil(() -> api.getDevices().toBlocking().first().data.devices.size() == 1);

        assertEquals(1, api.getDevices().toBlocking().first().data.devices.size());
        assertEquals(DeviceUtil.getDeviceId(), api.getDevices().toBlocking().first().data.devices.get(0).id);
    }

    @Test
    public void noRemovalLeftDisablesRemoving() {
        Backend.startForApp();
        ApiService api = ApiClient.getInstance().getApiService();
        UserManager.getInstance().onLoginSuccess(api.putGuestUser().toBlocking().first());
        for (String id : new String[] {DeviceUtil.getDeviceId(), "t1", "t2", "t3", "t4"}) {
            api.postDevice(RequestBodies.createJsonBody("{\"_id\":\"" + id + "\"}")).toBlocking().subscribe();
        }
        for (String id : new String[] {"t1", "t2", "t3"}) {
            api.deleteDevice(id).toBlocking().subscribe();
        }

        DeviceManagementActivity screen = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
        ViewGroup rows = screen.findViewById(R.id.extra_device_item_container);
        Learner.settleUntil(() -> rows.getChildCount() == 1);

        assertEquals("0", OnScreen.text((TextView) screen.findViewById(R.id.num)));
        assertFalse(OnScreen.shown(rows.getChildAt(0).findViewById(R.id.remove_device_btn)).isEnabled());
        assertFalse(OnScreen.shown(screen.findViewById(R.id.remove_current_device_btn)).isEnabled());
    }
}
