/*
 * Adapts ItemTouchHelper's swipe callback to a listener that also receives the row's adapter
 * position, so the screen can remove that row.
 */
package com.my.city.app.utils;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-delete for list rows: tells the listener which row was swiped and in which direction.
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private RecyclerItemTouchHelperListener listener;

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reports any drag as accepted but reorders nothing; with dragDirs of 0 it is not called.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            // The position can be RecyclerView.NO_POSITION (-1) if the row left the adapter before
            // the swipe ended.
            listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
        }
    }
}
