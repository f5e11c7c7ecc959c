/*
 * Maps field names to R.drawable resource ids, so other code refers to drawables through
 * DrawableIds. Each field copies one R.drawable constant, and the class has no logic or state.
 * Field names do not always match the resource names; for example, connectButtonIdle points at
 * connect_button_idle.
 */
package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's drawable ids, one field per name the code uses. */
public final class DrawableIds {
    /**
     * Each initializer names an R.drawable entry directly, so renaming or removing a drawable
     * resource breaks compilation here until the matching field is changed.
     */
    public static final int btn_confirm_site = R.drawable.btn_confirm_site;
    public static final int btn_confirm_site_selected = R.drawable.btn_confirm_site_selected;
    public static final int icon_setting_selected = R.drawable.icon_setting_selected;
    public static final int icon_setting_selected_night = R.drawable.icon_setting_selected_night;
    public static final int item_frame = R.drawable.item_frame;
    public static final int item_frame_select = R.drawable.item_frame_select;
    /**
     * From here on, the field names are camel case while the resource names use underscores; when
     * looking for the file behind a field, search for the R name, not the field name.
     */
    public static final int connectButtonIdle = R.drawable.connect_button_idle;
    public static final int drawerDark = R.drawable.drawer_dark;
    public static final int drawerLight = R.drawable.drawer_light;
    public static final int ic_baseline_error_24 = R.drawable.ic_baseline_error_24;
    public static final int inputDark = R.drawable.input_dark;
    public static final int inputLight = R.drawable.input_light;
    public static final int largeIcon = R.drawable.large_icon;
    public static final int locked_catlayoutbackground = R.drawable.locked_catlayoutbackground;
    public static final int mainBackground = R.drawable.main_background;
    public static final int noticeIcon = R.drawable.notice_icon;
    public static final int ovpnhostbackground = R.drawable.ovpnhostbackground;
    public static final int panelDark = R.drawable.panel_dark;
    public static final int panelLight = R.drawable.panel_light;
    public static final int v2rayhybridbackground = R.drawable.v2rayhybridbackground;
    public static final int v2raywhostbackground = R.drawable.v2raywhostbackground;
    /**
     * These fields pair a dark and a light resource, or a black and a white one, by resource name.
     * Code that picks between them by theme must change both when one resource is replaced.
     */
    public static final int backArrowDark = R.drawable.back_arrow_dark;
    public static final int backArrowLight = R.drawable.back_arrow_light;
    public static final int defaultAppIcon = R.drawable.default_app_icon;
    public static final int defaultFavicon = R.drawable.default_favicon;
    public static final int ic_back_black = R.drawable.ic_back_black;
    public static final int ic_back_white = R.drawable.ic_back_white;
    public static final int navDark = R.drawable.nav_dark;
    public static final int navLight = R.drawable.nav_light;
    public static final int toast_bg_dark = R.drawable.toast_bg_dark;
    public static final int toast_bg_light = R.drawable.toast_bg_light;
    /**
     * The connected and disconnected icons are separate resources. Adding a connection state with
     * its own icon needs a new field here next to these two.
     */
    public static final int ICON_CONNECTED = R.drawable.icon_connected;
    public static final int ICON_DISCONNECTED = R.drawable.icon_disconnected;
    public static final int APP_ICON = R.drawable.app_icon;
    public static final int notificationIcon = R.drawable.notification_icon;
}
