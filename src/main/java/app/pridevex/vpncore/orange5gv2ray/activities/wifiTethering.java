/*
 * Lets the user share the VPN connection by entering a port, checking it, and starting
 * ProxyService on that port, then showing the address and port to connect to. onCreate builds the
 * themed toolbar, then initViews fetches the views and restores their state, and setListeners
 * wires the buttons to their handlers. Which button is visible, Start or Stop, and whether the
 * port field is editable follow ProxyService.isRunning when the screen is built; startProxy and
 * stopProxy then switch them. The port that last started the service is kept in private
 * preferences and refilled when the screen is next created.
 */
package app.pridevex.vpncore.orange5gv2ray.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.orange5gv2ray.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import unnamed.AnimationStyles;
import unnamed.StringDecoder;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringRes;

public class wifiTethering extends OpenVPNClientBase {

    public EditText portInput;
    public Button startButton;
    public Button stopButton;
    public Button refreshButton;
    public Button infoButton;
    public ImageView settingsIcon;
    public TextView statusText;
    public TextView addressText;

    /**
     * Opened in onCreate before initViews, which reads the saved port through it; startProxy
     * writes the port back only after every check passes.
     */
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        this.prefs = getSharedPreferences(StringDecoder.decode("", ""), MODE_PRIVATE);

        setContentView(LayoutIds.activity_wifi_tethering);

