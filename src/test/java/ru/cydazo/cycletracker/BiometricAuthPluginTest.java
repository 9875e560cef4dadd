/*
 * Checks the BiometricAuth plugin's replies by sending lines through Launch and matching fragments
 * of the text it returns: the last JavaScript sent back, the secure flag and any open prompt.
 */
package ru.cydazo.cycletracker;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BiometricAuthPluginTest {

    private final Launch launch = new Launch();

    @Before
    public void start() {
        // Brings MainActivity up with a biometric enrolled; send needs the activity this creates.
        launch.start();
    }

    @Test
    public void isAvailableTellsWhetherTheDeviceHasABiometric() {
        assertTrue(launch.send("isAvailable").contains("\"data\":{\"available\":true}"));
        // Turns the shadowed device's ability to authenticate off, so the next query reports
        // false.
        launch.send("biometrics off");
        assertTrue(launch.send("isAvailable").contains("\"data\":{\"available\":false}"));
    }

    @Test
    public void authenticateResolvesOnAMatchAndRejectsOnAnError() {
        assertTrue(launch.send("authenticate {\"title\":\"Вход\"}").endsWith("prompt: Вход / Подтвердите личность / Ввести PIN-код"));
        assertTrue(launch.send("touch").contains("\"data\":{\"authenticated\":true}"));
        launch.send("authenticate");
        // The cancel line rejects with the prompt's negative button text as its message.
        assertTrue(launch.send("cancel").contains("\"error\":{\"message\":\"Ввести PIN-код\",\"code\":\"BIOMETRIC_CANCELLED\"}"));
    }

    @Test
    public void setSecureScreenSetsOrClearsTheFlagThenResolves() {
        assertTrue(launch.send("setSecureScreen {\"enabled\":false}").endsWith("\"success\":true}) FLAG_SECURE=false"));
        // With no options the flag is set again, undoing the call above.
        assertTrue(launch.send("setSecureScreen").endsWith("\"success\":true}) FLAG_SECURE=true"));
    }
}
