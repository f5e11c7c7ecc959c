package app.pridevex.vpncore.orange5gv2ray.view.swipe;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// The adapter of a DragListView: keeps the list of entries and moves an entry while its row is dragged.
public abstract class SwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List entries = new ArrayList();
    public DragListView dragListView;
    // Position where the row being dragged started, or NO_POSITION
    public int dragStart = RecyclerView.NO_POSITION;

    public void setEntries(ArrayList list) {
        entries = list;
    }

    public List getEntries() {
        return entries;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public void bindBase(SwipeViewHolder holder, int position) {
        holder.adapter = this;
    }

    // The entries are about to be replaced: a drag under way no longer reports a move
    public void resetState() {
        dragStart = RecyclerView.NO_POSITION;
    }

    public boolean startDrag(SwipeViewHolder holder) {
        return dragListView != null && dragListView.startDrag(holder);
    }

    public void moveEntry(int from, int to) {
        entries.add(to, entries.remove(from));
        notifyItemMoved(from, to);
    }
}
