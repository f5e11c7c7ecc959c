package unnamed;

/**
 * Level of the VPN connection, as SettingsStore keeps and pushes it.
 */
public enum ConnectState {
    CONNECTED,
    DISCONNECTED,
    CONNECTING,
    WAITING
}
