/*
 * Maps field names to R.layout resource ids, so code inflates layouts through LayoutIds. Each
 * field copies one R.layout constant, and the class has no logic or state. Several field names
 * differ from their resource names, such as historyRow for history_row.
 */
package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's layout ids, one field per name the code uses. */
public final class LayoutIds {
    /**
     * The fields point straight at R.layout entries, so deleting or renaming a layout file breaks
     * compilation on its line here.
     */
    public static final int historyRow = R.layout.history_row;
    public static final int asset_list_item = R.layout.asset_list_item;
    public static final int assetItem = R.layout.asset_item;
    public static final int spinnerItem = R.layout.spinner_item;
    public static final int spinnerDropdownItem = R.layout.spinner_dropdown_item;
    public static final int layout_difolt = R.layout.layout_difolt;
    public static final int layout_item_config = R.layout.layout_item_config;
    public static final int server_config_dialog = R.layout.server_config_dialog;
    public static final int entry_edit_dialog = R.layout.entry_edit_dialog;
    public static final int profileDialog = R.layout.profile_dialog;
    /**
     * EntryDialog.inflateViews inflates this layout and then looks up views such as
     * header_background, config_spinner and fixed_check_box. The layout must keep all those ids,
     * or findViewById returns null and the dialog fails when it sets them up.
     */
    public static final int entry_dialog = R.layout.entry_dialog;
    public static final int activityMain = R.layout.activity_main;
    public static final int cran = R.layout.cran;
    public static final int customDialog = R.layout.custom_dialog;
    public static final int dialogLayout = R.layout.dialog_layout;
    public static final int dialogMessage = R.layout.dialog_message;
    public static final int dialog_exit = R.layout.dialog_exit;
    public static final int dialog_prefs = R.layout.dialog_prefs;
    public static final int info_layout = R.layout.info_layout;
    public static final int o = R.layout.o;
    public static final int t = R.layout.t;
    public static final int advanceSettings = R.layout.advance_settings;
    public static final int popwindow_webview = R.layout.popwindow_webview;
    public static final int activity_wifi_tethering = R.layout.activity_wifi_tethering;
    public static final int dialog_info = R.layout.dialog_info;
    public static final int activityDns = R.layout.activity_dns;
    public static final int activityLayout = R.layout.activity_layout;
    public static final int appRowLayout = R.layout.app_row_layout;
    public static final int toast_layout = R.layout.toast_layout;
}
