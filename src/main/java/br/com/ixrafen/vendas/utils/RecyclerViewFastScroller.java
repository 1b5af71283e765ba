/*
 * A vertical fast-scroll bar placed beside a RecyclerView that keeps its handle and the list in
 * step in both directions. The scroll listener turns the list's scroll offset into a handle
 * position. Touches on the handle's column do the reverse: they put the handle under the finger,
 * jump the list to the matching adapter position and show that position's bubble text. Both
 * directions scale by altura, the bar's own height taken from onSizeChanged. The handle's selected
 * state marks a drag in progress, and while it is set the scroll listener leaves the handle where
 * the finger put it.
 */
package br.com.ixrafen.vendas.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Side bar beside a RecyclerView: the handle follows the list as it scrolls, and dragging the
 * handle scrolls the list proportionally while the bubble shows the adapter's text
 * (BubbleTextGetter) for the position reached.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    /**
     * Implemented by the adapter, not by this bar. rolarLista only checks for it with instanceof,
     * so an adapter without it leaves the bubble text unchanged.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }

    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;
    /**
     * Height of the bar in pixels, last set by onSizeChanged. It is 0 before the first layout,
     * which makes rolarLista return early and clamps every position to 0.
     */
    private int altura;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // While a drag is in progress the finger owns the handle, so list scroll callbacks
            // caused by rolarLista do not move it back.
            if (handle == null || handle.isSelected()) {
                return;
            }
            int extent = rv.computeVerticalScrollExtent();
            // range is the scrollable distance. Example: scroll range 3000, extent 1000 and offset
            // 500 give range 2000 and proportion 0.25, so with altura 800 the handle is centred at
            // y 200. A list that fits on screen (range 0) keeps the handle at the top instead of
            // dividing by zero.
            int range = rv.computeVerticalScrollRange() - extent;
            float proporcao = range > 0 ? (float) rv.computeVerticalScrollOffset() / range : 0f;
            posicionar(proporcao * altura);
        }
    };

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Bubble on the left, handle on the right; both move vertically.
        setOrientation(HORIZONTAL);
        // Lets the children draw outside their own bounds instead of being clipped to them.
        setClipChildren(false);
    }

    /**
     * Inflates the layout into this view and finds the bubble TextView and the handle in it.
     */
    public void setViewsToUse(int layout, int bubbleId, int handleId) {
        // Inflated with attachToRoot true, so the layout's views become children of this bar and
        // the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        bubble = (TextView) findViewById(bubbleId);
        // The bubble stays hidden until a drag begins in onTouchEvent.
        bubble.setVisibility(INVISIBLE);
        handle = findViewById(handleId);
    }

    /**
     * May be called again for each new adapter; the scroll listener is added only once.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        // Unregisters from the previous list before switching, so no list keeps calling back into
        // this bar. Passing the same list again removes the listener and then adds it back,
        // leaving one registration. A null argument releases the old list and then throws
        // NullPointerException at addOnScrollListener.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(onScrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for both directions of the mapping between list and bar.
        altura = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before setViewsToUse and setRecyclerView have both run, touches get the default
        // LinearLayout handling.
        if (handle == null || recyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches on the handle's column start a drag.
                if (event.getX() < handle.getX()) {
                    // Returning false on ACTION_DOWN means Android sends this view no further
                    // events from that gesture, so a drag that starts left of the handle never
                    // scrolls the list.
                    return false;
                }
                // Marks the drag as started; the scroll listener checks this state and stops
                // moving the handle.
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // DOWN falls through to here, so the first touch already positions the handle and
                // scrolls the list. y is relative to this bar.
                posicionar(event.getY());
                rolarLista(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending or cancelling the drag hands the handle back to the scroll listener.
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        // Any other action, such as a second pointer, goes to the default handling.
        return super.onTouchEvent(event);
    }

    private void rolarLista(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int total = adapter == null ? 0 : adapter.getItemCount();
        if (total == 0 || altura == 0) {
            return;
        }
        // Maps the finger's share of the bar's height to an item index. Example: altura 800, 50
        // items and y 400 give index 25. y 800 gives 50, which is clamped to 49, and a negative y
        // gives 0.
        int pos = Math.max(0, Math.min(total - 1, (int) (y / altura * total)));
        // A LinearLayoutManager puts the item at the very top of the list (offset 0); other layout
        // managers only scroll until the item is in view.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        } else {
            recyclerView.scrollToPosition(pos);
        }
        // The bubble shows the label for the index that was just scrolled to.
        if (adapter instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(pos));
        }
    }

    private void posicionar(float y) {
        // The handle is centred on y and the bubble's bottom edge sits at y. Each is clamped so
        // that it stays inside the bar.
        handle.setY(limitar(y - handle.getHeight() / 2, handle.getHeight()));
        bubble.setY(limitar(y - bubble.getHeight(), bubble.getHeight()));
    }

    private float limitar(float y, int alturaView) {
        // Clamps a view's top to the range 0 to altura minus its height. If the view is taller
        // than the bar, the upper bound is negative and the result is 0.
        return Math.max(0, Math.min(altura - alturaView, y));
    }
}
