package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's string ids, one field per name the code uses. */
public final class StringRes {
    public static final int hostKey = R.string.hostKey;
    public static final int EMPTY_CONTENT = R.string.EMPTY_CONTENT;
    public static final int UNSUPPORTED_FORMAT = R.string.UNSUPPORTED_FORMAT;
}
