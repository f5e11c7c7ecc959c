/*
 * Binds a list of asset file names to list rows, each showing a cleaned-up name and an image
 * loaded from the app's assets under a fixed path prefix. The text color comes from the
 * VpnSettings instance fetched once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Basit görüntü adapter'ı
 */
public class AssetImageAdapter extends BaseAdapter {

    public Context context;
    public ImageView imageView;
    public ArrayList items;
    public VpnSettings settings;
    public TextView textView;

    public AssetImageAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.settings = VpnSettings.getInstance(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list element, and getItemId returns 0 for every
        // row, so neither identifies the data behind a row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view argument is ignored. The
        // imageView and textView fields therefore hold only the views of the most recently bound
        // row.
        View itemView = LayoutInflater.from(this.context).inflate(LayoutIds.asset_list_item, parent, false);
        this.imageView = itemView.findViewById(ViewIds.asset_icon);
        this.textView = itemView.findViewById(ViewIds.asset_name);
        this.textView.setTextColor(this.settings.getTextColor());
        try {
            // The element is cast to String, so a non-string element throws ClassCastException and
            // is caught below. The first two replacements delete their substrings and the third
            // turns its substring into a space.
            this.textView.setText(((String) this.items.get(position)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), " "));
            InputStream stream = this.context.getAssets().open(StringDecoder.decode("", "") + this.items.get(position));
            this.imageView.setImageDrawable(Drawable.createFromStream(stream, null));
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset, puts the exception message where the name
            // would be, and the row is still returned.
            this.textView.setText(e.getMessage());
        }
        return itemView;
    }
}
