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

    public AssetImageAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        this.items = arrayList;
        this.settings = VpnSettings.getInstance(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return Integer.valueOf(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View view2 = LayoutInflater.from(this.context).inflate(LayoutIds.asset_list_item, parent, false);
        this.imageView = (ImageView) view2.findViewById(ViewIds.asset_icon);
        this.textView = (TextView) view2.findViewById(ViewIds.asset_name);
        this.textView.setTextColor(this.settings.getTextColor());
        try {
            this.textView.setText(((String) this.items.get(i)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), " "));
            InputStream open = this.context.getAssets().open(new StringBuffer().append(StringDecoder.decode("", "")).append(((String) this.items.get(i)).toString()).toString());
            this.imageView.setImageDrawable(Drawable.createFromStream(open, null));
            if (open != null) {
                open.close();
            }
        } catch (Exception e) {
            this.textView.setText(e.getMessage());
        }
        return view2;
    }
}
