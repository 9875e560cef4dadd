/*
 * Gives the web layer three bridge calls: whether weak-class biometrics can be used now, a system
 * biometric prompt that settles the call from its callback, and a switch for the window's
 * FLAG_SECURE. The prompt and the window change run on the UI thread through runOnUiThread, and
 * the call is resolved or rejected from there. The availability check and the prompt use the same
 * authenticator set, so their answers agree.
 */
package ru.cydazo.cycletracker;

import android.view.WindowManager;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Capacitor-плагин для биометрической аутентификации и управления
 * FLAG_SECURE (защита от скриншотов / скрытие содержимого в Recents).
 */
@CapacitorPlugin(name = "BiometricAuth")
public class BiometricAuthPlugin extends Plugin {

    /**
     * Only a biometric class is allowed, with no device credential, so the prompt must set
     * negative button text.
     */
    private static final int AUTHENTICATORS =
            BiometricManager.Authenticators.BIOMETRIC_WEAK;

    /** Проверить доступность биометрии. */
    @PluginMethod
    public void isAvailable(PluginCall call) {
        BiometricManager bm = BiometricManager.from(getContext());
        // Any status but BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled, gives
        // available false.
        boolean ok = bm.canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS;
        JSObject res = new JSObject();
        res.put("available", ok);
        call.resolve(res);
    }

    /** Запустить нативный диалог BiometricPrompt. */
    @PluginMethod
    public void authenticate(PluginCall call) {
        FragmentActivity activity = getActivity();
        activity.runOnUiThread(() -> {
            BiometricPrompt prompt = new BiometricPrompt(activity,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(
                            BiometricPrompt.AuthenticationResult result) {
                        JSObject res = new JSObject();
                        res.put("authenticated", true);
                        call.resolve(res);
                    }
                    @Override
                    public void onAuthenticationError(int code, CharSequence msg) {
                        // Every error rejects with this one code, including the negative button
                        // and a dismissed dialog. A single unrecognised attempt does not settle
                        // the call, so the prompt stays open.
                        call.reject(msg.toString(), "BIOMETRIC_CANCELLED");
                    }
                });

            BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(call.getString("title", "Открыть приложение"))
                .setSubtitle(call.getString("subtitle", "Подтвердите личность"))
                .setAllowedAuthenticators(AUTHENTICATORS)
                .setNegativeButtonText(call.getString("cancelLabel", "Ввести PIN-код"))
                .setConfirmationRequired(false)
                .build();

            prompt.authenticate(info);
        });
    }

    /** Установить/снять FLAG_SECURE для окна приложения. */
    @PluginMethod
    public void setSecureScreen(PluginCall call) {
        // An omitted argument turns protection on.
        boolean enabled = call.getBoolean("enabled", true);
        getActivity().runOnUiThread(() -> {
            if (enabled) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            call.resolve();
        });
    }
}
