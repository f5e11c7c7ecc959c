/*
 * Restarts the active VPN service when the device's connectivity snapshot changes. NetworkWatcher
 * callbacks for both an available and a lost network lead to refreshState. refreshState builds a
 * new ServiceState from the ConnectivityManager and compares it with the stored one. On a
 * difference, applyServiceState chooses OpenVPNService or PrideVexService by server mode and
 * starts it with an action and a status message. The stored state must still hold the old snapshot
 * while applyServiceState runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import app.pridevex.vpncore.orange5gv2ray.service.OpenVPNService;

/**
 * VPN状态监控类
 * 
 * 监控网络连接状态变化，在状态转换时重新启动相应的VPN服务
 */
public class VpnStateMonitor extends NetworkWatcher implements StringTable {
    
    // 当前服务状态
    public ServiceState state = buildState();

    /**
     * 构造函数
     * 
     * @param context Android上下文
     */
    public VpnStateMonitor(Context context) {
        // The state field initializer calls buildState only after this super call returns, so
        // NetworkWatcher must have its ConnectivityManager ready by then.
        super(context);
    }

    /**
     * 网络变化回调，重新评估VPN状态
     * 
     * @param network 网络对象
     */
    @Override
    public void onNetworkAvailable(Object network) {
        // The network argument is unused. Any availability change triggers a full comparison of
        // snapshots.
        refreshState();
    }

    /**
     * 网络变化回调，重新评估VPN状态
     * 
     * @param network 网络对象
     */
    @Override
    public void onNetworkLost(Object network) {
        refreshState();
    }

    /**
     * 刷新服务状态
     * 
     * 构建新的服务状态，与当前状态比较，
     * 如果状态发生变化则应用服务状态变化
     */
    public final void refreshState() {
        ServiceState next = buildState();
        // applyServiceState reads the field state as the previous snapshot, so state must not be
        // replaced before this call.
        if (state.differsFrom(next)) {
            applyServiceState(next);
        }
        // The field is updated even when nothing differed, so the next comparison always starts
        // from the latest snapshot.
        state = next;
    }

    /**
     * 构建服务状态
     * 
     * 根据连接管理器创建新的服务状态实例
     * 
     * @return 新的服务状态对象
     */
    public final ServiceState buildState() {
        return ServiceState.of(getConnectivityManager());
    }

    /**
     * 应用服务状态变化
     * 
     * 根据状态变化类型记录对应消息并启动相应服务
     * 
     * @param newState 新的服务状态
     */
    public final void applyServiceState(ServiceState newState) {
        VpnSettings settings = VpnSettings.getInstance(context);

        String serverMode1 = settings.getServerMode();
        boolean isOpenVpn = serverMode1.equals(StringDecoder.decode("", ""));
        String serverMode2 = settings.getServerMode();
        boolean isFirstIgnoredMode = serverMode2.equals(StringDecoder.decode("", ""));
        String serverMode3 = settings.getServerMode();
        boolean isSecondIgnoredMode = serverMode3.equals(StringDecoder.decode("", ""));

        // 这两种模式下不处理网络变化
        if (isFirstIgnoredMode || isSecondIgnoredMode) {
            // In these two modes the method returns before touching SettingsStore or starting any
            // service.
            return;
        }

        // Handles the transition from connected to disconnected. The restart happens only while
        // SettingsStore reports the connection as active.
        if (state.isConnected() && newState.isDisconnected()) {
            if (SettingsStore.isActive()) {
                SettingsStore.updateState(StringDecoder.decode("", ""), context.getResources().getString(StringRes.connectedMessage));
                if (isOpenVpn) {
                    // OpenVPNService receives only an action. PrideVexService also receives the
                    // status message as an extra.
                    Intent intent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""));
                    context.startService(intent);
                } else {
                    Intent intent = new Intent(context, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), context.getResources().getString(StringRes.connectedMessage));
                    context.startService(intent);
                }
            }
        } else if (state.isDisconnected() && newState.isConnected()) {
            if (SettingsStore.isActive()) {
                // Handles the transition from disconnected to connected. The stored state is reset
                // before the new status is written.
                SettingsStore.resetState();
                SettingsStore.updateState(StringDecoder.decode("", ""), context.getResources().getString(StringRes.disconnectedMessage));
                if (isOpenVpn) {
                    Intent intent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""));
                    context.startService(intent);
                } else {
                    Intent intent = new Intent(context, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), context.getResources().getString(StringRes.disconnectedMessage));
                    context.startService(intent);
                }
            }
        } else {
            // 其他状态变化：在标志已设置且网络可用时重置连接
            if (SettingsStore.isActive() && NetworkUtils.isNetworkAvailable(context)) {
                // Covers every other differing transition. Here the network must also be
                // available, according to NetworkUtils, before the state is reset and the service
                // restarted.
                SettingsStore.resetState();
                SettingsStore.updateState(StringDecoder.decode("", ""), context.getResources().getString(StringRes.errorMessage));
                if (isOpenVpn) {
                    Intent intent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""));
                    context.startService(intent);
                } else {
                    Intent intent = new Intent(context, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), context.getResources().getString(StringRes.errorMessage));
                    // PrideVexService receives the error message as an extra, the same way as in
                    // the two branches above.
                    context.startService(intent);
                }
            }
        }
    }
}
