package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's string ids, one field per name the code uses. */
public final class StringRes {
    public static final int hostKey = R.string.hostKey;
    public static final int EMPTY_CONTENT = R.string.EMPTY_CONTENT;
    public static final int UNSUPPORTED_FORMAT = R.string.UNSUPPORTED_FORMAT;
    // mainscreen
    public static final int batteryOptimizationText = R.string.batteryOptimizationText;
    public static final int channelDescription = R.string.channelDescription;
    public static final int channelName = R.string.channelName;
    public static final int navHeaderSubtitle = R.string.navHeaderSubtitle;
    public static final int navHeaderTitle = R.string.navHeaderTitle;
    public static final int statusDisconnected = R.string.statusDisconnected;
    public static final int statusFailed = R.string.statusFailed;
    public static final int toast_title = R.string.toast_title;
}
