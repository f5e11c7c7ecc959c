/*
 * Copies style resource ids into constant fields so that other code can name styles without the R
 * class. Each field holds one R.style id.
 */
package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's style ids, one field per name the code uses. */
public final class AnimationStyles {
    public static final int AppBottomSheetDialogTheme = R.style.AppBottomSheetDialogTheme;
    public static final int AppBottomSheetDialogThemeNight = R.style.AppBottomSheetDialogThemeNight;
    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int dialogEnterExit = R.style.dialogEnterExit;
    /**
     * dialogAnimation and dialog_animation are separate resources, and each field points at its
     * own id.
     */
    public static final int dialog_animation = R.style.dialog_animation;
    public static final int styleNight = R.style.styleNight;
    public static final int styleDay = R.style.styleDay;
    public static final int altStyleNight = R.style.altStyleNight;
    public static final int altStyleDay = R.style.altStyleDay;
}
