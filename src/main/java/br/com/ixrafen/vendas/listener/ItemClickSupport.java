/*
 * Turns RecyclerView item taps into position callbacks. addTo builds a helper that registers a
 * child-attach listener on the list, and that listener gives each attached item view one shared
 * click listener. On a click, the shared listener looks up the view's adapter position through its
 * ViewHolder. It then passes the list, the position and the view to the OnItemClickListener stored
 * at that moment.
 */
package br.com.ixrafen.vendas.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item click handling for a RecyclerView: every item view attached to it gets a click listener
 * that reports the adapter position.
 */
public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    /**
     * One instance serves every item view and reads onItemClickListener at click time, so a
     * listener set or replaced later also applies to views already attached.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v is a direct child of the list, which getChildViewHolder requires; the position
            // reflects the adapter at click time, not at bind time.
            int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
            // NO_POSITION while an adapter update is pending.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set on every attach rather than once, so views that are recycled and attached
                // again still carry the listener.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Each call builds and registers a new helper on the list.
     */
    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    /**
     * Returns this so the call can be chained after addTo; with a null listener, clicks are
     * ignored.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
