package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's view ids, one field per name the code uses. */
public final class ViewIds {
    public static final int timeText = R.id.timeText;
    public static final int messageText = R.id.messageText;
    public static final int asset_icon = R.id.asset_icon;
    public static final int asset_name = R.id.asset_name;
    public static final int assetItemIcon = R.id.assetItemIcon;
    public static final int assetItemName = R.id.assetItemName;
    public static final int spinnerItemText = R.id.spinnerItemText;
    public static final int spinnerDropdownText = R.id.spinnerDropdownText;
}
