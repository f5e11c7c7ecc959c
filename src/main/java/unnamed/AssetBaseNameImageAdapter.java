/*
 * Feeds an adapter view where each item is an asset base name. getView inflates a cell, shows the
 * name with two fixed substrings removed, and loads the image from an asset path built around that
 * name. Text colour comes from the VpnSettings instance taken at construction.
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
 * Adapter that loads drawables from a String list (filenames) in assets folder.
 */
public class AssetBaseNameImageAdapter extends BaseAdapter {
    public Context context;
    public ArrayList items;
    public VpnSettings theme;
    public TextView textView;
    public ImageView imageView;

    public AssetBaseNameImageAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        theme = VpnSettings.getInstance(context);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position, not the name. Every item id is 0, so ids cannot tell items apart.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // A new cell is inflated on every call and the recycled view is ignored. The textView and
        // imageView fields hold only the most recently built cell.
        View gridCell = LayoutInflater.from(context).inflate(LayoutIds.assetItem, parent, false);
        textView = gridCell.findViewById(ViewIds.assetItemName);
        imageView = gridCell.findViewById(ViewIds.assetItemIcon);
        textView.setTextColor(theme.getTextColor());
        try {

            textView.setText(((String) items.get(position)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));

            InputStream ims =
                    context.getAssets().open(StringDecoder.decode("", "") + StringDecoder.decode("", "") + items.get(position) + StringDecoder.decode("", ""));

            Drawable drawable = Drawable.createFromStream(ims, null);

            imageView.setImageDrawable(drawable);

            if (ims != null) {
                ims.close();
            }
        } catch (Exception e) {
            // On any failure, such as a missing asset or an item that is not a String, the cell
            // shows the exception message in place of the name.
            textView.setText(e.getMessage());
        }
        return gridCell;
    }

}
