/*
 * Copies colour resource ids into constant fields so that other code can name them without the R
 * class. Each field holds one R.color id, which becomes an actual colour only when resolved
 * through a Context.
 */
package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's colour ids, one field per name the code uses. */
public final class ColorIds {
    /**
     * These are resource ids, not ARGB values. Passing one straight to a method that expects a
     * colour paints the wrong colour, so resolve it through the resources first.
     */
    public static final int warning_color = R.color.warning_color;
    public static final int button_color = R.color.button_color;
    public static final int backgroundDark = R.color.backgroundDark;
    public static final int backgroundLight = R.color.backgroundLight;
    public static final int buttonDark = R.color.buttonDark;
    public static final int buttonLight = R.color.buttonLight;
    public static final int colorConnected = R.color.colorConnected;
    public static final int colorConnecting = R.color.colorConnecting;
    /**
     * Several come in night/day pairs, such as colorNight and colorDay or toolbarNight and
     * toolbarDay. Each side of a pair is its own resource id.
     */
    public static final int colorNight = R.color.colorNight;
    public static final int colorWaiting = R.color.colorWaiting;
    public static final int levelHigh = R.color.levelHigh;
    public static final int levelLow = R.color.levelLow;
    public static final int levelMedium = R.color.levelMedium;
    public static final int d = R.color.d;
    public static final int defaultAccent = R.color.defaultAccent;
    public static final int notificationNight = R.color.notificationNight;
    public static final int notificationDay = R.color.notificationDay;
    public static final int toolbarNight = R.color.toolbarNight;
    public static final int toolbarDay = R.color.toolbarDay;
    public static final int highlightNight = R.color.highlightNight;
    public static final int highlightDay = R.color.highlightDay;
    public static final int textPrimary = R.color.textPrimary;
    public static final int textInverse = R.color.textInverse;
    public static final int colorDay = R.color.colorDay;
}
