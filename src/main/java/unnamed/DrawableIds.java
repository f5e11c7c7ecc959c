package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's drawable ids, one field per name the code uses. */
public final class DrawableIds {
    // lists
    public static final int btn_confirm_site = R.drawable.btn_confirm_site;
    public static final int btn_confirm_site_selected = R.drawable.btn_confirm_site_selected;
    public static final int icon_setting_selected = R.drawable.icon_setting_selected;
    public static final int icon_setting_selected_night = R.drawable.icon_setting_selected_night;
    public static final int item_frame = R.drawable.item_frame;
    public static final int item_frame_select = R.drawable.item_frame_select;
}
