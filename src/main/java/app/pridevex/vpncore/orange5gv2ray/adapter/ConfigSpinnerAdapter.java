/*
 * Presents a stored list of JSON entries, either configurations or network entries depending on
 * the "mode" extra, as a draggable list inside an activity. The user can filter the list by search
 * text or by a tab, reorder it, pick an entry or confirm. onCreate reads shared preferences
 * through VpnSettings and the app preferences, builds a ConfigListAdapter from loadItems, and
 * wires every listener. Each user action writes its state back to the same SharedPreferences
 * editor: the search query, tab flags, selected position and reordered list. setupList and
 * updateSearchState are called repeatedly to rebuild the list and reapply filters from that saved
 * state.
 */
package app.pridevex.vpncore.orange5gv2ray.adapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.view.swipe.ConfigListAdapter;
import app.pridevex.vpncore.orange5gv2ray.view.swipe.DragListView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimationStyles;
import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClientBase;
import unnamed.ColorIds;
import unnamed.ConfigEntry;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.NamedIndex;
import unnamed.NetworkUtils;
import unnamed.StringDecoder;
import unnamed.StringTable;
import unnamed.VpnSettings;
import unnamed.ViewIds;

public class ConfigSpinnerAdapter extends OpenVPNClientBase implements StringTable {
    /**
     * Drag-enabled list wrapper; its inner RecyclerView is reached through getRecyclerView().
     */
    public DragListView mRecyclerView;
    public SharedPreferences  prefs;
    /**
     * A single editor shared by every method; each write is followed by apply(), so changes
     * persist asynchronously one key at a time.
     */
    public SharedPreferences.Editor editor;
    public ImageView btnClear;
    public ImageView btnsearch;
    public EditText et_search_input;
    /**
     * Mode string taken from the intent extras; it is compared against decoded constants
     * throughout and also passed to Integer.parseInt when the adapter is built, so it must hold an
     * integer.
     */
    public String mode;
    public LinearLayout tab_left_container;
    public LinearLayout tab_right_container;
    public TextView tab_left;
    public TextView tab_right;
    public VpnSettings settings;
public View layoutSearch;
    /**
     * When mode matches the first constant, hides the tab underline and stops. Otherwise, with
     * KEY_TAB_FILTER true the left tab takes the theme color and its text the warning color, the
     * right tab's colors are swapped, and the menu icon is hidden. With the flag false, all of
     * this is reversed and the menu icon is shown.
     */
    public final void updateTabColors() {
        if(StringDecoder.decode("", "").equals(mode)) {
            findViewById(ViewIds.bottomLine).setVisibility(View.GONE);
            return;
        }
        if(StringDecoder.decode("", "").equals(mode)) {
            boolean lastTabLeft = prefs.getBoolean(KEY_TAB_FILTER, false);

            tab_left_container.setBackgroundTintList(ColorStateList.valueOf(lastTabLeft ? settings.getThemeColor() : settings.getPrimaryColor()));
            tab_right_container.setBackgroundTintList(ColorStateList.valueOf(lastTabLeft ? settings.getPrimaryColor() : settings.getThemeColor()));
            findViewById(ViewIds.bottomLine).setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
            tab_left.setTextColor(lastTabLeft ? ContextCompat.getColor(this, ColorIds.warning_color) : settings.getThemeColor());
            tab_right.setTextColor(lastTabLeft ? settings.getThemeColor() : ContextCompat.getColor(this, ColorIds.warning_color));
            findViewById(ViewIds.ivMenu).setVisibility(lastTabLeft ? View.GONE : View.VISIBLE);
        }
    }

/**
 * Adapter that owns the entries and their filtered view (filteredItems); every search or tab
 * filter goes through its filterItems method.
 */
public ConfigListAdapter sortController;
    /**
     * Name-to-index pairs rebuilt by each loadItems call; onNameChosen uses them to turn a chosen
     * name back into a list position.
     */
    public final ArrayList<NamedIndex> items = new ArrayList<NamedIndex>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings and preferences are loaded before setTheme, because the theme choice depends on
        // night mode.
        settings = VpnSettings.getInstance(this);
        prefs = PrideVexApplication.getAppPrefs();
        editor = prefs.edit();
        // The theme must be applied before setContentView so the inflated views pick it up.
        setTheme(settings.isNightMode() ? AnimationStyles.AppBottomSheetDialogThemeNight : AnimationStyles.AppBottomSheetDialogTheme);
        setContentView(LayoutIds.layout_difolt);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no mode, so the screen closes immediately and none of the setup
        // below runs.
        if (extras == null) {
            finish();
            return;
        }
        et_search_input = findViewById(ViewIds.et_search_input);
        mRecyclerView = findViewById(ViewIds.recyclerview);
        TextView tv_title = findViewById(ViewIds.dialogtitle);
        View confirmBtn = findViewById(ViewIds.btn_confirm_site);
        layoutSearch = findViewById(ViewIds.layoutSearch);
        et_search_input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tv_title.setTextColor(settings.isNightMode() ? Color.BLACK : Color.WHITE);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ConfigSpinnerAdapter.this);
       mode= extras.getString(StringDecoder.decode("", ""));

        // The title text and the initial confirm button visibility depend on which of the two
        // modes was passed.
        if (Objects.equals(mode, StringDecoder.decode("", ""))) {
            tv_title.setText(StringDecoder.decode("", ""));
            confirmBtn.setVisibility(View.VISIBLE);
        }else if (Objects.equals(mode, StringDecoder.decode("", ""))) {
            tv_title.setText(StringDecoder.decode("", ""));
            confirmBtn.setVisibility(View.GONE);
        }
        mRecyclerView.setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(ViewIds.tvSearchContainer))
                .setTextColor(settings.isNightMode() ? Color.BLACK:    Color.WHITE);
        ((TextView) findViewById(ViewIds.tv_search_input))
                .setTextColor(settings.getTextColor());
        ((TextView) findViewById(ViewIds.tv_clear)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        ((TextView) findViewById(ViewIds.btnSearch)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        findViewById(ViewIds.dtopline7).setBackgroundColor(settings.getThemeColor());
        findViewById(ViewIds.topline4).setBackgroundColor(settings.isNightMode() ? ContextCompat.getColor(this, ColorIds.button_color) : Color.WHITE);
        // The search bar's visibility is a persisted preference toggled from the options menu.
        layoutSearch.setVisibility(prefs.getBoolean(KEY_SHOW_SEARCH, false) ? View.VISIBLE : View.GONE);
        mRecyclerView.getRecyclerView().setVerticalScrollBarEnabled(false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // loadItems also refills items as a side effect; if mode does not parse as an integer,
        // Integer.parseInt throws here.
        sortController = new ConfigListAdapter(this,loadItems(mode), LayoutIds.layout_item_config, ViewIds.text, Integer.parseInt(mode));

        mRecyclerView.setAdapter(sortController, true);
        mRecyclerView.setCanDragHorizontally(false);
        mRecyclerView.setCanDragVertically(true);
        // A finished drag saves the whole reordered list as JSON and treats the drop position as
        // the new selection.
        mRecyclerView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                saveSelection(sortController.toJsonArrayString(), toPosition);
            }
        });
        btnClear = findViewById(ViewIds.btnClear);
        btnsearch = findViewById(ViewIds.ivSearch);
        RelativeLayout btn_cancel = findViewById(ViewIds.btn_cancel_site);
        RelativeLayout btn_action = findViewById(ViewIds.btn_action_site);
        // The saved query key is a decoded prefix plus mode, so each mode restores its own last
        // search text.
        et_search_input.setText(prefs.getString(StringDecoder.decode("", "") + mode, ""));

        // initTabs calls setupList and updateTabColors, so it has to run after sortController,
        // layoutSearch and the tab views' owner fields are assigned.
        initTabs();

        sortController.setListener(new ConfigListAdapter.ConfigSelectionListener() {
            @Override
            public void onIndexChanged(int index) {
                // Saves the list with the new index, keeps that row in view, then calls
                // onSortChanged, whose body is empty.
                saveSelection(sortController.toJsonArrayString(), index);
                mRecyclerView.getRecyclerView().scrollToPosition(index);
                onSortChanged(Objects.equals(mode, StringDecoder.decode("", "")), prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            }

            @Override
            public void onNameChosen(String sitename) {
                // The reload refreshes items so the name lookup sees the current list. The loop
                // keeps the last match without breaking: for items (A,0),(B,1),(A,2), choosing A
                // gives sitepos 2, and an unknown name leaves 0.
                loadItems(mode);
                int sitepos = 0;
                for (final NamedIndex item : items) {
                    String name = item.getName();
                    int pos = item.getIndex();
                    if (name.equals(sitename))
                        sitepos = pos;
                }
                // The first mode stores the server position and clears a flag. The second mode
                // also passes the name to setReplyTo before storing the network position. Either
                // way the screen then closes.
                if (Objects.equals(mode, StringDecoder.decode("", ""))) {
                    editor.putInt(KEY_SERVER_POSITION, sitepos).apply();
                    editor.putBoolean(StringDecoder.decode("", ""), false).apply();
                } else if (Objects.equals(mode, StringDecoder.decode("", ""))) {
                    settings.setReplyTo(sitename);
                    editor.putInt(KEY_NETWORK_POSITION, sitepos).apply();
                }
                finish();
            }
        });
        et_search_input.setOnEditorActionListener((v, actionId, event) -> onSearchSubmit(confirmBtn, v, actionId, event));
        et_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On every keystroke the trimmed query is saved per mode, the clear and search
                // icons appear only while text exists, the list is refiltered and rebuilt, and the
                // confirm button is recomputed.
                String query = et_search_input.getText().toString().trim();
                editor.putString(StringDecoder.decode("", "") + mode, query).apply();
                btnClear.setVisibility(et_search_input.length() > 0 ? View.VISIBLE : View.GONE);
                btnsearch.setVisibility(et_search_input.length() > 0 ? View.VISIBLE : View.GONE);
                if (TextUtils.isEmpty(query)) {
                    sortController.filterItems("");
                } else
                    sortController.filterItems(query);
                setupList(mRecyclerView,sortController);
                // The confirm button shows only when a stored flag is true, mode matches a
                // constant, and at least two entries survive the filter; for example, one match
                // hides it.
                confirmBtn.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && (Objects.equals(mode, StringDecoder.decode("", "")))&&sortController.filteredItems.size()>=2? View.VISIBLE : View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        // The clear and search icons run the same filter path as typing, but also hide the
        // keyboard or restore the scroll position.
        btnClear.setOnClickListener(v -> onClearSearch(linearLayoutManager, v));
        btnsearch.setOnClickListener(v -> onSearchClick(v));

        // The background reflects the flag that onConfirm sets to true, so a previously confirmed
        // state shows the selected drawable.
        confirmBtn.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false) ? DrawableIds.btn_confirm_site_selected : DrawableIds.btn_confirm_site);
        confirmBtn.setOnClickListener(v -> onConfirm(v));

        btn_cancel.setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
        btn_action.setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
        findViewById(ViewIds.ivMenu).setBackgroundResource(settings.isNightMode() ? DrawableIds.icon_setting_selected_night : DrawableIds.icon_setting_selected);
        ((TextView) findViewById(ViewIds.btn_cancel_text)).setTextColor(settings.getThemeColor());
        btn_cancel.setOnClickListener(v -> onCancel(v));

        initMenuButton();
        // Scrolling to the saved position happens only when neither a query nor the tab filter is
        // active, because the saved position counts rows of the unfiltered list.
        if (updateSearchState())
            linearLayoutManager.scrollToPosition(Objects.equals(mode, StringDecoder.decode("", ""))? prefs.getInt(KEY_SERVER_POSITION, 0) : getNetworkPositionN());

        // Final confirm visibility uses the same flag, mode and two-entry rule as the text
        // watcher.
        if (prefs.getBoolean(StringDecoder.decode("", ""), false) && (Objects.equals(mode, StringDecoder.decode("", "")))) {
            confirmBtn.setVisibility(sortController.filteredItems.size()>=2?View.VISIBLE:View.GONE);

        }else {
            confirmBtn.setVisibility(View.GONE);
        }
    }
    /**
     * prevQuery is the value read in initTabs, not a fresh preference read. An empty value only
     * clears the filter and leaves KEY_TAB_FILTER unchanged, so the tab colors do not switch in
     * that case.
     */
    public final void selectLeftTab(final String prevQuery,View view) {

        if (TextUtils.isEmpty(prevQuery)) {
         sortController.filterItems("");
        } else {
         sortController.filterItems(prevQuery);
            editor.putString(KEY_TAB_QUERY, prevQuery).apply();
            editor.putBoolean(KEY_TAB_FILTER, true).apply();
        }

        updateTabColors();
        scrollToSelection(view);
    }

    /**
     * Clears the filter and resets both tab keys, which switches updateTabColors to its right-tab
     * colors.
     */
    public final void selectRightTab(View view) {

            sortController.filterItems("");
            editor.putString(KEY_TAB_QUERY,"").apply();
            editor.putBoolean(KEY_TAB_FILTER, false).apply();

        updateTabColors();
        scrollToSelection(view);
    }

    /**
     * Same filtering as the text watcher, plus hiding the keyboard. Returning false leaves the
     * editor action unconsumed, so the default IME handling still runs.
     */
    public final boolean onSearchSubmit(View confirmBtn,TextView v, int actionId, KeyEvent event) {
        String query = et_search_input.getText().toString().trim();
        editor.putString(StringDecoder.decode("", "") + mode, query).apply();
        // This emptiness check uses the untrimmed text, but a whitespace-only query trims to an
        // empty string, so the result is the same.
        if (TextUtils.isEmpty(et_search_input.getText())) {
            sortController.filterItems("");
        } else
            sortController.filterItems(query);
        setupList(mRecyclerView, sortController);
        confirmBtn.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && (Objects.equals(mode, StringDecoder.decode("", ""))) && sortController.filteredItems.size() >= 2 ? View.VISIBLE : View.GONE);
        ((InputMethodManager) getSystemService(StringDecoder.decode("", "")))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
        return false;
    }

    /**
     * Behaves like onSearchSubmit without the confirm button update.
     */
    private void onSearchClick(View v) {
        String query = et_search_input.getText().toString().trim();
        editor.putString(StringDecoder.decode("", "") + mode, query).apply();
        if (TextUtils.isEmpty(query)) {
            sortController.filterItems("");
        } else
            sortController.filterItems(query);
        setupList(mRecyclerView, sortController);
        ((InputMethodManager) getSystemService(StringDecoder.decode("", "")))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public final void onClearSearch(LinearLayoutManager linearLayoutManager,View clearBtn) {
        // Clearing the text already fires the text watcher, which saves and refilters.
        // updateSearchState then reapplies any tab filter and reports whether the saved position
        // can be restored.
        et_search_input.getText().clear();
        editor.putString(StringDecoder.decode("", "") + mode, "").apply();
        if (updateSearchState())
            linearLayoutManager.scrollToPosition(Objects.equals(mode, StringDecoder.decode("", "")) ? prefs.getInt(KEY_SERVER_POSITION, 0) : getNetworkPositionN());
    }

    public final void onConfirm(View confirmBtn) {
        // The stored flag stays true after the screen closes; onCreate reads it for the confirm
        // button background and visibility.
        editor.putBoolean(StringDecoder.decode("", ""), true).apply();
        finish();
    }

    public final void onCancel(View cancelBtn) {
        finish();
    }

    /**
     * Item IDs 0 to 3 match those added in showOptionsMenu. ID 0 flips the search bar preference,
     * and setupList applies it. ID 1 picks remote import or QR import based on normalizeModePrefs.
     * The popup is always dismissed, and false is returned.
     */
    public final boolean onMenuItemSelected(boolean isFilterVisible,PopupMenu popupMenu,MenuItem item) {
        if (item.getItemId() == 0) {
            if (isFilterVisible) {
                editor.putBoolean(KEY_SHOW_SEARCH, false).apply();
                setupList(mRecyclerView,sortController);
            } else {
                editor.putBoolean(KEY_SHOW_SEARCH, true).apply();
                setupList(mRecyclerView,sortController);
            }
        }else
        if (item.getItemId() == 1) {
            if(sortController!=null) {
                if (sortController.normalizeModePrefs()) {
                    sortController.addFromRemote();
                } else {
                    sortController.addFromQrCode();
                }
            }
        } else if (item.getItemId() == 2) {
            if(sortController!=null)
                sortController.addFromFile();
        } else if (item.getItemId() == 3) {
            if(sortController!=null)
                sortController.importFromClipboard();
        }
        popupMenu.dismiss();
        return false;
    }


    /**
     * isFilterVisible is captured when the menu opens, so a later click toggles relative to that
     * value. Item 0 is always added, and item 1 is always added with a label chosen by server mode
     * and a stored integer. Item 2 exists only in the last branch for one mode, and item 3 is
     * always added.
     */
    public final void showOptionsMenu(View v) {
        boolean isFilterVisible = prefs.getBoolean(KEY_SHOW_SEARCH, false);
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, isFilterVisible ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        if (settings.getServerMode().equals(StringDecoder.decode("", ""))) {
            popupMenu.getMenu().add(1, 1, 1, Objects.equals(mode, StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        }else
        if (prefs.getInt(StringDecoder.decode("", ""),0)!=0&&!settings.getServerMode().equals(StringDecoder.decode("", ""))){
            popupMenu.getMenu().add(1, 1, 1, Objects.equals(mode, StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        }else {
            popupMenu.getMenu().add(1, 1, 1, Objects.equals(mode, StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
            if(Objects.equals(mode, StringDecoder.decode("", "")))
                popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        }

        popupMenu.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));

        popupMenu.setOnMenuItemClickListener((MenuItem item) -> onMenuItemSelected(isFilterVisible, popupMenu, item));
        popupMenu.show();
    }



    /**
     * In the first mode, a stored integer from 0 to 4 selects which preference key receives the
     * list, and any other value keeps the default key. In the second mode, the network position
     * and list keys are written. Any exception is swallowed, so a failed save leaves earlier
     * writes in place.
     */
    public final void saveSelection(String newConfigJson, int pos) {
        try {
            if (Objects.equals(mode, StringDecoder.decode("", ""))) {
                String listKey = StringDecoder.decode("", "");
                editor.putInt(KEY_SERVER_POSITION, pos).apply();

                if(prefs.getInt(StringDecoder.decode("", ""), 0)==0){
                    listKey = StringDecoder.decode("", "");
                }else
                if(prefs.getInt(StringDecoder.decode("", ""), 0)==4){
                    listKey = StringDecoder.decode("", "");
                }else
                if(prefs.getInt(StringDecoder.decode("", ""), 0)==1){
                    listKey = StringDecoder.decode("", "");
                }else
                if(prefs.getInt(StringDecoder.decode("", ""), 0)==2){
                    listKey = StringDecoder.decode("", "");
                }else
                if(prefs.getInt(StringDecoder.decode("", ""), 0)==3){
                    listKey = StringDecoder.decode("", "");
                }
                editor.putString(listKey, newConfigJson).apply();
            } else if (Objects.equals(mode, StringDecoder.decode("", ""))) {
                editor.putInt(KEY_NETWORK_POSITION, pos).apply();
                editor.putString(KEY_NETWORK_LIST, newConfigJson).apply();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clears items, then fills it alongside a ConfigEntry list whose IDs equal array positions.
     * For example, entry 2 becomes ConfigEntry(2, its JSON). If mode matches neither constant, or
     * a getter returns null, or an entry lacks the name field, the exception is caught and null is
     * returned.
     */
    public final ArrayList<ConfigEntry> loadItems(final String mode) {
        ArrayList<ConfigEntry> result = new ArrayList<>();
        items.clear();
        try {
            JSONArray array = null;
            if (Objects.equals(mode,StringDecoder.decode("", "")))
            {
                array= getFilteredItems();
            }else  if (Objects.equals(mode,StringDecoder.decode("", ""))){
                array=    getAllItems();
            }
            for (int i = 0; i < array.length(); i++) {
                String name = array.getJSONObject(i).getString(StringDecoder.decode("", ""));
                items.add(new NamedIndex(name, i));
                result.add(new ConfigEntry((long) i, array.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Copies each stored network entry into a new array; a stored string that fails to parse shows
     * a toast and yields null.
     */
    public JSONArray getAllItems() {
        try {
            JSONArray networkArray = new JSONArray();
            JSONArray nArray;
            nArray = new JSONArray(prefs.getString(KEY_NETWORK_LIST, StringDecoder.decode("", "")));
            for (int i = 0; i < nArray.length(); i++) {
                JSONObject entry = nArray.getJSONObject(i);
                networkArray.put(entry);
            }
            return networkArray;
        } catch (JSONException e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""),
                    e.getMessage());
        }
        return null;
    }

    /**
     * A stored selector from 0 to 4 picks the branch. Each branch parses a stored list and keeps
     * entries whose integer field equals the selector; a selector outside that range yields an
     * empty array.
     */
    public JSONArray getFilteredItems() {
        try {
            JSONArray filteredArray = new JSONArray();
            JSONArray nArray;
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                nArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < nArray.length(); i++) {
                    JSONObject entry = nArray.getJSONObject(i);
                    if (entry.getInt(StringDecoder.decode("", "")) == 0)
                        filteredArray.put(entry);
                }
            } else  if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                nArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < nArray.length(); i++) {
                    JSONObject entry = nArray.getJSONObject(i);
                    if (entry.getInt(StringDecoder.decode("", "")) == 1)
                        filteredArray.put(entry);
                }
            } else  if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                nArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < nArray.length(); i++) {
                    JSONObject entry = nArray.getJSONObject(i);
                    if (entry.getInt(StringDecoder.decode("", "")) == 2)
                        filteredArray.put(entry);
                }
            }else  if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                nArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                // For selector 3, entries must also carry a field equal to the code read from the
                // network entry at the current network position. This ties the result to the
                // selection made in the other mode.
                int filtercode= getAllItems().getJSONObject(getNetworkPositionN()).getInt(StringDecoder.decode("", ""));

                for (int i = 0; i < nArray.length(); i++) {
                    JSONObject entry = nArray.getJSONObject(i);
                    if (entry.getInt(StringDecoder.decode("", "")) == 3&&entry.has(StringDecoder.decode("", ""))&&entry.getInt(StringDecoder.decode("", "")) == filtercode)
                        filteredArray.put(entry);
                }
            }else  if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                nArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < nArray.length(); i++) {
                    JSONObject entry = nArray.getJSONObject(i);
                    if (entry.getInt(StringDecoder.decode("", "")) == 4)
                        filteredArray.put(entry);
                }
            }

            // The flag is true only for two or more entries, which is the same threshold the
            // confirm button uses.
            editor.putBoolean(StringDecoder.decode("", ""), filteredArray.length()<2?false:true).apply();
            return filteredArray;
        } catch (JSONException e) {
            // On a parse error, both flags are cleared before the toast, so the confirm button
            // stays hidden afterwards.
            editor.putBoolean(StringDecoder.decode("", ""), false).apply();
            editor.putBoolean(StringDecoder.decode("", ""), false).apply();
            NetworkUtils.showToast(StringDecoder.decode("", ""),
                    e.getMessage());
        }
        return null;
    }

    /**
     * Hides the keyboard, installs a new layout manager and scrolls it to the saved server or
     * network position, depending on mode.
     */
    private void scrollToSelection(View view) {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ConfigSpinnerAdapter.this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.scrollToPosition(Objects.equals(mode, StringDecoder.decode("", ""))  ? prefs.getInt(KEY_SERVER_POSITION, 0) : getNetworkPositionN());

    }
    public final void initTabs() {
        // This value is captured once here and reused by every later left-tab click.
        final String prevQuery = prefs.getString(KEY_LAST_QUERY, "");
        tab_left_container = findViewById(ViewIds.llSubTab2);
        tab_right_container = findViewById(ViewIds.llSubTab3);
        tab_left = findViewById(ViewIds.tvSubTab2);
        tab_right = findViewById(ViewIds.tvSubTab3);
        tab_left.setText(StringDecoder.decode("", ""));
        setupList(mRecyclerView,sortController);
        updateTabColors();
        tab_left_container.setOnClickListener(v -> {
            selectLeftTab(prevQuery, v);
        });
        tab_right_container.setOnClickListener(v -> {
            selectRightTab(v);
        });
    }

    public final void initMenuButton() {
        findViewById(ViewIds.ivMenu).setOnClickListener(v -> {
            showOptionsMenu(v);
           });
    }
    // Returns true when neither a search query nor the tab filter is active.
    public final boolean updateSearchState() {
        String query = et_search_input.getText().toString().trim();
        String prevQuery = prefs.getString(KEY_TAB_QUERY,"");
        btnClear.setVisibility(!query.isEmpty() ? View.VISIBLE : View.GONE);
        btnsearch.setVisibility(!query.isEmpty() ? View.VISIBLE : View.GONE);
        // The tab filter takes precedence over typed text, but only when mode matches the
        // constant; otherwise the query or an empty string is applied.
        if(prefs.getBoolean(KEY_TAB_FILTER,false)&& StringDecoder.decode("", "").equals(mode))
            sortController.filterItems(prevQuery);
        else
        if (!TextUtils.isEmpty(query))
            sortController.filterItems(query);
        else
            sortController.filterItems("");

        updateTabColors();
        return TextUtils.isEmpty(query)&&!prefs.getBoolean(KEY_TAB_FILTER,false);
    }


    public final void onSortChanged(boolean currow,String query) {

    }
    /**
     * The parameters shadow the fields of the same name. Each call creates a new layout manager,
     * reattaches the adapter, reapplies the search bar preference and scrolls to the saved
     * position.
     */
    public final void setupList(DragListView mRecyclerView,ConfigListAdapter sortController) {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ConfigSpinnerAdapter.this);
        layoutSearch.setVisibility(prefs.getBoolean(KEY_SHOW_SEARCH, false) ? View.VISIBLE : View.GONE);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(sortController, true);
        mRecyclerView.setCanDragHorizontally(false);
        mRecyclerView.setCanDragVertically(true);
        linearLayoutManager.scrollToPosition(Objects.equals(mode, StringDecoder.decode("", ""))? prefs.getInt(KEY_SERVER_POSITION, 0) : getNetworkPositionN());
    }
}
