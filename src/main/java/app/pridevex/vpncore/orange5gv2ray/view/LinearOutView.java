package app.pridevex.vpncore.orange5gv2ray.view;

import android.content.Context;
import android.util.AttributeSet;

// The outgoing-traffic chart: the same live line chart as LinearInView, as a view of its own.
public class LinearOutView extends LinearInView {

    public LinearOutView(Context context) {
        super(context);
    }

    public LinearOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
