package com.solronix.acneintelligence;

import com.solronix.acneintelligence.activities.LoginActivity;
import com.solronix.acneintelligence.fragments.AppIntoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torveren.CommonClasses.StaticValues;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void launcherOpensTheIntroWithASession() {
        driver.launch();
        assertTrue(driver.screen(), driver.top() instanceof LoginActivity);
        assertTrue(driver.screen(), driver.topFragment() instanceof AppIntoFragment);
        assertFalse(StaticValues.sessionID.isEmpty());
    }
}
