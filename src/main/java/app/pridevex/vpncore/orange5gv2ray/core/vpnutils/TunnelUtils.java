package app.pridevex.vpncore.orange5gv2ray.core.vpnutils;

/**
 * Per-connection state of the tunnel workers: the position in the rotation of the configured hosts
 * and the entry drawn at random from them. A new connection starts both afresh.
 */
public final class TunnelUtils {
    public static int rotateIndex;
    public static String randomEntry;

    public static void restartRotateAndRandom() {
        rotateIndex = 0;
        randomEntry = null;
    }
}
