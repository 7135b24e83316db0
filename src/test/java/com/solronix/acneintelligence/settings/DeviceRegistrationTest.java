package com.solronix.acneintelligence.settings;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.StandInUser;
import com.solronix.acneintelligence.services.SavePushDetailsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torveren.CommonClasses.SharedPreferenceUtils;

import static org.junit.Assert.assertEquals;

/** SavePushDetailsService, started by the splash, registers device and token through DeviceInformation. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void deviceIsRegisteredOncePerSession() {
        new StandInUser(driver, "device@example.com").analysed().seedLogin();
        driver.launch();
        driver.runStartedServices();
        assertEquals(1, driver.server.deviceRequests());
        JsonObject device = driver.server.device("device@example.com");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("PushId").getAsString());
        assertEquals("Android", device.get("DevicePlatform").getAsString());
        assertEquals(1, SharedPreferenceUtils.getSharedPreferenceInt(AppDriver.app(), "push_token_synced", -1));

        // Started again in the same session (the sign-in screen starts it too): nothing more is sent.
        AppDriver.app().startService(new Intent(AppDriver.app(), SavePushDetailsService.class));
        driver.runStartedServices();
        assertEquals(1, driver.server.deviceRequests());

        // A changed system language is sent again at once.
        SharedPreferenceUtils.setSharedPreferenceValue(AppDriver.app(), "default_language", "fr-FR");
        AppDriver.app().startService(new Intent(AppDriver.app(), SavePushDetailsService.class));
        driver.runStartedServices();
        assertEquals(2, driver.server.deviceRequests());

        // A new session (the next launch) registers again.
        SettingsSetup.relaunch(driver);
        driver.runStartedServices();
        assertEquals(3, driver.server.deviceRequests());
    }
}
