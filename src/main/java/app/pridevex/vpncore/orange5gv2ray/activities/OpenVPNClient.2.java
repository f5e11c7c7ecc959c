package app.pridevex.vpncore.orange5gv2ray.activities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.orange5gv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.orange5gv2ray.view.LinearInView;
import app.pridevex.vpncore.orange5gv2ray.view.LinearOutView;
import app.pridevex.vpncore.orange5gv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.ChannelFactory;
import unnamed.ChannelSetup;
import unnamed.ColorCompat;
import unnamed.ColorIds;
import unnamed.ConnectState;
import unnamed.DrawableIds;
import unnamed.HistoryAdapter;
import unnamed.LaunchHelper;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.StringSpinnerAdapter;
import unnamed.StringTable2;
import unnamed.ThemeManager;
import unnamed.ToastHelper;
import unnamed.ViewIds;
import unnamed.VpnEvents;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback, VpnEvents.VpnEventListener, StringTable2, VpnEvents.StatsListener, View.OnClickListener {
    public static boolean forceRefresh = false;
    public static long downloadBytes2 = 0L;
    public static long downloadBytes = 0L;

    public AlertDialog dialog;

    public TextView protocolTitleText;
    public TextView serverTitleText;
    public BottomSheetBehavior connectSheet;

    public boolean isBusy = false;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public CheckBox autoReconnectBox;
    public int defaultColor;

    public RelativeLayout contentLayout;
    public EditText inputField;
    public EditText inputField2;
    public LinearInView inView;
    public LinearOutView outView;
    public TextView titleText;
    public TextView accountLabel;
    public TextView uploadText;
    public TextView durationText;
    public TextView accountText;
    public TextView downloadText;
    public Switch toggleSwitch;
    public TextView upperInfoText;
    public TextView lowerInfoText;
    public CircleProgressBar progressBar;
    public TextView headlineText;

    public TextView statusText;
    public TextView messageText;

    public final Handler delayHandler = new Handler();
    public HistoryAdapter connectionHelper;
    public Runnable pendingTask;
    public RecyclerView logList;
    public RadioGroup modeGroup;
    public RotateLoading loadingView;
    public LinearLayout bottomLayout;
    public int typingIndex = 0;
    public LinearLayout serverLayout;

    public Button connectButton;

    public BottomSheetBehavior bottomSheet;
    public ImageView connectArrow;

    public Spinner serverSpinner;

    public Spinner protocolSpinner;
    public ImageView statusIcon;

    public ImageView resetIcon;
    public ImageView downIcon;

    public final String getLogLevelText(JSONObject logItem) throws JSONException {
        if (logItem.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        }
        if (logItem.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (logItem.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    public final void updateConnectionState(ConnectState state, String status) {
        forceRefresh = state.equals(ConnectState.CONNECTED);
        this.statusText.setText(status);
        if (state.equals(ConnectState.CONNECTED)) {

            this.statusText.setText(status.toUpperCase());
            this.statusText.setTextColor(ColorCompat.getColor(this, ColorIds.colorConnected));
            this.progressBar.setColor(ColorCompat.getColor(this, ColorIds.colorConnected));
            this.loadingView.setColor(ColorCompat.getColor(this, ColorIds.colorConnected));
        } else if (state.equals(ConnectState.DISCONNECTED)) {
            this.statusText.setTextColor(ColorCompat.getColor(this, ColorIds.colorNight));
            this.loadingView.setColor(ColorCompat.getColor(this, ColorIds.colorNight));
            this.progressBar.setColor(this.defaultColor);
            resetConnectingUi(true);
        } else if (state.equals(ConnectState.CONNECTING)) {
            this.progressBar.setColor(ColorCompat.getColor(this, ColorIds.colorConnecting));
            this.loadingView.setColor(ColorCompat.getColor(this, ColorIds.colorConnecting));
            this.statusText.setTextColor(ColorCompat.getColor(this, ColorIds.colorConnecting));
        } else if (state.equals(ConnectState.WAITING)) {
            this.statusText.setTextColor(ColorCompat.getColor(this, ColorIds.colorWaiting));
            this.progressBar.setColor(ColorCompat.getColor(this, ColorIds.colorWaiting));
            this.loadingView.setColor(ColorCompat.getColor(this, ColorIds.colorWaiting));
        }
        applyTheme();
        if (forceRefresh) {
            // Runs only on the first connected report until the stored flag is cleared again
            if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
                getEditor().putInt(StringDecoder.decode("", ""), 1).apply();
                if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {
                    addlogInfo(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), "").replace("\n", StringDecoder.decode("", "")));
                }
                loadGeoFiles();
                scheduleStatsRefresh();
            }
        } else if (status.equals(resString(StringRes.statusDisconnected))) {
            getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
            if (getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                reLoad_Configs();
            }
        } else if (status.equals(resString(StringRes.statusFailed))) {
            ToastHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            resetConnectingUi(true);
        }
    }

    public final void hideConnectSheet() {
        ImageView imageView = this.connectArrow;
        if (imageView != null) {
            imageView.clearAnimation();
        }
        this.connectSheet.setState(5);
    }

    public final void applyThemeColor(int color) {
        this.titleText.setTextColor(getConfig().getTextColor());
        this.upperInfoText.setTextColor(getConfig().getTextColor());
        this.lowerInfoText.setTextColor(getConfig().getTextColor());
        ((TextView) findViewById(ViewIds.accentTitle)).setTextColor(color);
        ((TextView) findViewById(ViewIds.plainTitle)).setTextColor(getConfig().getTextColor());
        findViewById(ViewIds.protocolMarker).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.protocolIndicator).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.serverIndicator).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.serverPanel).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.panelDark : DrawableIds.panelLight);
        findViewById(ViewIds.protocolPanel).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.panelDark : DrawableIds.panelLight);
        findViewById(ViewIds.usernameBox).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.inputDark : DrawableIds.inputLight);
        findViewById(ViewIds.passwordBox).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.inputDark : DrawableIds.inputLight);
        findViewById(ViewIds.sheetHeader).setBackgroundColor(ColorCompat.getColor(this, getConfig().isDarkTheme() ? ColorIds.backgroundDark : ColorIds.backgroundLight));
        findViewById(ViewIds.themedButton).setBackgroundTintList(ColorStateList.valueOf(ColorCompat.getColor(this, getConfig().isDarkTheme() ? ColorIds.buttonDark : ColorIds.buttonLight)));
        findViewById(ViewIds.connectRing).setBackgroundTintList(ColorStateList.valueOf(forceRefresh ? ColorCompat.getColor(this, ColorIds.colorConnected) : color));
        this.progressBar.setColor(forceRefresh ? ColorCompat.getColor(this, ColorIds.colorConnected) : color);
        this.loadingView.setColor(forceRefresh ? ColorCompat.getColor(this, ColorIds.colorConnected) : color);
        findViewById(ViewIds.serverAccent).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.protocolAccent).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.accentDivider).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.usernameAccent).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.passwordAccent).setBackgroundTintList(ColorStateList.valueOf(color));
        ((TextView) findViewById(ViewIds.serverLabel)).setTextColor(color);
        ((TextView) findViewById(ViewIds.protocolHint)).setTextColor(color);
        ((TextView) findViewById(ViewIds.serverHint)).setTextColor(color);
        ((TextView) findViewById(ViewIds.protocolLabel)).setTextColor(color);
        ((TextView) findViewById(ViewIds.accountBadge)).setTextColor(color);
        ((TextView) findViewById(ViewIds.serverBadge)).setTextColor(color);
        this.headlineText.setTextColor(color);
        this.resetIcon.setBackgroundColor(getConfig().getSurfaceColor());
        findViewById(ViewIds.serverLabel).setBackgroundColor(getConfig().getSurfaceColor());
        findViewById(ViewIds.protocolLabel).setBackgroundColor(getConfig().getSurfaceColor());
        findViewById(ViewIds.accountBadge).setBackgroundColor(getConfig().getSurfaceColor());
        findViewById(ViewIds.serverBadge).setBackgroundColor(getConfig().getSurfaceColor());
        ImageView serverIconView = (ImageView) findViewById(ViewIds.serverIcon);
        int surfaceColor = getConfig().getSurfaceColor();
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        serverIconView.setColorFilter(surfaceColor, mode);
        ((ImageView) findViewById(ViewIds.protocolIcon)).setColorFilter(getConfig().getSurfaceColor(), mode);
        ((ImageView) findViewById(ViewIds.usernameIcon)).setColorFilter(color);
        ((ImageView) findViewById(ViewIds.passwordIcon)).setColorFilter(color);
        findViewById(ViewIds.connectBase).setBackgroundTintList(ColorStateList.valueOf(getConfig().getSurfaceColor()));
        ((ImageView) findViewById(ViewIds.toolsButton)).setColorFilter(getConfig().getTextColor(), mode);
        this.downIcon.setColorFilter(getConfig().getTextColor(), mode);
        this.resetIcon.setColorFilter(getConfig().getTextColor(), mode);
        this.statusIcon.setColorFilter(getConfig().isDarkTheme() ? -1 : -16777216, mode);
        this.logList.setBackgroundColor(getConfig().getSurfaceColor());
        findViewById(ViewIds.connectSheetContent).setBackgroundColor(getConfig().getSheetColor());
        this.connectArrow.setColorFilter(getConfig().getArrowColor(), mode);
        try {
            this.navigationView.getHeaderView(0).findViewById(ViewIds.navHeaderBackground).setBackgroundColor(color);
            this.navigationView.setItemTextColor(ColorStateList.valueOf(getConfig().getTextColor()));
            this.navigationView.setItemIconTintList(ColorStateList.valueOf(color));
            this.navigationView.setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.drawerDark : DrawableIds.drawerLight);
        } catch (Exception ignored) {
        }
    }

    public final void applyDefaults() {
        try {
            getConfig().setPathDetected(LaunchHelper.anyPathExists());
        } catch (Exception unused) {
        }
    }


    public final void initViews() {

        this.resetIcon = (ImageView) findViewById(ViewIds.resetButton);
        initDrawer();
        this.serverTitleText = (TextView) findViewById(ViewIds.serverTitle);
        this.protocolTitleText = (TextView) findViewById(ViewIds.protocolTitle);
        serverLayout = (LinearLayout) findViewById(ViewIds.serverLayout);

        this.bottomLayout = (LinearLayout) findViewById(ViewIds.protocolLayout);
        this.loadingView = (RotateLoading) findViewById(ViewIds.rotateLoading);
        this.connectButton = (Button) findViewById(ViewIds.connectButton);
        this.progressBar = (CircleProgressBar) findViewById(ViewIds.circleProgress);
        this.headlineText = (TextView) findViewById(ViewIds.headlineText);
        this.upperInfoText = (TextView) findViewById(ViewIds.upperInfoText);
        this.lowerInfoText = (TextView) findViewById(ViewIds.lowerInfoText);
        this.statusText = (TextView) findViewById(ViewIds.statusText);
        this.messageText = (TextView) findViewById(ViewIds.messageText);
        this.dialog = new AlertDialog.Builder(this).create();
        this.inputField = (EditText) findViewById(ViewIds.usernameInput);
        this.inputField2 = (EditText) findViewById(ViewIds.passwordInput);
        this.inView = new LinearInView(this);
        this.outView = new LinearOutView(this);
        this.inView = (LinearInView) findViewById(ViewIds.inView);
        this.outView = (LinearOutView) findViewById(ViewIds.outView);
        this.accountLabel = (TextView) findViewById(ViewIds.inText);
        this.uploadText = (TextView) findViewById(ViewIds.outText);
        this.accountText = (TextView) findViewById(ViewIds.accountTitle);
        this.toggleSwitch = (Switch) findViewById(ViewIds.toggleSwitch);
        this.durationText = (TextView) findViewById(ViewIds.durationText);
        this.downloadText = (TextView) findViewById(ViewIds.downloadText);
        this.downloadText.setTextSize(1, 8.0f);
        this.durationText.setTextSize(1, 8.0f);
        this.accountText.setTextSize(1, 10.0f);
        ((TextView) findViewById(ViewIds.smallCaption)).setTextSize(1, 7.0f);
        this.accountLabel.setTextSize(1, 8.0f);
        this.uploadText.setTextSize(1, 8.0f);
        this.statusText.setTextSize(1, 13.0f);
        this.headlineText.setTextSize(1, 20.0f);
        this.upperInfoText.setTextSize(1, 8.0f);
        this.lowerInfoText.setTextSize(1, 8.0f);
        this.inputField.setFocusable(false);
        this.inputField.setClickable(false);
        this.inputField2.setFocusable(false);
        this.inputField2.setClickable(false);
        this.inputField.setText(getPref().getString(StringTable2.KEY_USERNAME, ""));
        this.inputField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = getUsernameInput(OpenVPNClient.this).getText().toString().trim();
                getEditor().putString(StringTable2.KEY_USERNAME, username).apply();
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        this.inputField2.setText(getPref().getString(StringTable2.KEY_PASSWORD, ""));
        this.inputField2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = getPasswordInput(OpenVPNClient.this).getText().toString().trim();
                getEditor().putString(StringTable2.KEY_PASSWORD, username).apply();
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        this.logList = (RecyclerView) findViewById(ViewIds.logList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.connectionHelper = new HistoryAdapter(layoutManager, this);
        this.logList.setAdapter(this.connectionHelper);
        this.logList.setLayoutManager(layoutManager);
        View sheet = findViewById(ViewIds.logSheet);
        View connectSheetView = findViewById(ViewIds.connectSheet);
        this.connectArrow = (ImageView) findViewById(ViewIds.connectArrow);
        this.bottomSheet = BottomSheetBehavior.from(sheet);
        this.connectSheet = BottomSheetBehavior.from(connectSheetView);
        this.connectSheet.setState(5);
        this.statusIcon = (ImageView) findViewById(ViewIds.statusIcon);
        ImageView imageView = (ImageView) findViewById(ViewIds.menuButton);
        this.downIcon = imageView;
        imageView.setOnClickListener(this::showMainMenu);
        findViewById(ViewIds.sheetHeader).setOnClickListener(this::toggleBottomSheet);
        this.serverSpinner = (Spinner) findViewById(ViewIds.serverSpinner);
        this.protocolSpinner = (Spinner) findViewById(ViewIds.protocolSpinner);
        this.serverSpinner.setAdapter(new StringSpinnerAdapter(this, StringTable2.SERVER_ITEMS));
        this.protocolSpinner.setAdapter(new StringSpinnerAdapter(this, StringTable2.PROTOCOL_ITEMS));
        this.serverSpinner.setSelection(getPref().getInt(StringTable2.KEY_SERVER_POSITION, 0));
        this.protocolSpinner.setSelection(getPref().getInt(StringTable2.KEY_PROTOCOL_POSITION, 0));
        this.serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getEditor().putInt(StringTable2.KEY_SERVER_POSITION, position).apply();
                refreshSession(OpenVPNClient.this);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getEditor().putInt(StringTable2.KEY_PROTOCOL_POSITION, position).apply();
                refreshSession(OpenVPNClient.this);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomView, int newState) {
                if (newState == 4) {
                    getLogoIcon(OpenVPNClient.this).animate().setDuration(200).rotation(0.0f);
                } else if (newState == 3) {
                    getLogoIcon(OpenVPNClient.this).animate().setDuration(200).rotation(180.0f);
                    getPrefsHolder(OpenVPNClient.this).scrollToEnd();
                }
            }

            @Override
            public void onSlide(View bottomView, float slideOffset) {
            }
        });
        this.resetIcon.setOnClickListener(this::onResetClick);
        findViewById(ViewIds.toolsButton).setOnClickListener(this::showToolsMenu);


    }

    public final void showNotification(int iconRes, String title, String message, int notificationId) {
        Notification.Builder builder = new Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.largeIcon))
                .setSmallIcon(iconRes)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(message)
                .setAutoCancel(true);
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(message);
        builder.setStyle(style);
        Intent launchIntent = getIntent();
        TaskStackBuilder.create(this).addNextIntent(launchIntent);
        builder.setContentIntent(ThemeManager.getLaunchPendingIntent(this));
        NotificationManager manager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
        if (Build.VERSION.SDK_INT >= 26) {
            String name = getString(StringRes.channelName);
            ChannelSetup.prepare();
            NotificationChannel channel = ChannelFactory.create(StringDecoder.decode("", ""), name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(resString(StringRes.channelDescription));
            channel.enableVibration(true);
            channel.setLightColor(-16711681);
            builder.setChannelId(StringDecoder.decode("", ""));
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        } else {
            builder.setDefaults(7);
        }
        if (manager != null) {
            manager.notify(notificationId, builder.build());
        }
    }

    public final void initDrawer() {
        this.navigationView = (NavigationView) findViewById(ViewIds.navigationView);
        this.drawerLayout = (DrawerLayout) findViewById(ViewIds.drawerLayout);
        this.contentLayout = (RelativeLayout) findViewById(ViewIds.contentLayout);
        View headerView = this.navigationView.getHeaderView(0);
        TextView nameView = (TextView) headerView.findViewById(ViewIds.navHeaderName);
        TextView expiredView = (TextView) headerView.findViewById(ViewIds.navHeaderExpiry);
        TextView extraView = (TextView) headerView.findViewById(ViewIds.navHeaderExtra);
        nameView.setTextColor(getConfig().isDarkTheme() ? -1 : -16777216);
        expiredView.setTextColor(!getConfig().isDarkTheme() ? -1 : -16777216);
        nameView.setText(getResources().getString(StringRes.navHeaderTitle));
        expiredView.setText(getResources().getString(StringRes.navHeaderSubtitle));
        this.autoReconnectBox = (CheckBox) this.navigationView.getMenu().findItem(ViewIds.autoReconnectItem)
                .setActionView(new CheckBox(this)).getActionView();
        this.autoReconnectBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        this.autoReconnectBox.setOnCheckedChangeListener(this::onToggleChanged);
        this.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    if (getUpIcon(OpenVPNClient.this).getRotation() == 0.0f) {
                        getUpIcon(OpenVPNClient.this).animate().setDuration(200).rotation(180.0f);
                    } else {
                        getUpIcon(OpenVPNClient.this).animate().setDuration(200).rotation(0.0f);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                float scaleLoss = 0.3f * slideOffset;
                float contentScale = 1.0f - scaleLoss;
                getContentLayout(OpenVPNClient.this).setScaleX(contentScale);
                getContentLayout(OpenVPNClient.this).setScaleY(contentScale);
                float maxTranslation = drawerView.getWidth() * slideOffset;
                float maxContentOffset = getContentLayout(OpenVPNClient.this).getWidth() * scaleLoss / 2.0f;
                float translation = maxTranslation - maxContentOffset;
                getContentLayout(OpenVPNClient.this).setTranslationX(translation);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    if (getUpIcon(OpenVPNClient.this).getRotation() == 0.0f) {
                        getUpIcon(OpenVPNClient.this).animate().setDuration(200).rotation(180.0f);
                    } else {
                        getUpIcon(OpenVPNClient.this).animate().setDuration(200).rotation(0.0f);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        this.navigationView.setNavigationItemSelectedListener(this);

    }



}
