package org.polaric.md_colorfragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for the colour chooser dialog of the md-colorfragment library (org.polaric.md_colorfragment),
 * which no registry serves. A grid of colour swatches in a dialog: a tap selects a colour and reports it to
 * the host activity at once (onColorSelection); "OK" reports the fragment's tag to onFragmentDone, "Cancel"
 * or a dismissal reports CANCELLED. Only the members the app calls are here.
 */
public class ColorChooserFragment extends DialogFragment {

    public interface ColorFragmentCallback {
        void onColorSelection(int color);

        void onFragmentDone(String tag);
    }

    public static final String CANCELLED = "cancelled";

    private static final String ARG_PRESELECT = "preselect";

    private static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
            0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
            0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B, 0xFF212121
    };

    private int selected;
    private boolean reported;

    public ColorChooserFragment preselect(int color) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        args.putInt(ARG_PRESELECT, color);
        setArguments(args);
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        selected = getArguments() == null ? COLORS[0] : getArguments().getInt(ARG_PRESELECT, COLORS[0]);
        if (savedInstanceState != null) {
            selected = savedInstanceState.getInt(ARG_PRESELECT, selected);
        }
        GridLayout grid = new GridLayout(requireContext());
        grid.setColumnCount(6);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        int margin = size / 8;
        for (int color : COLORS) {
            View swatch = new View(requireContext());
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(lp);
            swatch.setTag(color);
            swatch.setOnClickListener(this::onSwatchClick);
            grid.addView(swatch);
        }
        markSelected(grid);
        return new AlertDialog.Builder(requireContext())
                .setView(grid)
                .setPositiveButton(android.R.string.ok, (d, which) -> report(getTag()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> report(CANCELLED))
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_PRESELECT, selected);
    }

    @Override
    public void onCancel(@NonNull android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        report(CANCELLED);
    }

    private void onSwatchClick(View swatch) {
        selected = (Integer) swatch.getTag();
        markSelected((GridLayout) swatch.getParent());
        ColorFragmentCallback callback = callback();
        if (callback != null) {
            callback.onColorSelection(selected);
        }
    }

    // Each swatch is a filled circle; the selected one gets a ring in a contrasting colour
    private void markSelected(GridLayout grid) {
        int ring = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View swatch = grid.getChildAt(i);
            int color = (Integer) swatch.getTag();
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            if (color == selected) {
                circle.setStroke(ring, isLight(color) ? Color.BLACK : Color.WHITE);
            }
            swatch.setBackground(circle);
        }
    }

    private static boolean isLight(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 160;
    }

    private void report(String tag) {
        if (reported) {
            return;
        }
        reported = true;
        ColorFragmentCallback callback = callback();
        if (callback != null) {
            callback.onFragmentDone(tag == null ? "" : tag);
        }
    }

    private ColorFragmentCallback callback() {
        return getActivity() instanceof ColorFragmentCallback ? (ColorFragmentCallback) getActivity() : null;
    }
}
