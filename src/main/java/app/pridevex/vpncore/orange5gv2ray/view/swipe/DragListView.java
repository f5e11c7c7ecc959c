/*
 * Wraps a RecyclerView whose rows can be reordered by dragging. An ItemTouchHelper with a
 * drag-only callback is attached at construction. setAdapter links the SwipeAdapter back to this
 * view, so a row's handle can call startDrag. While the drag lasts, each step moves the adapter's
 * entry at once. The callback records the start position when the drag begins and, on drop,
 * reports a single move from there to the final position to the listener.
 */
package app.pridevex.vpncore.orange5gv2ray.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

// A list whose rows can be dragged to a new place by their grab handle; the listener hears of each move.
public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemMoved(int fromPosition, int toPosition);
    }

    /**
     * Created in the constructor to fill the whole frame.
     */
    public final RecyclerView recyclerView;
    public final ItemTouchHelper touchHelper;
    public DragListListener dragListListener;
    /**
     * Both directions start enabled. getMovementFlags reads them on each drag, so changes apply to
     * the next drag.
     */
    public boolean canDragHorizontally = true;
    public boolean canDragVertically = true;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchHelper = new ItemTouchHelper(new DragCallback());
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The back link from the adapter lets rows start drags through this view.
     */
    public void setAdapter(SwipeAdapter adapter, boolean hasFixedItemSize) {
        adapter.dragListView = this;
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public void setCanDragHorizontally(boolean canDrag) {
        canDragHorizontally = canDrag;
    }

    public void setCanDragVertically(boolean canDrag) {
        canDragVertically = canDrag;
    }

    public void setDragListListener(DragListListener listener) {
        dragListListener = listener;
    }

    /**
     * Returns false, and starts nothing, when both directions are disabled.
     */
    public boolean startDrag(RecyclerView.ViewHolder holder) {
        if (!canDragHorizontally && !canDragVertically) {
            return false;
        }
        touchHelper.startDrag(holder);
        return true;
    }

    private final class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
            // The allowed directions become the drag flags. Swipe flags stay 0.
            int flags = 0;
            if (canDragVertically) {
                flags |= ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            if (canDragHorizontally) {
                flags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(flags, 0);
        }

        // Drags start from the rows' grab handles only
        @Override
        public boolean isLongPressDragEnabled() {
            // Off, so a drag starts only through startDrag.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // Off, so a row can't be swiped away.
            return false;
        }

        /**
         * Called for each row the dragged row passes. The adapter moves the entry and the row at
         * once, and returning true accepts the step.
         */
        @Override
        public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            ((SwipeAdapter) rv.getAdapter()).moveEntry(holder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        // Swiping is off (no swipe flags), so this is never called
        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            // Records the position where the drag began. clearView compares it against the drop
            // position.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
                ((SwipeAdapter) recyclerView.getAdapter()).dragStart = holder.getAdapterPosition();
            }
        }

        @Override
        public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
            // Called when the drag ends. It reads the start position and clears it, then reports a
            // move only when both positions are valid and differ. For example, dragging row 2 down
            // past rows 3 and 4 calls onMove three times but onItemMoved once, with (2, 5).
            super.clearView(rv, holder);
            SwipeAdapter adapter = (SwipeAdapter) rv.getAdapter();
            int from = adapter.dragStart;
            int to = holder.getAdapterPosition();
            adapter.dragStart = RecyclerView.NO_POSITION;
            if (from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION && from != to && dragListListener != null) {
                dragListListener.onItemMoved(from, to);
            }
        }
    }
}
