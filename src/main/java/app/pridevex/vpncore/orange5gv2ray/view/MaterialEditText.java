/*
 * An AppCompat edit text whose setTintColor tints its background, including the underline, with
 * one colour for every state through ViewCompat's background tint list.
 */
package app.pridevex.vpncore.orange5gv2ray.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

// An edit text whose underline takes the theme colour.
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColor(int color) {
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
    }
}
