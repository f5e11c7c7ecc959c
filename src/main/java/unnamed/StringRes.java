package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's string ids, one field per name the code uses. */
public final class StringRes {
    public static final int hostKey = R.string.hostKey;
}
