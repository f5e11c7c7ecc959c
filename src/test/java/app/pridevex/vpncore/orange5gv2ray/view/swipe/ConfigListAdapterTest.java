package app.pridevex.vpncore.orange5gv2ray.view.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConfigEntry;
import unnamed.LayoutIds;
import unnamed.NetworkUtils;
import unnamed.StringDecoder;
import unnamed.StringTable;
import unnamed.ViewIds;

/**
 * The list of the server and network screen: ConfigListAdapter rows on a DragListView with the add and edit
 * dialogs, held by a plain activity. The screen itself (ConfigSpinnerAdapter) cannot open: the mode extra the main
 * screen sends is a hidden text, empty, which Integer.parseInt refuses (ConfigSpinnerAdapter:127); this test takes
 * its place as the listener that saves the list. Every field of a record is read under a hidden name, the empty
 * text, so a record here is {"": value}, and every field a dialog fills lands on that one key.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigListAdapterTest {
    static final String FIELD = StringDecoder.decode("", "");

    AppCompatActivity activity;
    ConfigListAdapter adapter;
    DragListView list;
    final List<String> saved = new ArrayList<>();
    String chosen;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new NetworkUtils(activity);
        // the rows show their menu button while this setting is on (nothing in the app writes it)
        PrideVexApplication.getAppPrefs().edit().putBoolean(StringTable.WINDOW_COLOR_WALLPAPER, true).commit();
    }

    // The list as ConfigSpinnerAdapter.onCreate builds it; each save of the activity is recorded
    void open(int mode, Object... values) throws Exception {
        ArrayList<ConfigEntry> entries = new ArrayList<>();
        for (Object value : values) {
            entries.add(new ConfigEntry((long) entries.size(), new JSONObject().put(FIELD, value).toString()));
        }
        adapter = new ConfigListAdapter(activity, entries, LayoutIds.layout_item_config, ViewIds.text, mode);
        list = new DragListView(activity);
        activity.setContentView(list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter, true);
        list.setDragListListener((from, to) -> saved.add(adapter.toJsonArrayString()));
        adapter.setListener(new ConfigListAdapter.ConfigSelectionListener() {
            @Override public void onNameChosen(String name) { chosen = name; }
            @Override public void onIndexChanged(int index) { saved.add(adapter.toJsonArrayString()); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> values(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getJSONObject(i).getString(FIELD));
        }
        return values;
    }

    // Drags a row down by its grab handle, as a finger does, onto the place of another row
    void drag(int from, int to) {
        RecyclerView rows = list.getRecyclerView();
        View row = rows.findViewHolderForAdapterPosition(from).itemView;
        View handle = row.findViewById(ViewIds.text);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        rows.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        // a little past the other row's top, so the row passes its bottom and stays inside the list (no scrolling)
        float target = y + rows.findViewHolderForAdapterPosition(to).itemView.getTop() - row.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        touch(rows, t, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            touch(rows, t + step * 50, MotionEvent.ACTION_MOVE, x, y + (target - y) * step / 10);
        }
        touch(rows, t + 600, MotionEvent.ACTION_UP, x, target);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void touch(RecyclerView rows, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        rows.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    // Clicks the row's menu button: the list of the popup menu it opens
    ListView rowMenu(int position) {
        list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.ivWall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static List<Integer> ids(ListView menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            ids.add(((MenuItem) menu.getAdapter().getItem(i)).getItemId());
        }
        return ids;
    }

    static void pick(ListView menu, int id) {
        menu.performItemClick(null, ids(menu).indexOf(id), id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSearchShowsTheMatchingRowsWhichPickByNameAndAnAddFromTheQrFormKeepsTheOthers() throws Exception {
        open(1, "Alpha", "Beta", "Gamma");
        adapter.filterItems("BE");
        assertEquals(1, adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Beta", chosen);
        // the networks' menu item 1 ("QR"): ServerConfigDialog
        adapter.addFromQrCode();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(ViewIds.save_button).performClick();
        // its first mode wants a level: refused with a toast, nothing added
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertTrue(saved.isEmpty());
        ((Spinner) form.findViewById(ViewIds.level_spinner)).setSelection(1);
        form.findViewById(ViewIds.save_button).performClick();
        assertEquals(1, saved.size());
        List<String> kept = values(saved.get(0));
        assertEquals(List.of("Alpha", "Beta", "Gamma"), kept.subList(0, 3));
        assertEquals(4, kept.size());
    }

    @Test
    public void aDragSavesTheNewOrderAndALaterAddUnderASearchKeepsIt() throws Exception {
        open(1, "Alpha", "Beta", "Gamma");
        drag(0, 1);
        assertEquals(List.of("Beta", "Alpha", "Gamma"), values(saved.get(0)));
        // an add while a search shows one row (the QR form's result) keeps the others in the dragged order
        adapter.filterItems("gam");
        adapter.addScannedItem(new ArrayList(), new JSONObject().put(FIELD, "Delta"));
        assertEquals(List.of("Beta", "Alpha", "Gamma", "Delta"), values(saved.get(1)));
    }

    @Test
    public void theRemoteAndFileFormsAddRecordsAndThePastExpiryDateIsRefused() throws Exception {
        open(0, "Alpha", "Beta");
        // the servers' menu item 1 ("remote"): ProfileEditor
        adapter.addFromRemote();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(ViewIds.dateCheckBox).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        date.getDatePicker().updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        int toasts = ShadowToast.shownToastCount();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, form.findViewById(ViewIds.expiryLabel).getVisibility());
        form.findViewById(ViewIds.saveButton).performClick();
        assertEquals(List.of("Alpha", "Beta"), values(saved.get(0)).subList(0, 2));
        assertEquals(3, values(saved.get(0)).size());
        // menu item 2 ("file"): EntryDialog
        adapter.addFromFile();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.save_button).performClick();
        assertEquals(4, values(saved.get(1)).size());
    }

    @Test
    public void rowMenusOfferEditOnlyForEditableRecordsAndALockedListOnlyCopies() throws Exception {
        open(0, true, false);
        assertEquals(List.of(0, 1, 2), ids(rowMenu(0)));
        assertEquals(List.of(1, 2), ids(rowMenu(1)));
        // delete the second
        pick(rowMenu(1), 1);
        assertEquals(List.of("true"), values(saved.get(0)));
        PrideVexApplication.getAppPrefs().edit().putBoolean(StringTable.CONFIG_LOCKED, true).commit();
        assertEquals(List.of(2), ids(rowMenu(0)));
    }

    @Test
    public void editingAServerLoadsTheFieldsTheFormSavesBack() throws Exception {
        open(0, "true", "false");
        pick(rowMenu(0), 0);
        Dialog editor = ShadowDialog.getLatestDialog();
        for (int id : new int[]{ViewIds.passwordInput, ViewIds.secondaryInput, ViewIds.userInput, ViewIds.aliasInput,
                ViewIds.httpHostInput, ViewIds.httpPathInput, ViewIds.serverInput, ViewIds.nameInput, ViewIds.portInput}) {
            assertEquals("true", ((EditText) editor.findViewById(id)).getText().toString());
        }
        editor.findViewById(ViewIds.saveButton).performClick();
        assertEquals(2, values(saved.get(0)).size());
    }

    @Test
    public void aRecycledRowShowsNoNoteOfTheServerBoundBefore() throws Exception {
        open(0, "noted", "");
        ConfigListAdapter.ConfigViewHolder row = adapter.onCreateViewHolder(list.getRecyclerView(), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.noteView.getVisibility());
        // the same row view, recycled for the server without a note
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.noteView.getVisibility());
    }
}
