/*
 * Supplies a spinner with string items, inflating a new view on every call and colouring the text
 * with the VpnSettings text colour. The collapsed view shows a fixed label when the item equals
 * one special value, and otherwise a prefix followed by the item, at 9 dip. The dropdown rows show
 * the raw item text.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class StringSpinnerAdapter extends BaseAdapter {
    public Context mContext;
    public String[] mItems;
    public VpnSettings theme;
    public TextView textView;

    public StringSpinnerAdapter(Context context, String[] items) {
        this.mContext = context;
        this.mItems = items;
        theme = VpnSettings.getInstance(context);
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the string, so callers must read mItems for the value.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh view; textView ends up pointing at
        // the view inflated last.
        View view = LayoutInflater.from(mContext).inflate(LayoutIds.spinnerItem, parent, false);
        textView = view.findViewById(ViewIds.spinnerItemText);
        textView.setTextColor(theme.getTextColor());
        textView.setText(this.mItems[position].equals(StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", "") + this.mItems[position]);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(mContext).inflate(LayoutIds.spinnerDropdownItem, parent, false);
        textView = view.findViewById(ViewIds.spinnerDropdownText);
        textView.setTextColor(theme.getTextColor());
        textView.setText(this.mItems[position]);
        return view;
    }
}
