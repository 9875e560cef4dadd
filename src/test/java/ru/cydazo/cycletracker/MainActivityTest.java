/*
 * Checks that MainActivity registers BiometricAuth and sets FLAG_SECURE from stored settings, both
 * at start and again on resume.
 */
package ru.cydazo.cycletracker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Launch launch = new Launch();

    @Test
    public void startRegistersThePluginAndSecuresTheScreenUnlessTurnedOffWithNoPin() {
        assertNotNull(launch.start().getBridge().getPlugin("BiometricAuth"));
        // A pref line only writes storage, and the reported flag still reflects the last start, so
        // each stored value shows up only after the next start.
        assertTrue(launch.send("pref ct_secure_screen 0").endsWith("FLAG_SECURE=true"));
        launch.start();
        assertTrue(launch.send("pref ct_pin_hash abc").endsWith("FLAG_SECURE=false"));
        launch.start();
        // Started with ct_secure_screen 0 and a PIN hash, the screen stays secure; the empty value
        // written here takes effect at the next start.
        assertTrue(launch.send("pref ct_pin_hash ").endsWith("FLAG_SECURE=true"));
        launch.send("pref ct_pin_credential_v1 abc");
        launch.start();
        assertTrue(launch.send("pref ct_pin_credential_v1 ").endsWith("FLAG_SECURE=true"));
    }

    @Test
    public void resumeAppliesTheStoredSettingsOverSetSecureScreen() {
        launch.start();
        assertTrue(launch.send("setSecureScreen {\"enabled\":false}").endsWith("FLAG_SECURE=false"));
        assertTrue(launch.send("resume").endsWith("FLAG_SECURE=true"));
        launch.send("pref ct_secure_screen 0");
        launch.send("setSecureScreen");
        // Resume reapplies the stored 0 over the enable call just made, so the flag clears.
        assertTrue(launch.send("resume").endsWith("FLAG_SECURE=false"));
    }
}
