package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's colour ids, one field per name the code uses. */
public final class ColorIds {
    // lists
    public static final int warning_color = R.color.warning_color;
    public static final int button_color = R.color.button_color;
}
