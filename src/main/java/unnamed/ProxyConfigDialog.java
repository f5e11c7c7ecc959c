/*
 * Builds a dialog that cannot be cancelled, with two text fields prefilled from the app's shared
 * preferences. The positive button writes both fields back to preferences and calls
 * Listener.onSave. The neutral button writes two fixed default strings and calls Listener.onReset,
 * and the negative button only closes the dialog. The constructor assembles the dialog once and
 * show() displays it. setListener must be called before either button is pressed, because both
 * handlers call listener without a null check.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ProxyConfigDialog {
    public Listener listener;
    public SharedPreferences prefs;
    /**
     * Static, so all instances share one editor, taken from the preferences of the instance
     * constructed most recently.
     */
    public static SharedPreferences.Editor editor;

    public AlertDialog.Builder dialogBuilder;

    public ProxyConfigDialog(Context context) {
        prefs = PrideVexApplication.getAppPrefs();
        editor = prefs.edit();
        // A full-width, content-height container; the 40 px horizontal padding keeps the fields
        // away from the dialog edges.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(40,0,40,0);
        linearLayout.setLayoutParams(params);
        TextInputLayout inputLayout = new TextInputLayout(context);
        TextInputEditText input = new TextInputEditText(context);
        input.setHint(StringDecoder.decode("", ""));
        // Each field shows its stored value, or a default string when the key is missing.
        input.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        inputLayout.addView(input);

        TextInputLayout inputLayout2 = new TextInputLayout(context);
        TextInputEditText input2 = new TextInputEditText(context);
        input2.setHint(StringDecoder.decode("", ""));
        input2.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        inputLayout2.addView(input2);

        linearLayout.addView(inputLayout);
        linearLayout.addView(inputLayout2);

        dialogBuilder = new AlertDialog.Builder(context);
        // Back presses and outside taps cannot dismiss the dialog; only its buttons close it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(StringDecoder.decode("", ""));
        dialogBuilder.setMessage(StringDecoder.decode("", ""));
        dialogBuilder.setView(linearLayout);
        dialogBuilder.setPositiveButton(StringDecoder.decode("", ""), (dialog, which) -> {
            saveInputs(input, input2, dialog, which);
        });
        dialogBuilder.setNegativeButton(StringDecoder.decode("", ""), null);
        dialogBuilder.setNeutralButton(StringDecoder.decode("", ""), (dialog, which) -> {
            resetDefaults(dialog, which);
        });
    }

    public final void saveInputs(TextInputEditText input, TextInputEditText input2, DialogInterface dialog, int which) {
        // apply follows each putString, so each key is persisted asynchronously as soon as it is
        // set.
        editor.putString(StringDecoder.decode("", ""), input.getText().toString()).apply();
        editor.putString(StringDecoder.decode("", ""), input2.getText().toString()).apply();
        listener.onSave();
    }

    public final void resetDefaults(DialogInterface dialog, int which) {
        // The defaults go only to preferences; the text fields keep their current text, since the
        // button press closes the dialog anyway.
        editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
        editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
        listener.onReset();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        dialogBuilder.show();
    }

    public interface Listener {
        void onSave();

        void onReset();
    }
}
