package com.alvetro.niuwa.module.devicemangement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.ApiService;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.module.settings.SettingsActivity;
import com.alvetro.niuwa.module.settings.fragment.SettingPageFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** From settings, the account's other device is listed and removed after confirming; with no removal left, none can be. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementActivityTest {

    @Test
    public void removesOtherDevice() {
        Learner.signIn("parent-with-two-devices", "Mia", 1588291200000L);
        ApiService api = ApiClient.getInstance().getApiService();
        for (String id : new String[] {DeviceUtil.getDeviceId(), "tablet-2"}) {
            api.postDevice(RequestBodies.createJsonBody("{\"_id\":\"" + id + "\"}")).toBlocking().subscribe();
        }

        DeviceManagementActivity screen = open();
        ViewGroup rows = screen.findViewById(R.id.extra_device_item_container);
        Learner.settleUntil(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.remove_device_btn).isEnabled());
        OnScreen.tap(rows.getChildAt(0).findViewById(R.id.remove_device_btn));
        Learner.settle();
        OnScreen.tap(screen.findViewById(R.id.confirm));
        TextView chances = screen.findViewById(R.id.num);
        Learner.settleUntil(() -> "2".equals(chances.getText().toString()));
        // the rows came with the count, in the same answer: let the next frame lay them out
        Learner.settle();

        // this device goes by the name the app sends (maker and model)
        assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL,
                OnScreen.text((TextView) screen.findViewById(R.id.current_device_name)));
        // one chance used, and no other device is left
        assertEquals("2", OnScreen.text(chances));
        assertEquals("无其他设备", OnScreen.text((TextView) rows.getChildAt(0).findViewById(R.id.device_name_txt)));
    }

    /** A device that may not read its phone id goes by an id of its own, not by one that every such device shares. */
    @Test
    public void deviceWithoutPhoneIdKeepsAnIdOfItsOwn() {
        assertNotEquals("1", DeviceUtil.getDeviceId());
        assertEquals(DeviceUtil.getDeviceId(), DeviceUtil.getDeviceId());
    }

    /** The device page as the parent reaches it: the settings page's row, from the Mine tab's gear. */
    private static DeviceManagementActivity open() {
        SettingsActivity settings = SettingPageFragmentTest.openSettings();
        OnScreen.tap(settings.findViewById(R.id.device_management));
        return Learner.open(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void noRemovalLeftDisablesRemoving() {
        Learner.signIn("parent-with-no-removal-left", "Mia", 1588291200000L);
        ApiService api = ApiClient.getInstance().getApiService();
        for (String id : new String[] {DeviceUtil.getDeviceId(), "t1", "t2", "t3", "t4"}) {
            api.postDevice(RequestBodies.createJsonBody("{\"_id\":\"" + id + "\"}")).toBlocking().subscribe();
        }
        for (String id : new String[] {"t1", "t2", "t3"}) {
            api.deleteDevice(id).toBlocking().subscribe();
        }

        DeviceManagementActivity screen = open();
        ViewGroup rows = screen.findViewById(R.id.extra_device_item_container);
        Learner.settleUntil(() -> rows.getChildCount() == 1);

        assertEquals("0", OnScreen.text((TextView) screen.findViewById(R.id.num)));
        assertFalse(OnScreen.shown(rows.getChildAt(0).findViewById(R.id.remove_device_btn)).isEnabled());
        assertFalse(OnScreen.shown(screen.findViewById(R.id.remove_current_device_btn)).isEnabled());
    }
}
