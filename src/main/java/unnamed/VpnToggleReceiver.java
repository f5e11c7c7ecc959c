/*
 * Handles a broadcast by updating the always-on flag in VpnSettings from the intent action. When
 * SettingsStore reports active, the network is up and always-on was already set, it restarts a VPN
 * service. The stored server mode, compared with a decoded value, picks OpenVPNService or
 * PrideVexService. The auto-reconnect setting picks the status message and whether state is reset
 * first.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import app.pridevex.vpncore.orange5gv2ray.service.OpenVPNService;

/**
 * Updates a stored flag from the received action and, when the network is
 * available and the always-on setting is enabled, restarts the VPN service.
 */
public class VpnToggleReceiver extends BroadcastReceiver implements StringTable {

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        VpnSettings store = VpnSettings.getInstance(context);

        String serverMode = store.getServerMode();
        boolean isOpenVpn = serverMode.equals(StringDecoder.decode("", ""));
        // Read before the action updates the flag, so a broadcast that turns always-on on does not
        // restart in the same call, and one that turns it off still can.
        boolean alwaysOn = store.isAlwaysOn();

        // An action that matches neither decoded name leaves the flag unchanged, but the restart
        // check below still runs.
        if (actionName != null) {
            if ((StringDecoder.decode("", "")).equals(actionName)) {
                store.setAlwaysOn(true);
            } else if ((StringDecoder.decode("", "")).equals(actionName)) {
                store.setAlwaysOn(false);
            }
        }

        if (SettingsStore.isActive()) {
            // A restart needs both an available network and the always-on value read earlier.
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
            if (networkAvailable && alwaysOn) {
                if (store.isAutoReconnect()) {
                    // Only the auto-reconnect path clears the stored state before setting the new
                    // status.
                    SettingsStore.resetState();
                    SettingsStore.updateState(StringDecoder.decode("", ""), context.getResources().getString(StringRes.auto_reconnect_message));
                    if (isOpenVpn) {
                        context.startService(
                            new Intent(context, OpenVPNService.class)
                                .setAction(StringDecoder.decode("", ""))
                        );
                    } else {
                        // PrideVexService also receives the status message as an extra, while the
                        // OpenVPN intent carries only its action.
                        context.startService(
                            new Intent(context, PrideVexService.class)
                                .setAction(StringDecoder.decode("", ""))
                                .putExtra(StringDecoder.decode("", ""),
                                          context.getResources().getString(StringRes.auto_reconnect_message))
                        );
                    }
                } else {
                    SettingsStore.updateState(StringDecoder.decode("", ""), context.getResources().getString(StringRes.reconnect_message));
                    if (isOpenVpn) {
                        context.startService(
                            new Intent(context, OpenVPNService.class)
                                .setAction(StringDecoder.decode("", ""))
                        );
                    } else {
                        context.startService(
                            new Intent(context, PrideVexService.class)
                                .setAction(StringDecoder.decode("", ""))
                                .putExtra(StringDecoder.decode("", ""),
                                          context.getResources().getString(StringRes.reconnect_message))
                        );
                    }
                }
            }
        }
    }
}
