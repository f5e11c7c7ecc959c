/*
 * Provides a screen where the user enters a hostname, picks a record type and starts a DNS lookup
 * in the background. onCreate styles the toolbar with the configured colors, caches the status
 * TextView, and then calls setupViews, which connects the check button to submitQuery. submitQuery
 * validates the input and starts a DnsLookupTask with this activity passed as its ViewCallback.
 * showStatus writes any status string it receives into the status text.
 */
package app.pridevex.vpncore.orange5gv2ray.utils.dnsUtil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClientBase;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.DrawableIds;
import unnamed.DnsLookupTask;
import unnamed.LayoutIds;
import unnamed.NetworkUtils;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.ViewCallback;
import unnamed.ViewIds;

public class dnsActivity extends OpenVPNClientBase implements ViewCallback {
    public TextView statusView;

    public final void setupViews() {
        EditText hostnameInputField = findViewById(ViewIds.hostnameInput);
        Spinner recordTypeSpinner = findViewById(ViewIds.recordTypeSpinner);
        Button btnCheckDns = findViewById(ViewIds.checkDnsButton);

        TextInputLayout hostOutlined = findViewById(ViewIds.hostnameInputLayout);
        // The outline and the accent background take the primary color from getConfig, which also
        // colors the toolbar in onCreate.
        hostOutlined.setBoxStrokeColor(getConfig().getPrimaryColor());
        findViewById(ViewIds.accentBackground).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        hostnameInputField.setTextColor(getConfig().getTextColor());
        // The lambda captures the input and spinner found above, so submitQuery reads their
        // current contents at click time.
        btnCheckDns.setOnClickListener((View btnClick) -> submitQuery(hostnameInputField, recordTypeSpinner, btnClick));
    }

    public final void submitQuery(EditText hostnameInputField, Spinner recordTypeSpinner, View btnClick) {
        String hostname = hostnameInputField.getText().toString();
        // Spinner position 0 counts as no record type chosen; it and an empty hostname both show a
        // toast and stop before any lookup starts.
        if (hostname.isEmpty() || recordTypeSpinner.getSelectedItemPosition() == 0) {
            NetworkUtils.showToast(resString(StringRes.hostKey), StringDecoder.decode("", ""));
            return;
        }
        Object recordType = recordTypeSpinner.getSelectedItem();
        if (recordType != null) {
            // The task receives the hostname first and the record type's text second.
            String[] params = {hostname, recordType.toString()};
            NetworkUtils.showToast(resString(StringRes.hostKey), StringDecoder.decode("", ""));
            (new DnsLookupTask(this)).execute(params);
        }
    }

    @Override
    public void showStatus(String status) {
        // statusView is assigned in onCreate before setupViews attaches the click handler, so it
        // is set before any lookup can be started.
        statusView.setText(status);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityDns);
        this.getWindow().setStatusBarColor(this.getConfig().getPrimaryColor());
        Toolbar toolbar = this.findViewById(ViewIds.toolbar);
        toolbar.setTitle(this.resString(StringRes.hostKey));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(this.getConfig().getPrimaryColor());
        // A light theme gets black title text and the dark back arrow; otherwise white text and
        // the light arrow.
        toolbar.setTitleTextColor(this.getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(this.getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(this.getConfig().isLightTheme() ? DrawableIds.backArrowDark : DrawableIds.backArrowLight);
        this.setSupportActionBar(toolbar);
        // The toolbar's navigation icon closes the activity.
        toolbar.setNavigationOnClickListener((View v) -> this.finish());
        statusView = this.findViewById(ViewIds.statusText);
        setupViews();
    }
}
