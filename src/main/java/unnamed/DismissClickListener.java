package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

// Closes a sub-dialog that ServerConfigDialog opened, when its cancel button is clicked.
public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(ServerConfigDialog owner, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
