/*
 * Robolectric test of DeviceUtils' id fallback order and its info JSON. It runs as one sequence
 * because each step builds on the settings, prefs and telephony state left by the step before.
 */
package com.uzmap.pkg.util.system;

import static android.provider.Settings.Secure.ANDROID_ID;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void deviceIdImeiElseStoredElseFallback_info() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String aid = "a1b2c3d4e5f60708";
        // Mode 0 is MODE_PRIVATE. The test seeds this prefs file's device_id entry and later
        // checks that DeviceUtils rewrote it.
        SharedPreferences prefs = app.getSharedPreferences("UzAppStorage", 0);
        Settings.Secure.putString(app.getContentResolver(), ANDROID_ID, aid);
        prefs.edit().putString("device_id", "0000000000").commit();
        assertEquals(aid, DeviceUtils.getDeviceId(app));
        assertEquals(aid, prefs.getString("device_id", null));
        // Once an id is stored, a new ANDROID_ID must not change the answer.
        Settings.Secure.putString(app.getContentResolver(), ANDROID_ID, "99887766554433aa");
        assertEquals(aid, DeviceUtils.getDeviceId(app));

        // The IMEI set below is expected to take over only after this grant.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        var phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setImei("860000000000001");
        phone.setLine1Number("138");
        assertEquals("860000000000001", DeviceUtils.getDeviceId(app));

        JSONObject info = DeviceUtils.getDeviceInfo(app);
        assertEquals("860000000000001", info.getString("i"));
        // ai is expected to report the current ANDROID_ID, not the stored device_id.
        assertEquals("99887766554433aa", info.getString("ai"));
        assertEquals("MTM4", info.getString("p"));
        // Only the presence of m and ip is checked, because their values are not pinned by
        // anything the test sets.
        assertTrue(info.has("m") && info.has("ip"));
    }
}
