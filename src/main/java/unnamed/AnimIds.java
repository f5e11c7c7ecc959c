package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's animation ids, one field per name the code uses. */
public final class AnimIds {
    public static final int flash = R.anim.flash;
    public static final int fadeIn = R.anim.fade_in;
}
