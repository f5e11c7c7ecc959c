/*
 * Copies resource ids from the generated R.string class into one place, so the rest of the code
 * refers to StringRes. Each field holds the int id, not the text. Getting the text needs a
 * Context, as TrafficBridge does with getString.
 */
package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's string ids, one field per name the code uses. */
public final class StringRes {
    public static final int hostKey = R.string.hostKey;
    public static final int EMPTY_CONTENT = R.string.EMPTY_CONTENT;
    public static final int UNSUPPORTED_FORMAT = R.string.UNSUPPORTED_FORMAT;
    public static final int batteryOptimizationText = R.string.batteryOptimizationText;
    /**
     * The lower-case channelName and channelDescription are separate resources from CHANNEL_NAME
     * and CHANNEL_DESCRIPTION below, so each pair can hold different text; statusDisconnected and
     * DISCONNECTED are likewise two separate ids.
     */
    public static final int channelDescription = R.string.channelDescription;
    public static final int channelName = R.string.channelName;
    public static final int navHeaderSubtitle = R.string.navHeaderSubtitle;
    public static final int navHeaderTitle = R.string.navHeaderTitle;
    public static final int statusDisconnected = R.string.statusDisconnected;
    public static final int statusFailed = R.string.statusFailed;
    public static final int toast_title = R.string.toast_title;
    public static final int statusMessage = R.string.statusMessage;
    public static final int sizeLimitMessage = R.string.sizeLimitMessage;
    /**
     * These four ids are the texts for the connection levels and are chosen by
     * SettingsStore.getLevelStringId. NO_NETWORK serves the waiting level, and TrafficBridge also
     * uses it when no network is available.
     */
    public static final int CONNECTED = R.string.CONNECTED;
    public static final int CONNECTING = R.string.CONNECTING;
    public static final int NO_NETWORK = R.string.NO_NETWORK;
    public static final int DISCONNECTED = R.string.DISCONNECTED;
    public static final int openvpnProfileMissing = R.string.openvpnProfileMissing;
    public static final int openvpnPrefKeepAlive = R.string.openvpnPrefKeepAlive;
    public static final int openvpnPrefReuseAddress = R.string.openvpnPrefReuseAddress;
    public static final int openvpnPrefFragment = R.string.openvpnPrefFragment;
    public static final int openvpnPrefPort = R.string.openvpnPrefPort;
    public static final int RECONNECTING = R.string.RECONNECTING;
    public static final int NETWORK_CHANGED = R.string.NETWORK_CHANGED;
    public static final int PREPARING_CONNECTION = R.string.PREPARING_CONNECTION;
    public static final int LOADING_CONFIG = R.string.LOADING_CONFIG;
    public static final int STARTING_SERVICE = R.string.STARTING_SERVICE;
    public static final int STOP_REASON = R.string.STOP_REASON;
    /**
     * The only field whose name differs from its resource name; it points at app_name.
     */
    public static final int APP_NAME = R.string.app_name;
    public static final int SERVICE_STOPPED = R.string.SERVICE_STOPPED;
    public static final int CHANNEL_NAME = R.string.CHANNEL_NAME;
    public static final int CHANNEL_DESCRIPTION = R.string.CHANNEL_DESCRIPTION;
    public static final int TRAFFIC_FORMAT = R.string.TRAFFIC_FORMAT;
    public static final int failureMessage = R.string.failureMessage;
    public static final int connectedMessage = R.string.connectedMessage;
    public static final int disconnectedMessage = R.string.disconnectedMessage;
    public static final int errorMessage = R.string.errorMessage;
    public static final int auto_reconnect_message = R.string.auto_reconnect_message;
    public static final int reconnect_message = R.string.reconnect_message;
}
