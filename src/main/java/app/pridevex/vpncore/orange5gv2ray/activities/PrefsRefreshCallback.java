/*
 * Keeps two text views in step with stored preferences after the proxy settings dialog closes.
 * advanceSettings.showPrefsDialog creates it with the activity and the two views. When the dialog
 * ends, it rereads two preference strings through the activity's getPref and writes each one into
 * its view after a decoded prefix.
 */
package app.pridevex.vpncore.orange5gv2ray.activities;

import android.widget.TextView;

import unnamed.ProxyConfigDialog;
import unnamed.StringDecoder;

public class PrefsRefreshCallback implements ProxyConfigDialog.Listener {
    public final advanceSettings activity;
    public final TextView firstView;

    public final TextView secondView;

    public PrefsRefreshCallback(advanceSettings activity, TextView firstView, TextView secondView) {
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public void onReset() {
        firstView.setText(StringDecoder.decode("", "") + activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        secondView.setText(StringDecoder.decode("", "") + activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }

    @Override
    public void onSave() {
        firstView.setText(StringDecoder.decode("", "") + activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        secondView.setText(StringDecoder.decode("", "") + activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }
}
