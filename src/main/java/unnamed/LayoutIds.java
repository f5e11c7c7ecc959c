package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's layout ids, one field per name the code uses. */
public final class LayoutIds {
    public static final int historyRow = R.layout.history_row;
    public static final int asset_list_item = R.layout.asset_list_item;
    public static final int assetItem = R.layout.asset_item;
    public static final int spinnerItem = R.layout.spinner_item;
    public static final int spinnerDropdownItem = R.layout.spinner_dropdown_item;
}
