package com.solronix.acneintelligence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app from its launcher under Robolectric with the backend stand-in on this
 * machine, and prints the screen it settles on and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() {
        AppDriver driver = new AppDriver();
        try {
            driver.launch();
            System.out.println("Backend stand-in: " + driver.server.baseUrl());
            System.out.println("Screen: " + driver.screen());
            for (String text : driver.visibleTexts()) {
                System.out.println("  " + text);
            }
        } finally {
            driver.stop();
        }
    }
}
