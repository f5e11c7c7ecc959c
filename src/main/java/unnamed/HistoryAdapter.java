/*
 * Feeds a RecyclerView with history entries, holding every entry in allEntries and only those
 * whose level value is at most maxLevel in visibleEntries, which is what the list shows. Entries
 * come from SettingsStore: reloadAll copies its stored entries, and the listener callbacks
 * onEntryAdded and onRefresh post messages to a Handler. handleMessage then updates the lists on
 * the handler's thread and calls onChanged on each observer recorded in
 * registerAdapterDataObserver. Rows show a formatted time and the entry's HTML text, and a long
 * press copies the line to the clipboard.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class HistoryAdapter extends
RecyclerView.Adapter<HistoryAdapter.ItemHolder>
implements SettingsStore.Listener, Handler.Callback, View.OnTouchListener {
    /**
     * Both text views are looked up once per row view and set to 7 dip.
     */
    public static class ItemHolder
    extends RecyclerView.ViewHolder {
        public TextView dateView;
        public TextView textView;
        public ItemHolder(View itemView) {
            super(itemView);
            this.dateView = itemView.findViewById(ViewIds.timeText);
            this.textView = itemView.findViewById(ViewIds.messageText);
            this.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
        }
    }
    public final Context context;
    public final LinearLayoutManager layoutManager;
    /**
     * All entries in arrival order; replaced by a new vector, not trimmed in place, when it grows
     * past the limit.
     */
    public Vector allEntries = new Vector();
    /**
     * Subset shown by the list; RecyclerView positions index into this vector.
     */
    public final Vector visibleEntries = new Vector();
    /**
     * -100 matches no case in formatTime, so rows use the system time format.
     */
    public final int dateStyle = -100;
    public final boolean compact = false;
    public Handler handler;
    /**
     * Entries with a level value above this stay in allEntries but are not shown.
     */
    public int maxLevel = 2;
    /**
     * Mirrors the registered observers so handleMessage can notify them directly.
     */
    public final Vector observers = new Vector();
    /**
     * new Handler(this) binds to the calling thread's Looper, so the adapter must be built on a
     * thread that has one, normally the main thread.
     */
    public HistoryAdapter(LinearLayoutManager layoutManager, Context context) {
        this.context = context;
        this.layoutManager = layoutManager;
        reloadAll();
        if (handler == null) {
            handler = new Handler(this);
        }
        // Registered last, so callbacks arrive only once the lists and handler are ready.
        SettingsStore.addListener(this);
    }
    // Keeps at most 1000 entries; once exceeded, the oldest 50 are dropped
    public final boolean addEntry(HistoryItem entry) {
        // Trimming copies from index 50 on into a new vector, dropping the oldest 50; with a limit
        // of 1000, 1001 entries become 951. The visible list is then rebuilt and true is returned
        // even if the new entry itself is hidden.
        allEntries.add(entry);
        if (allEntries.size() > SettingsStore.MAX_ENTRIES) {
            Vector newEntries =
                    new Vector(allEntries.size());
            Vector old = allEntries;
            allEntries = newEntries;
            int cutover = 50;
            for (int i=cutover; i<old.size(); i++) {
                allEntries.add(old.elementAt(i));
            }
            rebuildVisible();
            return true;
        }
        // Otherwise only the new entry is checked; a failure reading its level leaves it out of
        // the visible list and returns false, so nothing is redrawn.
        try {
            if (entry.getLevel().getValue() <= maxLevel) {
                visibleEntries.add(entry);
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }
    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver obs) {
        super.unregisterAdapterDataObserver(obs);
        observers.remove(obs);
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
    }
    @Override
    public void onBindViewHolder(ItemHolder holder, int pos) {
        bindItem(holder, pos);
    }
    public void refreshSettings() {
        SettingsStore.refresh();
    }
    // Empties the log list on the screen
    public void clear() {
        // Only the local lists are emptied; SettingsStore keeps its entries, so a later refresh
        // reloads them, while message 2 just notifies the observers.
        allEntries.clear();
        rebuildVisible();
        handler.sendEmptyMessage(2);
    }
    // Style 0 shows no time, 1 and 2 use custom patterns, anything else the system time format
    public final String formatTime(HistoryItem entry, int style) {
        switch (style) {
            case 0:
                return "";
            case 1:
                // A new formatter is built per call; Date reads entry.getTime() as milliseconds
                // since the epoch.
                SimpleDateFormat patternFormat = new SimpleDateFormat(
                        StringDecoder.decode("","")
                );
                Date date = new Date(entry.getTime());
                return patternFormat.format(date);
            case 2:
                SimpleDateFormat localeFormat = new SimpleDateFormat(
                        StringDecoder.decode("",""),
                        Locale.getDefault()
                );
                Date localeDate = new Date(entry.getTime());
                return localeFormat.format(localeDate);
            default:
                // The system time format follows the device's 12 or 24 hour setting.
                java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
                Date time = new Date(entry.getTime());
                return timeFormat.format(time);
        }
    }
    /**
     * Refilters allEntries in order; if any entry's level can't be read, the rebuild stops there
     * and keeps only the entries before it.
     */
    public final void rebuildVisible() {
        try {
            visibleEntries.clear();
            for (int i=0; i < allEntries.size(); i++) {
                HistoryItem entry =
                        (HistoryItem) allEntries.elementAt(i);
                if (entry.getLevel().getValue() <= maxLevel) {
                    visibleEntries.add(entry);
                }
            }
        } catch(Exception e) {
        }
    }
    public final void reloadAll() {
        allEntries.clear();
        // Copies the array from SettingsStore.getEntries into the emptied list, then refilters.
        Collections.addAll(allEntries, SettingsStore.getEntries());
        rebuildVisible();
    }
    /**
     * Shows a toast only when the copy succeeded; always returns true so the long press is
     * consumed.
     */
    public final boolean onLongPress(String line, View v) {
        if (FileUtils.copyToClipboard(context, line)) {
            NetworkUtils.showToast(
                    context.getResources().getString(
                        StringRes.hostKey
                    ), StringDecoder.decode("","")
                );
        }
        return true;
    }
    /**
     * The copied line is the formatted time prefix plus the raw message, while the row shows time
     * and message separately with the message rendered from HTML.
     */
    public void bindItem(ItemHolder holder, int pos) {
        String line = "";
        try {
            VpnSettings settings =
                    VpnSettings.getInstance(context);
            holder.dateView.setTextColor(settings.getTextColor());
            HistoryItem entry =
                    (HistoryItem) visibleEntries.get(pos);
            String message = entry.getText(context);
            String time = this.formatTime(entry, dateStyle);
            if (!time.isEmpty()) {
                line = line.concat(
                                String.format(StringDecoder.decode("",""), time)
                );
            }
            line = line.concat(message);
            holder.dateView.setText(String.format(StringDecoder.decode("",""),time));
            holder.textView.setText(Html.fromHtml(message));
        } catch (Exception ex) {
            // On failure the error is logged and no long-click listener is set in this bind.
            SettingsStore.logException(ex);
            return;
        }
        // Copied into a final local so the anonymous listener can capture it.
        final String text = line;
        holder.textView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(
                            View v
                    ) {
                        return onLongPress(text, v);
                    }
                }
        );
    }
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(
                        parent.getContext()
                ).inflate(
                            LayoutIds.historyRow, parent, false
                    );
        // onTouch returns false, so touches still reach the row's normal handling.
        itemView.setOnTouchListener(this);
        return new ItemHolder(itemView);
    }
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        observers.add(observer);
    }
    @Override
    public int getItemCount() {
        return visibleEntries.size();
    }
    @Override
    public long getItemId(int position) {
        return visibleEntries.get(position).hashCode();
    }
    public void scrollToEnd() {
        layoutManager.scrollToPosition(
                layoutManager.getItemCount() - 1
        );
    }
    @Override
    public void onRefresh() {
        // May be called from another thread; posting moves the reload onto the handler's thread.
        handler.sendEmptyMessage(1);
    }
    @Override
    public void onEntryAdded(HistoryItem entry) {
        // The entry travels in a Bundle, so HistoryItem must be Parcelable; handleMessage reads it
        // back under the same key.
        Message msg = Message.obtain();
        msg.what = 0;
        Bundle data = new Bundle();
        data.putParcelable(StringDecoder.decode("",""),entry);
        msg.setData(data);
        handler.sendMessage(msg);
    }
    @Override
    public boolean handleMessage(Message msg) {
        // Message codes: 0 adds one entry, 1 reloads everything from SettingsStore, 2 only
        // notifies, 3 refilters with the current maxLevel; every code except a rejected add
        // notifies all observers.
        if (msg.what == 0) {
            if (addEntry(
                    (HistoryItem)
                            msg.getData().getParcelable(StringDecoder.decode("",""))
            )) {
                Enumeration elements = observers.elements();
                while ( elements.hasMoreElements()) {
                    RecyclerView.AdapterDataObserver observer =
                        (RecyclerView.AdapterDataObserver) elements.nextElement();
                    observer.onChanged();
                }
                // The list jumps to the newest row only after a visible change.
                scrollToEnd();
            }
        } else if (msg.what == 1) {
            Enumeration elements = observers.elements();
            while ( elements.hasMoreElements()) {
                RecyclerView.AdapterDataObserver observer =
                    (RecyclerView.AdapterDataObserver) elements.nextElement();
                observer.onChanged();
            }
            reloadAll();
        } else if (msg.what == 2) {
            Enumeration elements = observers.elements();
            while ( elements.hasMoreElements()) {
                RecyclerView.AdapterDataObserver observer =
                    (RecyclerView.AdapterDataObserver) elements.nextElement();
                observer.onChanged();
            }
        } else if (msg.what == 3) {
            rebuildVisible();
            Enumeration elements = observers.elements();
            while ( elements.hasMoreElements()) {
                RecyclerView.AdapterDataObserver observer =
                    (RecyclerView.AdapterDataObserver) elements.nextElement();
                observer.onChanged();
            }
        }
        // Returns true for every message, including unknown codes, marking each as handled.
        return true;
    }
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        return false;
    }
}
