package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;

import java.io.File;

/**
 * What the app does with its settings when it starts (PrideVexApplication): the service's key goes
 * into the settings (PrideVexService.applyKey) and PrideVexService is started without an action, which
 * the service only logs. anyPathExists tells OpenVPNClient whether any of the listed paths is on the device.
 */
public final class LaunchHelper {
    // The paths whose presence OpenVPNClient stores with setPathDetected; the list is hidden
    public static final String[] paths = {StringDecoder.decode("", "")};

    public static void startService(Context context, VpnSettings settings) {
        PrideVexService.applyKey(settings);
        try {
            context.startService(new Intent(context, PrideVexService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses the start while the app is in the background (a broadcast started the process)
            SettingsStore.logError(e.toString());
        }
    }

    public static boolean anyPathExists() {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