        final Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle(resString(StringRes.hostKey));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        // Toolbar colours follow the app config: black text and back icon on a light theme, white
        // ones on a dark theme.
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? DrawableIds.ic_back_black : DrawableIds.ic_back_white);

        setSupportActionBar(toolbar);

        // Leaving through the back arrow stops the service before finishing.
        toolbar.setNavigationOnClickListener(v -> {
            stopProxy();
            finish();
        });

        // Must run before setListeners, which dereferences the view fields that initViews assigns.
        initViews();

        setListeners();
    }

    public final void setListeners() {
        this.settingsIcon.setOnClickListener(this::onSettingsClicked);
        this.refreshButton.setOnClickListener(this::onRefreshClicked);
        this.infoButton.setOnClickListener(this::onInfoClicked);
        this.startButton.setOnClickListener(this::onStartClicked);
        this.stopButton.setOnClickListener(this::onStopClicked);
    }

    public final void initViews() {
        this.portInput = (EditText) findViewById(ViewIds.port_input);
        this.startButton = (Button) findViewById(ViewIds.start_button);
        this.stopButton = (Button) findViewById(ViewIds.stop_button);
        this.settingsIcon = (ImageView) findViewById(ViewIds.settings_icon);
        this.statusText = (TextView) findViewById(ViewIds.status_text);
        this.addressText = (TextView) findViewById(ViewIds.address_text);
        this.infoButton = (Button) findViewById(ViewIds.info_button);
        this.refreshButton = (Button) findViewById(ViewIds.refresh_button);

        // The settings icon is tinted the opposite way to the toolbar text: white on a light
        // theme, black on a dark one.
        this.settingsIcon.setColorFilter(getConfig().isLightTheme() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);

        // Button state is rebuilt from the service's static flag, so reopening the screen while
        // the service runs shows Stop and locks the port field.
        if (ProxyService.isRunning) {
            this.startButton.setVisibility(View.GONE);
            this.stopButton.setVisibility(View.VISIBLE);
            this.portInput.setEnabled(false);
        } else {
            this.startButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
        }

        // Refills the port field with the value saved by the last successful startProxy, or with
        // the default if none was saved.
        String port = prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        this.portInput.setText(port);

        findViewById(ViewIds.start_button_layout).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        findViewById(ViewIds.stop_button_layout).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        this.infoButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));

        this.refreshButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
    }

    public final void onSettingsClicked(View v) {
        this.openSettingsActivity();
    }

    public final void onRefreshClicked(View v) {
        // Recreating reruns onCreate, so the running flag and the saved port are read again.
        this.recreateActivity();
    }

    public final void onInfoClicked(View v) {
        // Title and message are parsed as HTML and turned back into plain strings; showInfoDialog
        // then parses the message as HTML a second time.
        this.showInfoDialog(String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))), String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))));
    }

    public final void onStartClicked(View v) {
        this.startProxy();
    }

    public final void onStopClicked(View v) {
        this.stopProxy();
    }

    public void recreateActivity() {
        this.recreate();
    }

    public final void openSettingsActivity() {
        Intent intent = new Intent();
        intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        startActivity(intent);
    }

    /**
     * Builds a one-button dialog from the info layout, coloured from the app config; the secondary
     * button is hidden and OK only dismisses the dialog.
     */
    private void showInfoDialog(String title, String message) {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_info, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        RelativeLayout okButton = (RelativeLayout) dialogView.findViewById(ViewIds.dialog_ok_button);
        TextView titleText = (TextView) dialogView.findViewById(ViewIds.dialog_title);
        TextView messageText = (TextView) dialogView.findViewById(ViewIds.dialog_message);
        TextView okText = (TextView) dialogView.findViewById(ViewIds.dialog_ok_text);
        messageText.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getPrimaryColor());
        okButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        titleText.setText(title);
        okText.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(ViewIds.dialog_secondary_button).setVisibility(View.GONE);
        okButton.setOnClickListener(v -> dialog.dismiss());
        // Newlines are replaced before parsing, because Html.fromHtml treats raw line breaks as
        // ordinary whitespace.
        messageText.setText(Html.fromHtml(message.replace("\n", StringDecoder.decode("", ""))));
        dialog.setView(dialogView);
        // With cancelling off, back or an outside tap cannot close the dialog; only OK can.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialog_animation;
        dialog.show();
    }

    /**
     * Runs its checks in order: the port text against a pattern, then the local IPv4 address
     * prefix, then a bind test. Each failure returns before the service starts or the port is
     * saved.
     */
    private void startProxy() {
        String portStr = portInput.getText().toString();
        if (!portStr.matches(StringDecoder.decode("", ""))) {
            this.statusText.setText(StringDecoder.decode("", ""));
            this.addressText.setText("");
            return;
        }

        // Parsed only after the pattern check above has accepted the text.
        int port = Integer.parseInt(portStr);

        // If the first non-loopback IPv4 address lacks the expected prefix, the settings activity
        // opens instead and nothing starts.
        if (!getLocalAddress(true).trim().startsWith(StringDecoder.decode("", ""))) {
            this.openSettingsActivity();
            return;
        }

        try {
            // get() waits for the background bind test, so this call blocks until the result is
            // known. If the port cannot be bound, the refresh button is hidden and nothing starts.
            if (!new PortCheckTask().execute(port).get()) {
                this.refreshButton.setVisibility(View.GONE);
                return;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            this.statusText.setText(StringDecoder.decode("", ""));
            this.addressText.setText("");
            return;
        }

        Intent intent = new Intent(this, ProxyService.class);
        // The service gets the port as an int extra, while the preference stores the raw text of
        // the field.
        intent.putExtra(StringDecoder.decode("", ""), port);
        prefs.edit().putString(StringDecoder.decode("", ""), portInput.getText().toString()).apply();
        startService(intent);

        this.statusText.setText(StringDecoder.decode("", ""));
        String content = StringDecoder.decode("", "");
        String ipAddress = getLocalAddress(true);
        // Formatted with the IPv4 address as the first argument and the int port as the second.
        this.addressText.setText(String.format(content, ipAddress, port));
        this.startButton.setVisibility(View.GONE);
        this.stopButton.setVisibility(View.VISIBLE);
        portInput.setEnabled(false);
    }

    /**
     * Stops the service and puts the screen back in its stopped state: a status message, an empty
     * address, Start shown, Stop hidden.
     */
    private void stopProxy() {
        stopService(new Intent(this, ProxyService.class));
        this.statusText.setText(StringDecoder.decode("", ""));
        this.addressText.setText("");
        if (ProxyService.isRunning) {
            this.startButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
            this.portInput.setEnabled(false);
        } else {
            this.startButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
        }
        // Runs after either branch, so the port field is editable again in every case.
        portInput.setEnabled(true);
    }

    // Returns the first non-loopback IPv4 address, or the first IPv6 address without its zone suffix.
    public String getLocalAddress(boolean isIPv4) {
        // Walks every interface and each of its addresses in enumeration order; any exception
        // drops through to the empty result below.
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String sAddr = inetAddress.getHostAddress();
                        boolean isIPv4Address = sAddr.indexOf(':') < 0;
                        if (isIPv4) {
                            if (isIPv4Address) {
                                return sAddr;
                            }
                        } else if (!isIPv4Address) {
                            // Cuts off the zone suffix, so fe80::1%wlan0 becomes FE80::1.
                            int delim = sAddr.indexOf('%');
                            return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // Checks whether the given port can be bound locally.
    public static class PortCheckTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Opens a server socket on the port and closes it at once. A port that is in use or
         * outside 0 to 65535 throws and gives false. Port 0 gives true, because it binds any free
         * port.
         */
        @Override
        public Boolean doInBackground(Integer... params) {
            try {
                ServerSocket serverSocket = new ServerSocket(params[0]);
                serverSocket.close();
            } catch (Exception e) {
                return false;
            }
            return true;
        }
    }
}
