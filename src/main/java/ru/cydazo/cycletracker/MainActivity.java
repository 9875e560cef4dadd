package ru.cydazo.cycletracker;

import android.os.Bundle;
import android.view.WindowManager;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    /**
     * Синхронизирует FLAG_SECURE с настройкой пользователя при старте.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins must be registered before super.onCreate, which builds the bridge.
        registerPlugin(BiometricAuthPlugin.class);
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, once the window exists.
        updatePrivacyFlag();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume, so a flag set through setSecureScreen gives way to the
        // stored settings when the app returns.
        updatePrivacyFlag();
    }

    /**
     * Читает настройки напрямую из SharedPreferences "CapacitorStorage".
     */
    private void updatePrivacyFlag() {
        // PIN-хэши хранятся в Preferences с префиксом "ct_"
        String pinHash = getSharedPreferences("CapacitorStorage", MODE_PRIVATE)
                .getString("ct_pin_hash", "");
        String pinCredential = getSharedPreferences("CapacitorStorage", MODE_PRIVATE)
                .getString("ct_pin_credential_v1", "");

        // secureScreen по умолчанию включён; читаем настройку
        String secureScreen = getSharedPreferences("CapacitorStorage", MODE_PRIVATE)
                .getString("ct_secure_screen", "1");

        // FLAG_SECURE снимается только если пользователь выключил secureScreen
        // и PIN-код не настроен.
        if ("0".equals(secureScreen)
                && (pinHash == null || pinHash.isEmpty())
                && (pinCredential == null || pinCredential.isEmpty())) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
