package ru.cydazo.cycletracker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.WindowManager;

import com.getcapacitor.MessageHandler;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: plays Android's part for the app under Robolectric, then takes lines from standard
 * input (a BiometricAuth call of the web layer, or an act of the user or the device) and prints
 * what the app shows after each. The tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private ActivityController<MainActivity> app;
    private int callbackId;

    @Test
    public void run() {
        start();
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            String line = in.nextLine().trim();
            if (!line.isEmpty()) {
                System.out.println(send(line));
            }
        }
    }

    /** Installs a WebView, enrols a biometric and brings MainActivity up as Android does. */
    MainActivity start() {
        PackageInfo webView = new PackageInfo();
        webView.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        biometrics(true);
        app = Robolectric.buildActivity(MainActivity.class).setup();
        return app.get();
    }

    /** Carries out one line of input; tells what last went back to the web layer, the window's flag and the prompt. */
    String send(String line) {
        String[] word = line.split(" ", 3);
        switch (word[0]) {
            case "touch":
                ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                break;
            case "cancel":
                ShadowBiometricPrompt.authenticateCurrentSessionWithError(androidx.biometric.BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                        ShadowBiometricPrompt.getCurrentPrompt().getNegativeButtonText().toString());
                break;
            case "biometrics":
                biometrics(word[1].equals("on"));
                break;
            case "pref":
                RuntimeEnvironment.getApplication().getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit().putString(word[1], word[2]).commit();
                break;
            case "resume":
                app.pause().stop().restart().start().resume();
                break;
            default:
                String options = line.substring(word[0].length()).trim();
                ((MessageHandler) shadowOf(app.get().getBridge().getWebView()).getJavascriptInterface("androidBridge")).postMessage(
                        "{\"type\":\"message\",\"callbackId\":\"" + ++callbackId + "\",\"pluginId\":\"BiometricAuth\",\"methodName\":\""
                        + word[0] + "\",\"options\":" + (options.isEmpty() ? "{}" : options) + "}");
        }
        for (int round = 0; round < 5; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        return shadowOf(app.get().getBridge().getWebView()).getLastEvaluatedJavascript() + " FLAG_SECURE="
                + ((app.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0)
                + (prompt == null ? "" : " prompt: " + prompt.getTitle() + " / " + prompt.getSubtitle() + " / " + prompt.getNegativeButtonText());
    }

    private static void biometrics(boolean enrolled) {
        ShadowBiometricManager manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(enrolled);
    }
}
