package app.pridevex.vpncore.orange5gv2ray.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import app.pridevex.vpncore.orange5gv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.orange5gv2ray.view.LinearInView;
import app.pridevex.vpncore.orange5gv2ray.view.LinearOutView;
import app.pridevex.vpncore.orange5gv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import java.util.Objects;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationStyles;
import unnamed.StringDecoder;
import unnamed.ApiClient;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.StringTable2;
import unnamed.OverflowMenu;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.HistoryAdapter;
import unnamed.LayoutIds;
import unnamed.Base642;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.VpnEventListener, StringTable2, Logger.StatsListener, View.OnClickListener {

    public static boolean forceRefresh;
    public static long trafficIn;
    public static long trafficOut;
    public RelativeLayout contentLayout;
    public Animation blinkAnimation;
    public ImageView statusIcon;
    public TextView ipText2;
    public RotateLoading loadingView;
    public boolean isBusy = false;
    public boolean isPaused = false;
    public boolean isStopping = false;
    public CheckBox autoReconnectBox;
    public final Handler delayHandler = new Handler();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public int attemptCount = 0;
    public CircleProgressBar progressBar;
    public Runnable pendingTask;
    public EditText inputField2;
    public BottomSheetBehavior connectSheet;
    public BottomSheetBehavior bottomSheet;
    public TextView accountText;
    public LinearInView inView;
    public LinearOutView outView;
    public HistoryAdapter connectionHelper;
    public Spinner serverSpinner;
    public Spinner protocolSpinner;
    public RadioGroup modeGroup;
    public RecyclerView logList;
    public ImageView connectArrow;
    public ImageView sheetArrow;
    public Button connectButton;
    public LinearLayout footerLayout;
    public AlertDialog dialog;
    public ApiClient checkTask;

    public final void setMainBackground(int resId) {
        try {
            findViewById(ViewIds.mainRoot).setBackgroundResource(resId);
        } catch (OutOfMemoryError e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            findViewById(ViewIds.mainRoot).setBackgroundResource(DrawableIds.mainBackground);
        }
    }


    public final void showMainMenu(View anchor) {
        OverflowMenu popup = new OverflowMenu(this, anchor);

        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popup.setOnMenuItemClickListener(this::onMainMenuItemClick);
        popup.show();
    }

    public final void scheduleAutoStop() {
        if (getConfig().isAutoStopEnabled() && getConfig().isTimeLimited() && forceRefresh) {
            // Stop the connection after the time limit if it is still limited
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getConfig().isTimeLimited()) {
                        resetConnectionStats();
                    }
                }
            }, 55 * 1000);
        }
    }


    public final void toggleBottomSheet(View view) {
        if (sheetArrow.getRotation() == 0f) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public final void updateConnectionUi(boolean connectingState) {
        if (getConfig().isConnectRequested() && NetworkUtils.isNetworkAvailable(this)) {
            if (forceRefresh) {
                connectButton.clearAnimation();
                setMainBackground(DrawableIds.mainBackground);
                if (loadingView.isRunning()) {
                    loadingView.stop();
                }
                progressBar.setProgressWithAnimation(100);
                if (blinkAnimation != null) {
                    blinkAnimation.cancel();
                }
                return;
            } else if (connectingState) {
                if (!loadingView.isRunning()) {
                    loadingView.start();
                    connectButton.startAnimation(blinkAnimation);
                    progressBar.setProgressWithAnimation(0);
                }
                setMainBackground(DrawableIds.mainBackground);
                return;
            } else {
                resetConnectingUi(true);
                return;
            }
        }

        connectButton.clearAnimation();
        boolean logoState = forceRefresh;
        setMainBackground(DrawableIds.mainBackground);
        if (loadingView.isRunning()) {
            loadingView.stop();
        }
        progressBar.setProgressWithAnimation(forceRefresh ? 100 : 0);
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
        resetConnectingUi(!connectingState);
    }

    public final void onResetClick(View view) {
        hideConnectSheet();
        refreshConnection();
    }

    public final void showInfoDialog(String action, String link) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.customDialog, null);
        dialog = new AlertDialog.Builder(this).create();

        TextView dialogMessage = dialogView.findViewById(ViewIds.dialogTitle);
        TextView dialogText = dialogView.findViewById(ViewIds.dialogMessage);
        TextView okButton = dialogView.findViewById(ViewIds.dialogCancelText);
        TextView cancelButton = dialogView.findViewById(ViewIds.dialogConfirmText);
        RelativeLayout okContainer = dialogView.findViewById(ViewIds.dialogConfirmButton);
        okButton.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(ViewIds.dialogAccentBar).setBackgroundColor(getConfig().getAccentColor());
        okContainer.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        dialogText.setTextColor(getConfig().getTextColor());
        dialogMessage.setText(StringDecoder.decode("", ""));
        dialogText.setText(action);
        okButton.setText(StringDecoder.decode("", ""));
        cancelButton.setText(StringDecoder.decode("", ""));

        dialogView.findViewById(ViewIds.dialogCancelButton).setOnClickListener(this::onDialogDismiss2);

        okContainer.setOnClickListener(view -> openExternalLink(link, view));

        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }

    public final boolean handleOverflowItem(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                startActivity(new Intent(OpenVPNClient.this, webActivity.class).putExtra(StringDecoder.decode("", ""), getConfig().getWebUrl()));
                return true;
            case 1:
                showNoticeDialog();
                return true;
            case 2:
                if (PrideVexService.isConnected()) {
                    resetConnectionStats();
                }
                finishAndRemoveTask();
                System.exit(0);
                return true;
            case 3:
                if (PrideVexService.isConnected()) {
                    resetConnectionStats();
                }
                restartToLogin(false);
                return true;
            default:
                return true;
        }
    }

    public final void showDialogOnUiThread(String title, String message) {
        runOnUiThread(() -> showDialog(title, message));
    }

    public final void showToolsMenu(View anchor) {
        OverflowMenu popup = new OverflowMenu(this, anchor);

        popup.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popup.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popup.setOnMenuItemClickListener(this::handleOverflowItem);
        popup.show();
    }

    public final void startNetworkCheck() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String baseUrl = getPref().getString(StringTable2.PREF_BASE_URL, "");
            String prefSuffix = getPref().getString(StringTable2.PREF_ACCOUNT_NAME, "");
            String userId = getPref().getString(StringTable2.PREF_ACCOUNT_ID, "");
            String model = Build.MODEL;
            String manifestUrl = getDeviceId();
            String trimmed = prefSuffix + StringDecoder.decode("", "") + manifestUrl + StringDecoder.decode("", "") + model + StringDecoder.decode("", "") + userId + StringDecoder.decode("", "") + getAndroidId() + StringDecoder.decode("", "") + getPref().getString(StringTable2.PREF_EXTRA_INFO, "");
            getConfig().setDeviceInfo(trimmed);
            accountText.setTextColor(getConfig().getAccentColor());
            if (!prefSuffix.isEmpty() && !userId.isEmpty()) {
                accountText.setVisibility(View.VISIBLE);
                String queryParams = StringDecoder.decode("", "") + prefSuffix + StringDecoder.decode("", "") + userId + StringDecoder.decode("", "") + manifestUrl + StringDecoder.decode("", "") + model;
                checkTask = new ApiClient(baseUrl, queryParams, getConfig().getCheckMode(), forceRefresh, new ApiClient.Listener() {

                    @Override
                    public void onMessage(String msg) {
                        try {
                            scheduleStatsRefresh();
                        } finally {
                            getConfigHolder(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onAction(String action, String expiryDate) {

                        try {
                            if (Objects.equals(Base642.decode(action), StringDecoder.decode("", ""))) {
                                setConnectionUser(OpenVPNClient.this, StringDecoder.decode("", ""));
                                getEditor().putString(StringTable2.PREF_ACCOUNT_STATUS, getConnectionUser(OpenVPNClient.this)).apply();
                                getConfig().setAccountType(Base642.decode(action));
                                getSessionText(OpenVPNClient.this).setText(getConnectionUser(OpenVPNClient.this));
                                getConfig().setAccountState(Base642.decode(action));
                                getConfig().setExpiryDate(expiryDate);
                                getSessionText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());
                            }
                            if (!Objects.equals(Base642.decode(action), StringDecoder.decode("", ""))) {
                                setConnectionUser(OpenVPNClient.this, StringDecoder.decode("", "") + formatDate(Base642.decode(action)) + StringDecoder.decode("", "") + daysUntil(OpenVPNClient.this, Base642.decode(action)));
                                getEditor().putString(StringTable2.PREF_ACCOUNT_STATUS, getConnectionUser(OpenVPNClient.this)).apply();
                                getConfig().setAccountType(Base642.decode(action));
                                getSessionText(OpenVPNClient.this).setText(getConnectionUser(OpenVPNClient.this));
                                getConfig().setExpiryDate(expiryDate);
                                getConfig().setAccountState(Base642.decode(action));
                                getSessionText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } finally {
                            getConfigHolder(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        try {
                            getEditor().putString(StringTable2.PREF_ACCOUNT_STATUS, Base642.decodeText(StringDecoder.decode("", ""))).apply();
                            getSessionText(OpenVPNClient.this).setText(Base642.decodeText(StringDecoder.decode("", "")));

                            getSessionText(OpenVPNClient.this).setTextColor(-65536);

                            showLogEntry(OpenVPNClient.this, Base642.decodeText(StringDecoder.decode("", "")), Base642.decodeText(StringDecoder.decode("", "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            getConfigHolder(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onReconnect() {
                        try {
                            getEditor().putString(StringTable2.PREF_ACCOUNT_STATUS, Base642.decodeText(StringDecoder.decode("", ""))).apply();
                            getSessionText(OpenVPNClient.this).setText(Base642.decodeText(StringDecoder.decode("", "")));
                            getSessionText(OpenVPNClient.this).setTextColor(-65536);
                            showLogEntry(OpenVPNClient.this, Base642.decodeText(StringDecoder.decode("", "")), Base642.decodeText(StringDecoder.decode("", "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            getConfigHolder(OpenVPNClient.this).stop();
                        }
                    }
                });
                checkTask.start();
            }
        }
    }

    public final void onToggleChanged(CompoundButton buttonView, boolean isChecked) {
        if (!Logger.isVpnActive()) {
            getEditor().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
        } else {
            autoReconnectBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        }
    }

    public final void startLoadingAnimation() {
        TextView ipText3 = findViewById(ViewIds.statusLabel);
        ipText3.setText(StringDecoder.decode("", ""));
        connectSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        float pivotPoint = 0.37f;
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, pivotPoint, Animation.RELATIVE_TO_PARENT, pivotPoint);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        connectArrow.startAnimation(rotate);
    }

    public final void clearAppDataAndDismiss(View v) {
        try {
            ActivityManager am = (ActivityManager) getSystemService(StringDecoder.decode("", ""));
            am.clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    public final void showLoadingDialog2() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.customDialog, null);
        dialog = new AlertDialog.Builder(this).create();
        RelativeLayout loader1 = dialogView.findViewById(ViewIds.dialogConfirmButton);
        TextView titleText = dialogView.findViewById(ViewIds.dialogTitle);
        TextView messageText = dialogView.findViewById(ViewIds.dialogMessage);
        TextView cancelBtn = dialogView.findViewById(ViewIds.dialogConfirmText);
        messageText.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(ViewIds.dialogAccentBar).setBackgroundColor(getConfig().getAccentColor());
        loader1.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        cancelBtn.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleText.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleText.setText(StringDecoder.decode("", ""));
        cancelBtn.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(ViewIds.dialogCancelButton).setVisibility(View.GONE);
        loader1.setOnClickListener(this::openWebPage);

        String message = StringDecoder.decode("", "");
        Handler dialogHandler = new Handler();

        new Thread(() -> typeSecondAnimation(message, dialogHandler, messageText)).start();

        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }

    public final void dismissDialog(View view) {
        dialog.dismiss();
    }

    public final void showAlertDialog(String title, String message) {
        resetConnectionStats();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.customDialog, null);
        dialog = new AlertDialog.Builder(this).create();
        TextView dialogMessage = dialogView.findViewById(ViewIds.dialogTitle);
        TextView dialogText = dialogView.findViewById(ViewIds.dialogMessage);
        TextView okButton = dialogView.findViewById(ViewIds.dialogCancelText);
        TextView cancelButton = dialogView.findViewById(ViewIds.dialogConfirmText);
        RelativeLayout okContainer = dialogView.findViewById(ViewIds.dialogConfirmButton);

        okButton.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(ViewIds.dialogAccentBar).setBackgroundColor(getConfig().getAccentColor());
        okContainer.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        dialogText.setTextColor(getConfig().getTextColor());
        dialogMessage.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        dialogMessage.setText(title);
        dialogText.setText(message);

        okButton.setText(StringDecoder.decode("", ""));
        cancelButton.setText(StringDecoder.decode("", ""));

        dialogView.findViewById(ViewIds.dialogCancelButton).setOnClickListener(this::onConnectClick);

        okContainer.setOnClickListener(this::onStopClick);

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }
}
