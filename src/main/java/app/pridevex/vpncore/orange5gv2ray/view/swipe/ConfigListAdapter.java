/*
 * Lists configuration entries, each kept as a JSON string inside a ConfigEntry, in a swipeable
 * RecyclerView, with search, add, edit, delete and encrypted clipboard copy and import. Every
 * change follows one path: toJsonArrayString serializes the whole list, the JSON array is changed,
 * ConfigEntry objects are rebuilt with ids equal to their index, items is refilled, the list goes
 * to setEntries, the view is refreshed and an index is reported through ConfigSelectionListener.
 * items holds the full list, filteredItems holds the search result, and the filtering flag decides
 * which one serialization reads. Rows bind differently in mode 0 (tint, expiry countdown, flash)
 * than in other modes (status text, server-mode card).
 */
package app.pridevex.vpncore.orange5gv2ray.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;
import unnamed.FileUtils;
import unnamed.ServerConfigDialog;
import unnamed.ProfileEditor;
import unnamed.AnimIds;
import unnamed.NetworkUtils;
import unnamed.StringTable;
import unnamed.VpnSettings;
import unnamed.EntryDialog;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.ConfigEntry;

/**
 * Each bind, search or edit parses a row's json string again, and nothing parsed is kept between
 * calls.
 */
public class ConfigListAdapter extends SwipeAdapter implements StringTable {
    public final Context context;
    public final SharedPreferences prefs;
    /**
     * This editor is created once and reused by normalizeModePrefs, where every putInt is followed
     * at once by apply.
     */
    public final SharedPreferences.Editor prefsEditor;
    public final VpnSettings settings;
    /**
     * Mode 0 binds tint, note and expiry, edits through ProfileEditor and highlights the row at
     * the stored server position. Mode 1 highlights the row found by getSelectedPosition. Any
     * other value gets the plain frame.
     */
    public final int mode;
    /**
     * Holds the full list in its current order. moveEntry keeps it in step with drags, and every
     * add, edit or delete clears and refills it.
     */
    public final ArrayList items;
    public final int layoutId;
    public final int handleResId;
    public final boolean dragOnLongPress;
    /**
     * This is the same list object the constructor received, not a copy, so when filterItems
     * clears and refills it, the caller's list changes too.
     */
    public final ArrayList filteredItems;
    /**
     * True only while a non-empty query is applied. It makes toJsonArrayString read items instead
     * of the shown rows, and it hides the actions layout on every row.
     */
    public boolean filtering = false;
    /**
     * Every add, edit, delete and row click calls this without a null check, so setListener has to
     * run before any of them.
     */
    public ConfigSelectionListener listener;

    /**
     * items starts as a copy of the given rows, while filteredItems keeps the list itself. Both
     * hold the same entries at first, and long-press dragging is off.
     */
    public ConfigListAdapter(Context context, ArrayList itemList, int layoutResId, int handleResId, int modeType) {
        this.context = context;
        this.prefs = PrideVexApplication.getAppPrefs();
        this.prefsEditor = this.prefs.edit();
        this.settings = VpnSettings.getInstance(context);
        this.items = new ArrayList();
        this.mode = modeType;
        this.layoutId = layoutResId;
        this.handleResId = handleResId;
        this.dragOnLongPress = false;
        this.filteredItems = itemList;
        this.items.addAll(itemList);
        setEntries(itemList);
    }

