/*
 * An Android activity that lets the user pick installed apps from a list and set two switches, the
 * config's per-app proxy flag and its LAN bypass flag. onCreate binds the views, colours them from
 * getConfig() and wires the switches. Each onResume starts a thread that posts message 1 to show a
 * loading sheet, builds the adapter once, then posts message 2, which attaches the adapter and
 * scroll listener and hides the sheet. Ticking a row's checkbox or tapping its name flips that
 * AppInfoEntry's selection and calls saveSelectedApps. saveSelectedApps rebuilds the selected set
 * from the whole list and writes it to the config and to SharedPreferences.
 */
package com.belvetec.ang.util;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClientBase;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppInfoEntry;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.NetworkUtils;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.VpnSettings;
import unnamed.ViewIds;

/**
 * The activity itself is the checked-change listener and click listener for every row that getView
 * inflates, reached through managerRef, so a single handler serves all rows.
 */
public class PrideVexAppManager extends OpenVPNClientBase implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the activity; messages sent from the loader thread in onResume are handled there.
     */
    public final Handler uiHandler;
    /**
     * Becomes true at the end of setUpAppList, so onResume builds the adapter only on the first
     * resume of this instance.
     */
    public boolean adapterReady;
    public BottomSheetBehavior bottomSheet;
    public ListAdapter appAdapter;
    public TextView statusText;
    public TextView secondStatusText;
    public Button actionButton;
    public ImageView progressIcon;
    /**
     * Holds AppInfoEntry objects; the adapter and the scroll listener both read it by list
     * position.
     */
    public ArrayList appList;
    public ListView appListView;
    public TextView letterIndicator;
    /**
     * Assigned to this at the end of onCreate; getView registers it as the listener on each new
     * row.
     */
    public PrideVexAppManager managerRef;
    /**
     * The same Set object is cleared and refilled on every save, then passed both to the config
     * and to putStringSet.
     */
    public Set selectedPackages;

    public PrideVexAppManager() {
        adapterReady = false;
        uiHandler = new Handler() {
            // 1 shows the loading sheet, 2 attaches the adapter and hides it
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        runShowLoading(PrideVexAppManager.this);
                        break;
                    case 2:
                        // The loader thread sends message 2 only after setUpAppList has returned,
                        // so appAdapter is already built when it is attached here.
                        PrideVexAppManager.this.appListView.setAdapter(appAdapter);
                        PrideVexAppManager.this.appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            // Starts false, so onScroll calls made during the first layout, before
                            // any scroll-state change, leave the indicator alone; it is never
                            // reset to false.
                            private boolean scrolling = false;

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                if (scrolling) {
                                    // firstVisibleItem indexes appList directly; for example, if
                                    // the top row is an entry named "Maps", the indicator shows
                                    // "M".
                                    String name = ((AppInfoEntry) getAppList(PrideVexAppManager.this).get(firstVisibleItem)).getName();
                                    if (name != null && name.length() > 0) {
                                        PrideVexAppManager.getLetterIndicator(PrideVexAppManager.this).setText(((AppInfoEntry) getAppList(PrideVexAppManager.this).get(firstVisibleItem)).getName().substring(0, 1));
                                    } else {
                                        // Null or empty names get the decoded text instead,
                                        // because substring(0, 1) would throw on an empty name.
                                        PrideVexAppManager.getLetterIndicator(PrideVexAppManager.this).setText(StringDecoder.decode("", ""));
                                    }
                                    PrideVexAppManager.getLetterIndicator(PrideVexAppManager.this).setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // Any state change, including the change to idle itself, turns on
                                // the indicator updates in onScroll.
                                scrolling = true;
                                // When scrolling stops the indicator is hidden until the next
                                // onScroll call shows it again.
                                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                    PrideVexAppManager.getLetterIndicator(PrideVexAppManager.this).setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        hideLoadingFromHandler(PrideVexAppManager.this);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Created here so saveSelectedApps can clear and refill it before any row is touched.
        selectedPackages = new HashSet();
    }

    /**
     * These static accessors give the anonymous handler, listener and adapter classes access to
     * the manager's fields and private methods.
     */
    public static ListAdapter getAppAdapter(PrideVexAppManager manager) {
        return manager.appAdapter;
    }

    public static ArrayList getAppList(PrideVexAppManager manager) {
        return manager.appList;
    }

    public static boolean isAdapterReady(PrideVexAppManager manager) {
        return manager.adapterReady;
    }

    public static ListView getAppListView(PrideVexAppManager manager) {
        return manager.appListView;
    }

    public static PrideVexAppManager getManagerRef(PrideVexAppManager manager) {
        return manager.managerRef;
    }

    public static TextView getLetterIndicator(PrideVexAppManager manager) {
        return manager.letterIndicator;
    }

    public static void setAppListView(PrideVexAppManager manager, ListView listView) {
        manager.appListView = listView;
    }

    public static void hideLoadingFromHandler(PrideVexAppManager manager) {
        manager.hideLoading();
    }

    public static void runSetUpAppList(PrideVexAppManager manager) {
        manager.setUpAppList();
    }

    public static void runShowLoading(PrideVexAppManager manager) {
        manager.showLoading();
    }

    public static VpnSettings getConfigFor(PrideVexAppManager manager) {
        return manager.getConfig();
    }

    /**
     * Requires onCreate to have set bottomSheet; clearing the animation stops the endless rotation
     * started by showLoading.
     */
    private void hideLoading() {
        if (progressIcon != null) {
            progressIcon.clearAnimation();
        }
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void showLoading() {
        TextView progressText = findViewById(ViewIds.progressText);
        progressText.setText(StringDecoder.decode("", ""));
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Rotates through a full circle every 2000 ms around a pivot at 0.37 of the parent's width
        // and height, restarting from 0 each time, until hideLoading clears it.
        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_PARENT, 0.370f, Animation.RELATIVE_TO_PARENT, 0.370f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        progressIcon.startAnimation(rotate);
    }

    /**
     * Returns the default drawable unless the uid maps to exactly one package. Shared uids with
     * several packages, unknown uids and any lookup exception all keep the default. getView calls
     * this on every bind, so the icon is looked up again each time a row is shown.
     */
    public Drawable loadAppIcon(int appUid) {
        PackageManager pm = getPackageManager();
        Drawable icon = getResources().getDrawable(DrawableIds.defaultAppIcon);
        String[] packages = pm.getPackagesForUid(appUid);
        if (packages != null && packages.length == 1) {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packages[0], 0);
                icon = pm.getApplicationIcon(applicationInfo);
            } catch (Exception ignored) {
                // keep the default icon
            }
        }
        return icon;
    }

    /**
     * A checked first switch hides the action button and an unchecked one shows it; the status
     * text is set to one of two decoded strings.
     */
    public final void updateFirstSwitchUi(boolean isChecked) {
        if (isChecked) {
            statusText.setText(StringDecoder.decode("", ""));
            actionButton.setVisibility(View.GONE);
        } else {
            statusText.setText(StringDecoder.decode("", ""));
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    public final void updateSecondSwitchUi(boolean isChecked) {
        if (isChecked) {
            secondStatusText.setText(StringDecoder.decode("", ""));
        } else {
            secondStatusText.setText(StringDecoder.decode("", ""));
        }
    }

    /**
     * The UI is updated first, then the config, then the preference; apply() queues the preference
     * write without waiting for it.
     */
    public final void onFirstSwitchChanged(SharedPreferences prefs, CompoundButton buttonView, boolean isChecked) {
        updateFirstSwitchUi(isChecked);
        getConfig().setPerAppProxy(isChecked);
        prefs.edit().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
    }

    public final void onSecondSwitchChanged(SharedPreferences prefs, CompoundButton buttonView, boolean isChecked) {
        updateSecondSwitchUi(isChecked);
        getConfig().setBypassLan(isChecked);
        prefs.edit().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
    }

    /**
     * Toggles the switch when its label is tapped. setChecked also fires the listener set in
     * onCreate, which repeats the config and preference writes with the same value, so the final
     * state is the same either way.
     */
    public final void onFirstRowClicked(SwitchCompat firstSwitchCompat, SharedPreferences prefs, View v) {
        if (firstSwitchCompat.isChecked()) {
            firstSwitchCompat.setChecked(false);
            getConfig().setPerAppProxy(false);
            updateFirstSwitchUi(false);
            prefs.edit().putBoolean(StringDecoder.decode("", ""), false).apply();
        } else {
            firstSwitchCompat.setChecked(true);
            getConfig().setPerAppProxy(true);
            updateFirstSwitchUi(true);
            prefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
        }
    }

    /**
     * Mirrors onFirstRowClicked for the LAN bypass switch, including the repeat of the same writes
     * through the switch listener.
     */
    public final void onSecondRowClicked(SwitchCompat secondSwitchCompat, SharedPreferences prefs, View v) {
        if (secondSwitchCompat.isChecked()) {
            secondSwitchCompat.setChecked(false);
            getConfig().setBypassLan(false);
            updateSecondSwitchUi(false);
            prefs.edit().putBoolean(StringDecoder.decode("", ""), false).apply();
        } else {
            secondSwitchCompat.setChecked(true);
            getConfig().setBypassLan(true);
            updateSecondSwitchUi(true);
            prefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
        }
    }

    /**
     * Runs on the loader thread from onResume. It loads the entries, then builds an adapter that
     * reuses row views through AppRowHolder and reads each entry by position from appList.
     */
    public final void setUpAppList() {
        appList = AppInfoEntry.loadInstalledApps(this, PrideVexApplication.getDefaultPrefs());
        final LayoutInflater inflater = LayoutInflater.from(this);
        appAdapter = new ArrayAdapter(this, LayoutIds.appRowLayout, ViewIds.appName, appList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                AppRowHolder holder = null;
                // Views are looked up and listeners attached only when a row is first inflated;
                // the listeners do not depend on position, because each bind passes its data
                // through view tags.
                if (row == null) {
                    row = inflater.inflate(LayoutIds.appRowLayout, parent, false);
                    holder = new AppRowHolder();
                    AppRowHolder.setRowLayout(holder, row.findViewById(ViewIds.rowLayout));
                    AppRowHolder.setIconView(holder, row.findViewById(ViewIds.appIcon));
                    AppRowHolder.setCheckBox(holder, row.findViewById(ViewIds.appCheck));
                    AppRowHolder.setNameView(holder, row.findViewById(ViewIds.appName));
                    AppRowHolder.getNameView(holder).setTextColor(getConfigFor(PrideVexAppManager.this).getTextColor());
                    AppRowHolder.getNameView(holder).setOnClickListener(getManagerRef(PrideVexAppManager.this));
                    row.setTag(holder);
                    AppRowHolder.getCheckBox(holder).setOnCheckedChangeListener(getManagerRef(PrideVexAppManager.this));
                } else {
                    holder = (AppRowHolder) row.getTag();
                }

                // The tags chain the name view to the checkbox and the checkbox to the entry, so
                // onClick and onCheckedChanged find the entry without knowing the row position.
                AppInfoEntry appInfoEntry = (AppInfoEntry) getAppList(PrideVexAppManager.this).get(position);
                AppRowHolder.getIconView(holder).setTag(appInfoEntry.getUid());
                AppRowHolder.getIconView(holder).setImageDrawable(loadAppIcon(appInfoEntry.getUid()));
                AppRowHolder.getNameView(holder).setText(appInfoEntry.getName());
                CheckBox chk = AppRowHolder.getCheckBox(holder);
                // The entry tag must be set before setChecked: on a recycled row, setChecked fires
                // onCheckedChanged, which must update this entry and not the entry the row showed
                // before.
                chk.setTag(appInfoEntry);
                chk.setChecked(appInfoEntry.isSelected());
                AppRowHolder.getNameView(holder).setTag(chk);
                // Entries with an empty name keep their list position, but their row layout is
                // hidden.
                AppRowHolder.getRowLayout(holder).setVisibility(!appInfoEntry.getName().isEmpty() ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        adapterReady = true;
    }

    /**
     * Rebuilds the selection from every entry in appList and does nothing if the list is not
     * loaded yet. For example, with entries A and B selected, the string is A, separator, B,
     * separator, with a separator after every name, and the set is {A, B}. Any exception is passed
     * to addlogInfo and stops the save.
     */
    public final void saveSelectedApps() {
        try {
            if (appList != null) {
                if (selectedPackages != null) {
                    selectedPackages.clear();
                }
                SharedPreferences prefs = PrideVexApplication.getDefaultPrefs();
                SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
                StringBuilder sb = new StringBuilder();
                for (Object o : appList) {
                    AppInfoEntry app = (AppInfoEntry) o;
                    if (app.isSelected()) {
                        sb.append(app.getUidName()).append(StringDecoder.decode("", ""));
                        selectedPackages.add(app.getUidName());
                    }
                }
                getConfig().setOrAdd(selectedPackages);
                // The same editor is applied twice, once for the joined string and once for the
                // string set.
                prefsPrivateEditor.putString(StringDecoder.decode("", ""), sb.toString()).apply();
                prefsPrivateEditor.putStringSet(StringDecoder.decode("", ""), selectedPackages).apply();
            } else {
                return;
            }
        } catch (Exception e) {
            addlogInfo(e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideLoading();
        finish();
    }

    /**
     * A checkbox without an entry tag changes no entry, but the selection is still saved.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppInfoEntry appInfoEntry = (AppInfoEntry) compoundButton.getTag();
        if (appInfoEntry != null) {
            appInfoEntry.setSelected(isChecked);
        }
        saveSelectedApps();
    }

    /**
     * The clicked view is a row's name label, whose tag is that row's checkbox. If setChecked
     * changes the box, onCheckedChanged saves the selection once before the save below runs again.
     */
    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view.getTag();
        AppInfoEntry appInfoEntry = (AppInfoEntry) checkBox.getTag();
        if (appInfoEntry != null) {
            appInfoEntry.setSelected(!appInfoEntry.isSelected());
            checkBox.setChecked(appInfoEntry.isSelected());
        }
        saveSelectedApps();
    }

    /**
     * Binds the views, colours them from the config, wires both switches and their labels, and
     * sets managerRef; the app list itself is built later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new NetworkUtils(this);
        setContentView(LayoutIds.activityLayout);
        final SharedPreferences prefs = PrideVexApplication.getDefaultPrefs();
        getWindow().setStatusBarColor(getConfig().getThemeColor());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(StringRes.hostKey));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getThemeColor());
        toolbar.setNavigationIcon(getConfig().isNightMode() ? DrawableIds.navDark : DrawableIds.navLight);
        setSupportActionBar(toolbar);

        actionButton = findViewById(ViewIds.actionButtonId);
        statusText = findViewById(ViewIds.statusTextId);
        secondStatusText = findViewById(ViewIds.secondStatusTextId);
        final SwitchCompat firstSwitchCompat = findViewById(ViewIds.firstSwitch);
        final SwitchCompat secondSwitchCompat = findViewById(ViewIds.secondSwitch);
        letterIndicator = findViewById(ViewIds.letterIndicatorId);
        View bottomSheetView = findViewById(ViewIds.bottomSheetId);
        progressIcon = findViewById(ViewIds.progressIconId);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        // The sheet stays hidden until the loader thread sends message 1.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        findViewById(ViewIds.sheetBackground).setBackgroundColor(getConfig().getToolbarColor());

        progressIcon.setColorFilter(getConfig().getThemeColor(), PorterDuff.Mode.SRC_IN);
        letterIndicator.setBackgroundColor(getConfig().getThemeColor());
        statusText.setTextColor(getConfig().getTextColor());
        secondStatusText.setTextColor(getConfig().getTextColor());

        toolbar.setNavigationOnClickListener(v -> {
            hideLoading();
            finish();
        });

        // The listeners are attached before the switches are set from the config, so if a config
        // value differs from the switch's layout state, that setChecked fires the listener and
        // writes the same value back to the config and preferences.
        firstSwitchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> onFirstSwitchChanged(prefs, compoundButton, isChecked));
        secondSwitchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> onSecondSwitchChanged(prefs, compoundButton, isChecked));

        firstSwitchCompat.setChecked(getConfig().isPerAppProxy());
        secondSwitchCompat.setChecked(getConfig().isBypassLan());

        // Must be set before onResume builds the adapter, because getView passes managerRef to
        // each new row.
        managerRef = this;

        statusText.setOnClickListener(v -> onFirstRowClicked(firstSwitchCompat, prefs, v));
        secondStatusText.setOnClickListener(v -> onSecondRowClicked(secondSwitchCompat, prefs, v));
    }

    /**
     * Refreshes both status texts from the config on every resume, then loads the list on a new
     * thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateFirstSwitchUi(getConfig().isPerAppProxy());
        updateSecondSwitchUi(getConfig().isBypassLan());

        // Message 1 is queued first so the loading sheet shows while the list is built. Message 2
        // is sent on every resume, even when the adapter already exists, so the adapter and scroll
        // listener are attached again each time.
        new Thread() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1);
                setAppListView(PrideVexAppManager.this, findViewById(ViewIds.appListViewId));
                if (!isAdapterReady(PrideVexAppManager.this)) {
                    runSetUpAppList(PrideVexAppManager.this);
                }
                uiHandler.sendEmptyMessage(2);
            }
        }.start();
    }

    /**
     * Caches a row's four views in the row's tag, so a recycled row is bound without calling
     * findViewById again.
     */
    public static class AppRowHolder {
        public CheckBox checkBox;
        public TextView nameView;
        public ImageView iconView;
        public TableLayout rowLayout;

        public AppRowHolder() {
        }

        public static CheckBox getCheckBox(AppRowHolder holder) {
            return holder.checkBox;
        }

        public static ImageView getIconView(AppRowHolder holder) {
            return holder.iconView;
        }

        public static TableLayout getRowLayout(AppRowHolder holder) {
            return holder.rowLayout;
        }

        public static TextView getNameView(AppRowHolder holder) {
            return holder.nameView;
        }

        public static void setCheckBox(AppRowHolder holder, CheckBox checkBox) {
            holder.checkBox = checkBox;
        }

        public static void setIconView(AppRowHolder holder, ImageView iconView) {
            holder.iconView = iconView;
        }

        public static void setRowLayout(AppRowHolder holder, TableLayout rowLayout) {
            holder.rowLayout = rowLayout;
        }

        public static void setNameView(AppRowHolder holder, TextView nameView) {
            holder.nameView = nameView;
        }
    }

}
