package app.pridevex.vpncore.orange5gv2ray.view.swipe;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// A row of a DragListView: a touch (or a long press) on its grab handle starts dragging the row.
public class SwipeViewHolder extends RecyclerView.ViewHolder {
    public SwipeAdapter adapter;

    public SwipeViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
        super(itemView);
        View handle = itemView.findViewById(handleResId);
        if (dragOnLongPress) {
            handle.setOnLongClickListener(v -> startDrag());
        } else {
            handle.setOnTouchListener((v, event) -> event.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag());
        }
        itemView.setOnClickListener(this::onItemClick);
        itemView.setOnLongClickListener(this::onItemLongClick);
    }

    private boolean startDrag() {
        return adapter != null && adapter.startDrag(this);
    }

    // Row tapped; subclasses act on it
    public void onItemClick(View view) {
    }

    // Row long-pressed; subclasses return true when they consume it
    public boolean onItemLongClick(View view) {
        return false;
    }
}