    /**
     * Maps an integer field to a label by testing 1, 2 and 6 in turn. Because 2 is caught earlier,
     * the last test sends only 3 to the final return: 3 gives the last label, while 0 or 4 give
     * the one before it. A missing field throws JSONException, which bindItem writes into the
     * title.
     */
    private String getStatusText(JSONObject json) throws JSONException {
        if (json.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (json.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        if (json.getInt(StringDecoder.decode("", "")) == 6) {
            return StringDecoder.decode("", "");
        }
        if (json.getInt(StringDecoder.decode("", "")) != 2 && json.getInt(StringDecoder.decode("", "")) != 3) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * The values 0, 1 and 2 each pick their own label, and any other value, such as 5, falls to
     * the default. A missing field throws as in getStatusText.
     */
    private String getDetailText(JSONObject configJson) throws JSONException {
        if (configJson.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        }
        if (configJson.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (configJson.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * The first part of the field, before a separator, is read as milliseconds. A missing field, a
     * zero or negative value, or unparsable text all count as not expired, because every exception
     * returns false.
     */
    private boolean isExpired(JSONObject configJson) {
        try {
            if (!configJson.has(StringDecoder.decode("", ""))) {
                return false;
            }
            long expiryMs = Long.parseLong(
                    configJson.getString(StringDecoder.decode("", ""))
                            .split(StringDecoder.decode("", ""))[0]
            );
            if (expiryMs <= 0) {
                return false;
            }
            return isExpiredAt(expiryMs);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Expiry is reached once the current time equals or passes the value: an expiry of 5000 is
     * expired at time 5000. The zero check repeats isExpired's guard for direct callers.
     */
    private boolean isExpiredAt(long expiryMs) {
        if (expiryMs == 0) {
            return false;
        }
        return Calendar.getInstance().getTime().getTime() >= expiryMs;
    }

    // A drag moves the row in the whole list too (rows are dragged only while no filter is active)
    @Override
    public void moveEntry(int from, int to) {
        super.moveEntry(from, to);
        this.items.add(to, this.items.remove(from));
    }

    /**
     * Ids are the list indexes given at the last rebuild, so they are unique but shift whenever an
     * earlier row is removed.
     */
    @Override
    public long getItemId(int position) {
        return ((ConfigEntry) this.entries.get(position)).id;
    }

    /**
     * Opens ServerConfigDialog. When its listener fires with the new entry's JSON, addScannedItem
     * appends it. updatedList is a fresh list for each dialog and is captured by the callback.
     */
    public void addFromQrCode() {
        ArrayList updatedList = new ArrayList();
        ServerConfigDialog dialog = new ServerConfigDialog(this.context);
        dialog.setupViews();
        dialog.setListeners(newItem -> addScannedItem(updatedList, newItem));
        dialog.show();
    }

    /**
     * Appends to the serialized whole list and rebuilds from it. With three existing entries the
     * new one gets id 3, the ids run 0 to 3, and the listener gets index 3.
     */
    public final void addScannedItem(ArrayList updatedList, JSONObject newItem) {
        try {
            // While filtering, this still reads the whole list from items, so hidden entries are
            // kept.
            JSONArray jsonArray = new JSONArray(toJsonArrayString());
            jsonArray.put(newItem);

            // items is emptied before the refill so that it never holds both the old and the new
            // entries.
            this.items.clear();
            resetState();

            // Ids come from each entry's array position, so after any rebuild the id equals the
            // index.
            for (int i = 0; i < jsonArray.length(); i++) {
                updatedList.add(new ConfigEntry(Long.valueOf((long) i), jsonArray.getJSONObject(i).toString()));
            }
            this.items.addAll(updatedList);
            setEntries(updatedList);
            // A full refresh is used because every id may have changed.
            notifyDataSetChanged();
            this.listener.onIndexChanged(jsonArray.length() - 1);
        } catch (JSONException error) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), error.getMessage());
        }
    }

    /**
     * Follows the same flow as addFromQrCode but uses EntryDialog, and addFileItem does the
     * append.
     */
    public void addFromFile() {
        ArrayList updatedList = new ArrayList();
        EntryDialog fileDialog = new EntryDialog(this.context);
        fileDialog.buildView();
        fileDialog.bindButtons(newItem -> addFileItem(updatedList, newItem));
        fileDialog.show();
    }

    /**
     * Works the same as addScannedItem and also catches only JSONException.
     */
    public final void addFileItem(ArrayList updatedList, JSONObject newItem) {
        try {
            JSONArray jsonArray = new JSONArray(toJsonArrayString());
            jsonArray.put(newItem);

            this.items.clear();
            resetState();

            for (int i = 0; i < jsonArray.length(); i++) {
                updatedList.add(new ConfigEntry(Long.valueOf((long) i), jsonArray.getJSONObject(i).toString()));
            }
            this.items.addAll(updatedList);
            setEntries(updatedList);
            notifyDataSetChanged();
            this.listener.onIndexChanged(jsonArray.length() - 1);
        } catch (JSONException error) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), error.getMessage());
        }
    }

    /**
     * Follows the same flow with ProfileEditor, and addRemoteItem appends.
     */
    public void addFromRemote() {
        ArrayList updatedList = new ArrayList();
        ProfileEditor profileEditor = new ProfileEditor(this.context);
        profileEditor.createView();
        profileEditor.bindButtons(newItem -> addRemoteItem(updatedList, newItem));
        profileEditor.show();
    }

    /**
     * Unlike the other two append paths, this one catches any exception and shows its message in a
     * toast.
     */
    public final void addRemoteItem(ArrayList updatedList, JSONObject newItem) {
        try {
            JSONArray jsonArray = new JSONArray(toJsonArrayString());
            jsonArray.put(newItem);

            this.items.clear();
            resetState();

            for (int i = 0; i < jsonArray.length(); i++) {
                updatedList.add(new ConfigEntry(Long.valueOf((long) i), jsonArray.getJSONObject(i).toString()));
            }
            this.items.addAll(updatedList);
            setEntries(updatedList);
            notifyDataSetChanged();
            this.listener.onIndexChanged(jsonArray.length() - 1);
        } catch (Exception error) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), error.getMessage());
        }
    }

    /**
     * Lower-cases the query with the default locale and looks for it as a substring of the
     * lower-cased name, note and remark, so "Fast" matches a remark "fastest server". An empty
     * query turns filtering off and restores every entry from items. A missing note or remark
     * compares as an empty string, which never contains a non-empty query. An entry without the
     * name field throws, and the error ends in a toast.
     */
    public void filterItems(String query) {
        try {
            String normalizedQuery = query.toLowerCase(Locale.getDefault());
            // Clearing here also empties the list the constructor was given, since filteredItems
            // is that same object.
            this.filteredItems.clear();
            resetState();
            if (normalizedQuery.isEmpty()) {
                this.filtering = false;
                this.filteredItems.addAll(this.items);
            } else {
                this.filtering = true;
                Iterator iterator = this.items.iterator();
                while (iterator.hasNext()) {
                    ConfigEntry item = (ConfigEntry) iterator.next();
                    // Each field comes from a freshly parsed JSONObject.
                    String name = new JSONObject(item.json).getString(StringDecoder.decode("", ""));
                    String note = new JSONObject(item.json).has(StringDecoder.decode("", "")) ? new JSONObject(item.json).getString(StringDecoder.decode("", "")) : "";
                    String remark = new JSONObject(item.json).has(StringDecoder.decode("", "")) ? new JSONObject(item.json).getString(StringDecoder.decode("", "")) : "";
                    if (name.toLowerCase(Locale.getDefault()).contains(normalizedQuery) || remark.toLowerCase(Locale.getDefault()).contains(normalizedQuery) || note.toLowerCase(Locale.getDefault()).contains(normalizedQuery)) {
                        this.filteredItems.add(item);
                    }
                }
            }
            // The shown rows become filteredItems, whether that is the full copy or only the
            // matches.
            setEntries(this.filteredItems);
            notifyDataSetChanged();
        } catch (Exception error) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), error.getMessage());
        }
    }

    @Override
    public ConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from the layout given to the constructor and is not attached, so
        // the RecyclerView attaches it itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        return new ConfigViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ConfigViewHolder) holder, position);
    }

    /**
     * Binds the base swipe state first, then parses the row's JSON. Any exception, such as a
     * missing field or a missing asset, ends the bind early and writes the exception message into
     * the title, leaving later views as the recycled holder last had them.
     */
    public void bindItem(ConfigViewHolder viewHolder, int position) {
        super.bindBase(viewHolder, position);
        try {
            JSONObject jsonData = new JSONObject(((ConfigEntry) this.entries.get(position)).json);
            // The wall image shows only when the entry has this key and the preference flag is
            // true. If either is missing, it is hidden.
            if (!jsonData.has(StringDecoder.decode("", ""))
                    || !this.prefs.getBoolean(StringTable.WINDOW_COLOR_WALLPAPER, false)) {
                viewHolder.itemView.findViewById(ViewIds.ivWall).setVisibility(View.GONE);
            } else {
                viewHolder.itemView.findViewById(ViewIds.ivWall).setVisibility(View.VISIBLE);
            }
            viewHolder.titleView.setText(jsonData.getString(StringDecoder.decode("", "")));
            viewHolder.itemView.setTag(this.entries.get(position));

            InputStream flagStream;
            // In mode 0 the card takes the theme colour, the note and expiry details are filled
            // in, and the flag icon is read from the app assets.
            if (this.mode == 0) {
                viewHolder.cardLayout.setBackgroundTintList(ColorStateList.valueOf(this.settings.getThemeColor()));
                if (jsonData.has(StringDecoder.decode("", "")) && !jsonData.getString(StringDecoder.decode("", "")).isEmpty()) {
                    viewHolder.noteView.setText(jsonData.getString(StringDecoder.decode("", "")));
                    viewHolder.noteView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.noteView.setVisibility(View.GONE);
                }
                // Only entries with an expiry field get the countdown. The status view is hidden
                // when getExpiryText returns empty, as it does for an expiry of 0.
                if (jsonData.has(StringDecoder.decode("", ""))) {
                    Animation flashAnim = AnimationUtils.loadAnimation(this.context.getApplicationContext(), AnimIds.flash);
                    String expiryText = getExpiryText(jsonData);
                    viewHolder.statusView.setVisibility(expiryText.isEmpty() ? View.GONE : View.VISIBLE);
                    // An expired row gets red status text, fixed labels, a fixed card tint and the
                    // flash animation on its frame. Otherwise any animation is cleared, because
                    // holders are recycled and an earlier expired row's flash would stay on the
                    // reused frame.
                    if (isExpired(jsonData)) {
                        viewHolder.statusView.setTextColor(Color.RED);
                        viewHolder.detailView.setText(StringDecoder.decode("", ""));
                        viewHolder.statusView.setText(StringDecoder.decode("", ""));
                        viewHolder.cardLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
                        viewHolder.itemFrame.startAnimation(flashAnim);
                    } else {
                        flashAnim.cancel();
                        viewHolder.statusView.setTextColor(Color.parseColor(this.settings.isNightMode() ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
                        viewHolder.detailView.setText(getDetailText(jsonData));
                        viewHolder.statusView.setText(expiryText);
                        viewHolder.itemFrame.clearAnimation();
                    }
                } else {
                    viewHolder.detailView.setText(getDetailText(jsonData));
                    viewHolder.statusView.setVisibility(View.GONE);
                }
                // The asset path is a fixed prefix, a field of the entry and a fixed suffix. A
                // missing asset throws and lands in the catch.
                flagStream = this.context.getAssets().open(StringDecoder.decode("", "") + jsonData.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            } else {
                // In other modes the detail text comes from getStatusText instead of
                // getDetailText. The card is tinted only when the server mode matches neither
                // tested value.
                viewHolder.detailView.setText(getStatusText(jsonData));
                if (jsonData.has(StringDecoder.decode("", "")) && !jsonData.getString(StringDecoder.decode("", "")).isEmpty()) {
                    viewHolder.noteView.setText(jsonData.getString(StringDecoder.decode("", "")));
                    viewHolder.noteView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.noteView.setVisibility(View.GONE);
                }
                flagStream = this.context.getAssets().open(StringDecoder.decode("", "") + jsonData.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                // All three branches make the card visible and differ only in tint.
                if (this.settings.getServerMode().equals(StringDecoder.decode("", ""))) {
                    viewHolder.cardLayout.setVisibility(View.VISIBLE);
                } else if (this.settings.getServerMode().equals(StringDecoder.decode("", ""))) {
                    viewHolder.cardLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.cardLayout.setVisibility(View.VISIBLE);
                    viewHolder.cardLayout.setBackgroundTintList(ColorStateList.valueOf(this.settings.getThemeColor()));
                }
            }

            // While a filter is active, every row's actions layout is hidden.
            viewHolder.actionsLayout.setVisibility(this.filtering ? View.GONE : View.VISIBLE);

            // In mode 0, the row whose index equals the stored server position is highlighted
            // unless a boolean preference is true. In mode 1, the row at getSelectedPosition is
            // highlighted. Every other row gets the plain frame. For example, in mode 0 with
            // stored position 2 and the flag false, row 2 gets item_frame_select and row 3 gets
            // item_frame.
            if (position != this.prefs.getInt(StringTable.KEY_SERVER_POSITION, 0) || this.mode != 0) {
                if (position != getSelectedPosition() || this.mode != 1) {
                    viewHolder.itemFrame.setBackgroundResource(DrawableIds.item_frame);
                } else {
                    viewHolder.itemFrame.setBackgroundResource(DrawableIds.item_frame_select);
                }
            } else {
                viewHolder.itemFrame.setBackgroundResource(this.prefs.getBoolean(StringDecoder.decode("", ""), false) ? DrawableIds.item_frame : DrawableIds.item_frame_select);
            }

            // The stream is closed only after the drawable has been decoded from it.
            viewHolder.iconView.setImageDrawable(Drawable.createFromStream(flagStream, null));
            flagStream.close();
        } catch (Exception error) {
            viewHolder.titleView.setText(error.getMessage());
        }
    }

    /**
     * Accepts clipboard text only if it starts with a set prefix. Every occurrence of that prefix
     * is removed, the rest is trimmed, decrypted with the stored key and parsed as one JSON
     * object, then appended as in the add methods, reporting the new last index. Null text or text
     * without the prefix gives a toast and no change. A decryption or parse failure gives a toast
     * with the message.
     */
    public void importFromClipboard() {
        try {
            String clipboardData = FileUtils.getClipboardText(this.context);
            if (clipboardData != null && clipboardData.startsWith(StringDecoder.decode("", ""))) {
                String encodedJson = clipboardData.replace(StringDecoder.decode("", ""), "").trim();
                String decodedJson = FileUtils.decryptWithStoredKey(encodedJson);
                JSONObject newItem = new JSONObject(decodedJson);

                JSONArray jsonArray = new JSONArray(toJsonArrayString());
                jsonArray.put(newItem);

                ArrayList updatedList = new ArrayList();
                this.items.clear();
                resetState();

                for (int i = 0; i < jsonArray.length(); i++) {
                    updatedList.add(new ConfigEntry(Long.valueOf((long) i), jsonArray.getJSONObject(i).toString()));
                }
                this.items.addAll(updatedList);
                setEntries(updatedList);
                notifyDataSetChanged();
                this.listener.onIndexChanged(jsonArray.length() - 1);
                NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else {
                NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } catch (Exception error) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", "") + error.getMessage());
        }
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setListener(ConfigSelectionListener callback) {
        this.listener = callback;
    }

    /**
     * Looks up all row views once. Text colours and sizes are set here from VpnSettings, so they
     * follow the settings at creation time, not at each bind.
     */
    public class ConfigViewHolder extends SwipeViewHolder {
        public TextView titleView;
        public TextView statusView;
        public TextView detailView;
        public TextView noteView;
        public ImageView iconView;
        public LinearLayout itemFrame;
        public RelativeLayout cardLayout;
        public RelativeLayout actionsLayout;

        public ConfigViewHolder(View itemView) {
            super(itemView, ConfigListAdapter.this.handleResId, ConfigListAdapter.this.dragOnLongPress);
            this.itemFrame = (LinearLayout) itemView.findViewById(ViewIds.item_frame);
            this.cardLayout = (RelativeLayout) itemView.findViewById(ViewIds.layoutCard);
            this.titleView = (TextView) itemView.findViewById(ViewIds.tvTitle);
            this.statusView = (TextView) itemView.findViewById(ViewIds.tvStatus);
            this.detailView = (TextView) itemView.findViewById(ViewIds.tvDetail);
            this.noteView = (TextView) itemView.findViewById(ViewIds.tvNote);
            this.iconView = (ImageView) itemView.findViewById(ViewIds.ivIcon);
            this.actionsLayout = (RelativeLayout) itemView.findViewById(ViewIds.layout_actions);
            this.titleView.setTextColor(ConfigListAdapter.this.settings.getTextColor());
            this.detailView.setTextColor(ConfigListAdapter.this.settings.isNightMode() ? Color.BLACK : Color.WHITE);
            this.noteView.setTextColor(ConfigListAdapter.this.settings.getThemeColor());
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            this.statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6.0f);
            this.detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6.0f);
            // The wall image opens this row's popup menu. The position is read when the menu is
            // built, not when the holder is created.
            itemView.findViewById(ViewIds.ivWall).setOnClickListener(v -> showPopupMenu(v));
        }

        @Override
        public void onItemClick(View v) {
            // Passes the clicked row's remark. getRemark returns null for an invalid position,
            // such as NO_POSITION (-1) during a layout change, so the listener can receive null.
            ConfigListAdapter.this.listener.onNameChosen(ConfigListAdapter.this.getRemark(getAdapterPosition()));
        }

        @Override
        public boolean onItemLongClick(View v) {
            // Returning true consumes every long press.
            return true;
        }

        /**
         * Builds the menu from a fresh parse of the whole list, indexed by the row's adapter
         * position. An out-of-range position, such as -1 for an unbound holder, only shows a
         * toast.
         */
        public final void showPopupMenu(View anchorView) {
            PopupMenu popupMenu = new PopupMenu(ConfigListAdapter.this.context, anchorView);
            try {
                JSONArray jsonArray = new JSONArray(ConfigListAdapter.this.toJsonArrayString());
                int position = getAdapterPosition();
                if (position < 0 || position >= jsonArray.length()) {
                    NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                } else {
                    JSONObject configJson = jsonArray.getJSONObject(position);
                    // Items are added only for entries with this key; without it the menu is still
                    // shown, but empty. Edit needs a true boolean field and no config lock, delete
                    // needs only no lock, and copy is added whenever the key is present.
                    if (configJson.has(StringDecoder.decode("", ""))) {
                        boolean configLocked = ConfigListAdapter.this.prefs.getBoolean(StringTable.CONFIG_LOCKED, false);
                        if (configJson.getBoolean(StringDecoder.decode("", "")) && !configLocked) {
                            popupMenu.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
                        }
                        if (!configLocked) {
                            popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
                        }
                        popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
                    }
                    // configJson and jsonArray are captured as they stand now, and the chosen
                    // action works on these parsed copies.
                    popupMenu.setOnMenuItemClickListener(menuItem -> onMenuAction(configJson, jsonArray, position, menuItem));
                    popupMenu.show();
                }
            } catch (Exception e) {
                NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }

        // Menu items: 0 edits the entry, 1 removes it, 2 copies it to the clipboard
        public final boolean onMenuAction(JSONObject configJson, JSONArray jsonArray, int position, MenuItem menuItem) {
            // Edit picks an editor by mode and entry type, and each editor reads the row again by
            // its adapter position. Mode 0 uses ProfileEditor. Otherwise, type 3, 4 or 5 (0 when
            // absent) uses EntryDialog and any other type uses ServerConfigDialog. Each also
            // requires a given key, and exceptions end the action silently.
            switch (menuItem.getItemId()) {
                case 0:
                    try {
                        if (configJson.has(StringDecoder.decode("", ""))) {
                            if (ConfigListAdapter.this.mode == 0) {
                                if (configJson.has(StringDecoder.decode("", ""))) {
                                    editViaRemote();
                                }
                            } else {
                                switch (configJson.optInt(StringDecoder.decode("", ""), 0)) {
                                    case 3:
                                    case 4:
                                    case 5:
                                        if (configJson.has(StringDecoder.decode("", ""))) {
                                            editViaFile();
                                            break;
                                        }
                                        break;
                                    default:
                                        if (configJson.has(StringDecoder.decode("", ""))) {
                                            editViaDialog();
                                            break;
                                        }
                                        break;
                                }
                            }
                        }
                        break;
                    } catch (Exception e) {
                        break;
                    }
                // Deletes by rebuilding without the chosen index. With entries 0 to 3 and position
                // 1, the old entries 0, 2 and 3 become ids 0, 1 and 2. The listener is told index
                // 0 whichever row was removed.
                case 1:
                    try {
                        JSONArray updatedArray = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i != position) {
                                updatedArray.put(jsonArray.getJSONObject(i));
                            }
                        }
                        ArrayList updatedList = new ArrayList();
                        ConfigListAdapter.this.items.clear();
                        ConfigListAdapter.this.resetState();
                        for (int i = 0; i < updatedArray.length(); i++) {
                            updatedList.add(new ConfigEntry(Long.valueOf((long) i), updatedArray.getJSONObject(i).toString()));
                        }
                        ConfigListAdapter.this.items.addAll(updatedList);
                        ConfigListAdapter.this.setEntries(updatedList);
                        ConfigListAdapter.this.notifyDataSetChanged();
                        ConfigListAdapter.this.listener.onIndexChanged(0);
                    } catch (Exception error) {
                        NetworkUtils.showToast(StringDecoder.decode("", ""), error.getMessage());
                    }
                    break;
                case 2:
                    // Copy changes only this parsed copy, so the stored list stays as it was. One
                    // string field is rewritten, with a suffix added depending on how a field
                    // ends, and a boolean field is set to false. The JSON is then encrypted with
                    // the stored key and put on the clipboard after a prefix.
                    if (configJson.has(StringDecoder.decode("", ""))) {
                        try {
                            if (configJson.getString(StringDecoder.decode("", "")).endsWith(StringDecoder.decode("", ""))) {
                                configJson.put(StringDecoder.decode("", ""), configJson.getString(StringDecoder.decode("", "")));
                            } else {
                                configJson.put(StringDecoder.decode("", ""), configJson.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                            }
                            configJson.put(StringDecoder.decode("", ""), false);
                            FileUtils.copyToClipboard(ConfigListAdapter.this.context, StringDecoder.decode("", "") + FileUtils.encryptWithStoredKey(configJson.toString()));
                            NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        } catch (Exception e2) {
                            NetworkUtils.showToast(StringDecoder.decode("", ""), e2.getMessage());
                        }
                    }
                    break;
            }
            // Every menu click is reported as handled, including ids that match no case.
            return true;
        }

        /**
         * Prefills the dialog from the entry only when a boolean field is true; otherwise the
         * dialog opens blank. The array and position are captured now and used when the dialog
         * returns, so the rebuild replaces the whole list with this snapshot.
         */
        public final void editViaDialog() {
            int position = getAdapterPosition();
            ServerConfigDialog editDialog = new ServerConfigDialog(ConfigListAdapter.this.context);
            try {
                JSONArray jsonArray = new JSONArray(ConfigListAdapter.this.toJsonArrayString());
                ArrayList updatedList = new ArrayList();
                if (jsonArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    editDialog.loadFromJson(jsonArray.getJSONObject(position));
                }
                editDialog.setListeners(editedJson -> applyEditsCompact(jsonArray, position, updatedList, editedJson));
                editDialog.show();
            } catch (JSONException e) {
                NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        // Replaces the entry's edited keys with the values returned by the dialog
        public final void applyEditsCompact(JSONArray jsonArray, int position, ArrayList updatedList, JSONObject editedJson) {
            try {
                ConfigListAdapter.this.items.clear();
                ConfigListAdapter.this.resetState();
                // The key list has 16 names, or 17 when the entry's boolean field is true. All
                // listed keys are removed first. Then the first n names are copied back, where n
                // is the number of keys in editedJson, so an editedJson with 12 keys leaves names
                // 13 onward removed. editedJson has to contain each of those first n names, or
                // getString throws and a toast appears.
                String[] keysToUpdate = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                if (jsonArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    keysToUpdate = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")};
                }
                for (String keyToRemove : keysToUpdate) {
                    jsonArray.getJSONObject(position).remove(keyToRemove);
                }
                for (int i = 0; i < editedJson.length(); i++) {
                    // getString stores every value as a string, so numbers and booleans from the
                    // editor come back as text.
                    jsonArray.getJSONObject(position).put(keysToUpdate[i], editedJson.getString(keysToUpdate[i]));
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    updatedList.add(new ConfigEntry(Long.valueOf((long) i), jsonArray.getJSONObject(i).toString()));
                }
                ConfigListAdapter.this.items.addAll(updatedList);
                ConfigListAdapter.this.setEntries(updatedList);
                ConfigListAdapter.this.notifyDataSetChanged();
                // The listener is told the edited index, which is unchanged by an edit.
                ConfigListAdapter.this.listener.onIndexChanged(position);
            } catch (JSONException e) {
                NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Works like editViaDialog but uses ProfileEditor, prefills through populateFrom and saves
         * through applyEditsFull.
         */
        public final void editViaRemote() {
            int position = getAdapterPosition();
            ProfileEditor editDialog = new ProfileEditor(ConfigListAdapter.this.context);
            try {
                JSONArray jsonArray = new JSONArray(ConfigListAdapter.this.toJsonArrayString());
                ArrayList updatedList = new ArrayList();
                if (jsonArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    editDialog.populateFrom(jsonArray.getJSONObject(position));
                }
                editDialog.bindButtons(editedJson -> applyEditsFull(jsonArray, position, updatedList, editedJson));
                editDialog.show();
            } catch (JSONException e) {
                NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Uses the same remove-then-restore rebuild as applyEditsCompact with a longer list: 25
         * names, or 26 when the boolean field is true. Only the first editedJson.length() names
         * are written back, each as a string.
         */
        public final void applyEditsFull(JSONArray jsonArray, int position, ArrayList updatedList, JSONObject editedJson) {
            try {
                ConfigListAdapter.this.items.clear();
                ConfigListAdapter.this.resetState();
                String[] keysToUpdate = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")};
                if (jsonArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    keysToUpdate = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                }
                for (String keyToRemove : keysToUpdate) {
                    jsonArray.getJSONObject(position).remove(keyToRemove);
                }
                for (int i = 0; i < editedJson.length(); i++) {
                    jsonArray.getJSONObject(position).put(keysToUpdate[i], editedJson.getString(keysToUpdate[i]));
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    updatedList.add(new ConfigEntry(Long.valueOf((long) i), jsonArray.getJSONObject(i).toString()));
                }
                ConfigListAdapter.this.items.addAll(updatedList);
                ConfigListAdapter.this.setEntries(updatedList);
                ConfigListAdapter.this.notifyDataSetChanged();
                ConfigListAdapter.this.listener.onIndexChanged(position);
            } catch (JSONException error) {
                NetworkUtils.showToast(StringDecoder.decode("", ""), error.getMessage());
            }
        }

        /**
         * Works like editViaDialog but uses EntryDialog and saves through applyEditsBasic.
         */
        public final void editViaFile() {
            int position = getAdapterPosition();
            EntryDialog editDialog = new EntryDialog(ConfigListAdapter.this.context);
            try {
                JSONArray jsonArray = new JSONArray(ConfigListAdapter.this.toJsonArrayString());
                ArrayList updatedList = new ArrayList();
                if (jsonArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    editDialog.loadFromJson(jsonArray.getJSONObject(position));
                }
                editDialog.bindButtons(editedJson -> applyEditsBasic(jsonArray, position, updatedList, editedJson));
                editDialog.show();
            } catch (JSONException e) {
                NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Uses the same remove-then-restore rebuild with 13 names, or 14 when the boolean field is
         * true. The editor's key count decides how many of them are restored.
         */
        public final void applyEditsBasic(JSONArray jsonArray, int position, ArrayList updatedList, JSONObject editedJson) {
            try {
                ConfigListAdapter.this.items.clear();
                ConfigListAdapter.this.resetState();
                String[] keysToUpdate = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")};
                if (jsonArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    keysToUpdate = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                }
                for (String keyToRemove : keysToUpdate) {
                    jsonArray.getJSONObject(position).remove(keyToRemove);
                }
                for (int i = 0; i < editedJson.length(); i++) {
                    jsonArray.getJSONObject(position).put(keysToUpdate[i], editedJson.getString(keysToUpdate[i]));
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    updatedList.add(new ConfigEntry(Long.valueOf((long) i), jsonArray.getJSONObject(i).toString()));
                }
                ConfigListAdapter.this.items.addAll(updatedList);
                ConfigListAdapter.this.setEntries(updatedList);
                ConfigListAdapter.this.notifyDataSetChanged();
                ConfigListAdapter.this.listener.onIndexChanged(position);
            } catch (JSONException e) {
                NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }
    }

    /**
     * onNameChosen receives a row's remark on click, which may be null. onIndexChanged receives an
     * index after a change: the new last index after an add, the same index after an edit, and 0
     * after a delete.
     */
    public interface ConfigSelectionListener {
        void onNameChosen(String name);

        void onIndexChanged(int index);
    }

    /**
     * Splits the field into milliseconds and a label, and the label is appended to the result. A
     * value without a second part throws ArrayIndexOutOfBoundsException, which bindItem's catch
     * reports. An expiry of 0 returns an empty string, which hides the status view.
     */
    public final String getExpiryText(JSONObject configJson) throws JSONException {
        if (!configJson.has(StringDecoder.decode("", ""))) {
            return "";
        }
        long expiryMs = Long.parseLong(
                configJson.getString(StringDecoder.decode("", ""))
                        .split(StringDecoder.decode("", ""))[0]
        );
        String expiryLabel = configJson.getString(StringDecoder.decode("", ""))
                .split(StringDecoder.decode("", ""))[1];
        if (expiryMs == 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        long nowMs = calendar.getTimeInMillis();
        calendar.setTimeInMillis(nowMs + DateUtils.DAY_IN_MILLIS);
        Format dateFormat = DateFormat.getDateInstance();
        // Whole days remaining until expiry
        long daysLeft = (expiryMs - nowMs) / 1000 / 60 / 60 / 24;
        // Integer division truncates toward zero: an expiry 36 hours ahead gives 1, and one 12
        // hours past gives 0. The day count and date are formatted with one pattern; if that text
        // starts with a given prefix it is used, otherwise a second pattern is used, and the label
        // goes after either.
        if (String.format(StringDecoder.decode("", ""), daysLeft, dateFormat.format(expiryMs)).startsWith(StringDecoder.decode("", ""))) {
            return String.format(StringDecoder.decode("", ""), daysLeft, dateFormat.format(expiryMs)) + expiryLabel;
        }
        return String.format(StringDecoder.decode("", ""), daysLeft, dateFormat.format(expiryMs)) + expiryLabel;
    }

    /**
     * Reads a string field of the shown row and returns null on any failure, including a bad
     * position or a missing field.
     */
    public String getRemark(int position) {
        try {
            return new JSONObject(((ConfigEntry) this.entries.get(position)).json).getString(StringDecoder.decode("", ""));
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * Looks through the network list stored in preferences for the first object whose field equals
     * the last-update value from settings, ignoring case, so "Alpha" matches "alpha". Returns 0
     * when that value is null or empty, when nothing matches, or when the JSON is invalid, so row
     * 0 is also the fallback highlight. The index counts within the stored list and bindItem
     * compares it directly with adapter positions.
     */
    public int getSelectedPosition() {
        try {
            JSONArray jsonArray = new JSONArray(this.prefs.getString(StringTable.KEY_NETWORK_LIST, StringDecoder.decode("", "")));
            String currentName = this.settings.getLastUpdate();
            if (currentName != null && !currentName.isEmpty()) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.getJSONObject(i).optString(StringDecoder.decode("", ""), "").equalsIgnoreCase(currentName)) {
                        return i;
                    }
                }
            }
            return 0;
        } catch (JSONException error) {
            error.printStackTrace();
            return 0;
        }
    }

    /**
     * Every add, edit, delete and menu build parses this string again. On failure it shows a toast
     * and returns null.
     */
    public String toJsonArrayString() {
        try {
            JSONArray jsonArray = new JSONArray();
            // While a filter shows only some rows, the list to keep is the whole one
            Iterator it = (this.filtering ? this.items : getEntries()).iterator();
            while (it.hasNext()) {
                ConfigEntry entry = (ConfigEntry) it.next();
                jsonArray.put(new JSONObject(entry.json));
            }
            return jsonArray.toString();
        } catch (Exception error) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), error.getMessage());
            return null;
        }
    }

    // Rewrites the stored mode preference to a value valid for this adapter's mode
    public boolean normalizeModePrefs() {
        // In mode 0, a stored value from 0 to 4 writes the matching number to a preference, and 3
        // also copies a second preference. Other values write nothing, and the method returns
        // true.
        if (this.mode == 0) {
            if (this.prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                this.prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            } else if (this.prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                this.prefsEditor.putInt(StringDecoder.decode("", ""), 4).apply();
            } else if (this.prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                this.prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            } else if (this.prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                this.prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            } else if (this.prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                this.prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                // This read sees any value just applied, because apply updates the in-memory
                // preferences at once and only defers the disk write.
                this.prefsEditor.putInt(StringDecoder.decode("", ""), this.prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
            }
            return true;
        }
        // In other modes, 4 maps to 1, while 2 and 3 keep their numbers (3 again with a copy). Any
        // other value except 0 and 1 writes nothing, and 0 or 1 write 0. For example, mode 1 with
        // stored 4 writes 1. Every path here returns false.
        if (this.prefs.getInt(StringDecoder.decode("", ""), 0) != 0 && this.prefs.getInt(StringDecoder.decode("", ""), 0) != 1) {
            if (this.prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                this.prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            } else if (this.prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                this.prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            } else if (this.prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                this.prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                this.prefsEditor.putInt(StringDecoder.decode("", ""), this.prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
            }
            return false;
        }
        this.prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
        return false;
    }
}
