/*
 * Login screen. onCreate restores the saved username and password, starts the subscription fetcher
 * and traffic bridge, and polls checkAccount every 10 seconds, which caches changed server values
 * in app prefs. A button click refreshes those values and calls attemptLogin. attemptLogin
 * validates the input, saves the credentials and sends them, with hardware id and device model, to
 * the stored address through ApiClient. Every listener callback hides the spinner and stops the
 * client; on success it stores the tunnel mode and cert and opens OpenVPNClient after a delay.
 * busy keeps checks from overlapping, and retrying allows only one pending retry.
 */
package app.pridevex.vpncore.orange5gv2ray.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.view.MaterialEditText;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Objects;

import unnamed.ApiClient;
import unnamed.Base64Codec;
import unnamed.NetworkUtils;
import unnamed.StringDecoder;
import unnamed.StringTable;
import unnamed.SubscriptionFetcher;
import unnamed.TrafficBridge;
import unnamed.VpnSettings;
import unnamed.ViewIds;
import unnamed.LayoutIds;

/**
 * Login screen
 */
public class LoginActivity extends OpenVPNClientBase implements StringTable, View.OnClickListener {
    public EditText usernameField; // Username edit text
    public EditText passwordField; // Password edit text
    /**
     * Replaced on every attemptLogin; each callback stops whatever client this field holds at that
     * moment.
     */
    public ApiClient loginTask;
    public BottomSheetBehavior sheetBehavior;
    public ImageView spinnerImage;
    /**
     * Set true just before a fetch starts and cleared by either fetcher callback, so the poll
     * skips a tick while a check is running.
     */
    public boolean busy = false;
    public SharedPreferences prefs;
    /**
     * One editor is shared by every write in this screen; each group of puts is followed by
     * apply().
     */
    public SharedPreferences.Editor prefsEditor;
    public VpnSettings settings;
    /**
     * Created with no looper argument, so it runs on the main thread, where the activity is
     * constructed.
     */
    public final Handler handler = new Handler();
    // Re-checks the account every 10 seconds while no check is running
    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {

            if (!busy) {
                checkAccount();
            }

            // Re-posts itself whether or not a check ran, so polling continues until stopPolling
            // removes it.
            handler.postDelayed(this, 10000);
        }
    };
    // Set while a delayed login retry is pending
    public boolean retrying = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.t);
        prefs = PrideVexApplication.getAppPrefs();
        prefsEditor = prefs.edit();

        settings = VpnSettings.getInstance(this);
        usernameField = findViewById(ViewIds.P2);
        passwordField = findViewById(ViewIds.N2);
        Button loginButton = findViewById(ViewIds.L2);

        SubscriptionFetcher.start(this, settings);
        TrafficBridge.start(settings);

        View bottomSheet = findViewById(ViewIds.K3);

        spinnerImage = findViewById(ViewIds.H3);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The sheet starts hidden; showSpinner expands it and hideSpinner hides it again.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Must run after usernameField, passwordField and spinnerImage are assigned, because
        // applyTheme uses all three.
        applyTheme();

        usernameField.setText(prefs.getString(stringII1, ""));
        passwordField.setText(prefs.getString(stringJJ1, ""));
        if (!busy) {
            checkAccount();
        }
        // The first poll runs as soon as the main loop is free; since checkAccount has just set
        // busy, that tick normally skips its own check.
        handler.post(pollRunnable);
        loginButton.setOnClickListener(this);

        // stringSS0 is written true by the success and auto-login paths below, so a later start
        // skips the form and goes straight to the client.
        if (prefs.getBoolean(stringSS0, false) || settings.getDebugLogFlag()) {
            // Without this, pollRunnable would keep re-posting itself after the activity finishes.
            stopPolling();
            Intent i = new Intent(getApplicationContext(), OpenVPNClient.class);
            startActivity(i);
            finish();
        }
    }

    // Останавливает выполнение periodic-проверки
    public final void stopPolling() {
        handler.removeCallbacks(pollRunnable);
    }

    // The screen is gone: so is its polling
    @Override
    public void onDestroy() {
        stopPolling();
        super.onDestroy();
    }

    // Показать spinner сверстки
    private void showSpinner() {
        TextView text = findViewById(ViewIds.I3);
        text.setText(StringDecoder.decode("", ""));
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Pivot at 37% of the parent's width and height; one full turn every 2000 ms, repeated
        // until hideSpinner clears it.
        RotateAnimation anim = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_PARENT, 0.37f,
                Animation.RELATIVE_TO_PARENT, 0.37f
        );

        anim.setDuration(2000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        spinnerImage.startAnimation(anim);
    }

    // Спрятать spinner сверстки
    private void hideSpinner() {
        if (spinnerImage != null) {
            spinnerImage.clearAnimation();
        }
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public final void attemptLogin() {
        // Offline: a toast is shown and nothing is validated, saved or sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return;
        }

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        // Written by checkAccount's onConfig; empty until a fetch has delivered an address.
        String address = prefs.getString(stringN1, "");

        // The username is checked first, so at most one field shows an error per attempt.
        if (username.isEmpty()) {
            usernameField.setError(StringDecoder.decode("", ""));
            return;
        } else if (password.isEmpty()) {
            passwordField.setError(StringDecoder.decode("", ""));
            return;
        }
        // Credentials are saved before the address check, so they persist even when no request is
        // sent.
        prefsEditor.putString(stringII1, username);
        prefsEditor.putString(stringJJ1, password);
        prefsEditor.apply();

        // With no address no request is sent; the toast appears only when the secondary value is
        // not empty.
        if (address.isEmpty()) {
            if (!settings.isSecondaryEmpty()) {
                NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            return;
        }

        showSpinner();

        String deviceModel = Build.MODEL;
        String hwid = OpenVPNClient.getHardwareId();

        // The body interleaves decoded separators with username, password, hardware id and device
        // model, in that order.
        String loginBody =
                StringDecoder.decode("", "") + username + StringDecoder.decode("", "") +
                        password + StringDecoder.decode("", "") +
                        hwid + StringDecoder.decode("", "") +
                        deviceModel;

        loginTask = new ApiClient(address, loginBody, StringDecoder.decode("", ""), false, new ApiClient.Listener() {
            @Override
            public void onMessage(String message) {
                try {
                    // tryAutoLogin may already schedule navigation; the message toast is shown
                    // only when stringTT0 is off.
                    tryAutoLogin();
                    if (!prefs.getBoolean(stringTT0, false) && !settings.isSecondaryEmpty()) {
                        NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", "") + message);
                    }
                } finally {
                    hideSpinner();
                    loginTask.stop();
                }
            }

            @Override
            public void onAction(String profile, String tunnelMode) {
                try {
                    // The profile is Base64-decoded and compared to a decoded constant; on a match
                    // that value is cached as the cert.
                    if (Objects.equals(Base64Codec.decode(profile), StringDecoder.decode("", ""))) {
                        settings.setCachedCert(Base64Codec.decode(profile));
                    }

                    // On a profile match with the matching tunnel mode, one retry is scheduled
                    // 5000 ms later; retrying blocks a second one until retryLogin clears it.
                    if (Objects.equals(Base64Codec.decode(profile), StringDecoder.decode("", ""))
                            && tunnelMode.equals(StringDecoder.decode("", "")) && !retrying) {
                        retrying = true;
                        NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        new Handler(Looper.getMainLooper()).postDelayed(this::retryLogin, 5000);
                    } else if (!Objects.equals(Base64Codec.decode(profile), StringDecoder.decode("", ""))
                            || tunnelMode.equals(StringDecoder.decode("", ""))) {
                        NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        settings.setTunnelMode(tunnelMode);
                        settings.setCachedCert(Base64Codec.decode(profile));
                        settings.setPrimaryFlag(true);
                        // Makes the next onCreate skip the form.
                        prefsEditor.putBoolean(stringSS0, true);
                        prefsEditor.apply();

                        // Polling stops first; OpenVPNClient opens 3000 ms later and this screen
                        // finishes.
                        stopPolling();
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        Intent i = new Intent(getApplicationContext(), OpenVPNClient.class);
                                        startActivity(i);
                                        finish();
                                    }
                                },
                                3000);
                    }
                } catch (Exception ignored) {
                } finally {
                    hideSpinner();
                    loginTask.stop();
                }
            }

            @Override
            public void onDisconnect() {

                try {
                    NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                } catch (Exception ignored) {
                } finally {
                    hideSpinner();
                    loginTask.stop();
                }
            }

            @Override
            public void onReconnect() {
                try {
                    NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                } catch (Exception ignored) {
                } finally {
                    hideSpinner();
                    loginTask.stop();
                }
            }

            // Clears retrying before logging in again, so a matching response can schedule another
            // retry, five seconds apart each time.
            public final void retryLogin() {
                retrying = false;
                attemptLogin();
            }
        });

        loginTask.start();
    }

    // Загружает настройки сервера и сохраняет изменившиеся значения
    public final void checkAccount() {
        // A new fetcher is built per call; each callback cancels its own fetch when done.
        SubscriptionFetcher task = new SubscriptionFetcher(this, StringDecoder.decode("", ""), false, settings);
        task.setListener(new SubscriptionFetcher.Listener() {
            @Override
            public void onError(String error) {
                try {
                    busy = false;
                } finally {
                    task.cancelFetch();
                }
            }

            @Override
            public void onConfig(boolean shuffleHosts, String rootValue, String fetchUrl, String primaryValue, String secondaryValue, boolean secondFlag, String address) {
                try {
                    busy = false;

                    // Empty values never overwrite stored ones. stringR1 is written only when
                    // primaryValue changes: if primary is unchanged and only secondary differs,
                    // secondary is not updated.
                    if (!primaryValue.isEmpty()) {
                        if (!primaryValue.equals(prefs.getString(stringQ1, ""))) {
                            prefsEditor.putString(stringQ1, primaryValue);
                            prefsEditor.apply();
                            prefsEditor.putString(stringR1, secondaryValue);
                            prefsEditor.apply();
                        }
                    }
                    if (!address.isEmpty()) {
                        if (!address.equals(prefs.getString(stringN1, ""))) {
                            prefsEditor.putString(stringN1, address);
                            prefsEditor.apply();
                        }
                    }
                    if (!fetchUrl.isEmpty()) {
                        if (!fetchUrl.equals(prefs.getString(stringP1, ""))) {
                            prefsEditor.putString(stringP1, fetchUrl);
                            prefsEditor.apply();
                        }
                    }
                } finally {
                    task.cancelFetch();
                }
            }
        });

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // busy is set before startFetch so that polls arriving meanwhile skip.
                busy = true;
                task.startFetch();
            } catch (Exception e) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
        } else {
            NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    // Применение темы к нашему диалогу
    public final void applyTheme() {
        TextView titleText = findViewById(ViewIds.O2);
        View firstLine = findViewById(ViewIds.B5);
        View secondLine = findViewById(ViewIds.o3);
        MaterialEditText passwordEdit = findViewById(ViewIds.N2);

        firstLine.setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
        secondLine.setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
        passwordEdit.setTintColor(settings.getThemeColor());

        findViewById(ViewIds.L2).setBackgroundColor(settings.getThemeColor());
        findViewById(ViewIds.M2).setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
        findViewById(ViewIds.K2).setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));

        titleText.setTextColor(settings.getThemeColor());
        usernameField.setTextColor(settings.getTextColor());
        passwordField.setTextColor(settings.getTextColor());
        findViewById(ViewIds.J3).setBackgroundColor(settings.getToolbarColor());
        spinnerImage.setColorFilter(settings.getThemeColor(), PorterDuff.Mode.SRC_IN);
    }

    // Авто-вход, если он разрешён в настройках
    public final void tryAutoLogin() {
        // Only when stringTT0 is true: marks the login done, stops polling and opens OpenVPNClient
        // after 4000 ms.
        if (prefs.getBoolean(stringTT0, false)) {
            settings.setPrimaryFlag(true);
            prefsEditor.putBoolean(stringSS0, true);
            prefsEditor.apply();
            NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            stopPolling();
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            Intent i = new Intent(getApplicationContext(), OpenVPNClient.class);
                            startActivity(i);
                            finish();
                        }
                    },
                    4000);
        }
    }

    @Override
    public void onClick(View v) {
        // attemptLogin runs right after the check is started and reads whatever address is already
        // stored.
        if (!busy) {
            checkAccount();
        }
        attemptLogin();
    }
}
