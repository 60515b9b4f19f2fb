/*
 * Attaches click and long-click listeners to each row of a RecyclerView as the row is attached,
 * and forwards each tap to the callbacks the caller set, along with the row's adapter position.
 * addTo keeps one instance per RecyclerView in a static weak map, so repeated calls share the same
 * listeners. The setters replace the callbacks and return this so calls can be chained. Both
 * shared listeners find the RecyclerView through the tapped view's parent and drop taps whose
 * position is NO_POSITION.
 */
package com.lorledor.bizpopcorn.notice;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Row click and long-click callbacks for a RecyclerView; each row gets the listeners as it is attached.
 */
public class ItemClickSupport {
    /**
     * Receives the RecyclerView, the row's adapter position at tap time and the tapped row view.
     */
    public interface ItemClickCallback {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    /**
     * The return value is passed back as the long-click result, so true marks the long press as
     * consumed.
     */
    public interface ItemLongClickCallback {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    // RecyclerView 마다 하나. 뷰의 tag 는 프래그먼트가 position 보관에 쓰므로 따로 보관하고,
    // 키가 약한 참조라 RecyclerView 가 사라지면 함께 사라진다 (값은 RecyclerView 를 잡지 않는다)
    private static final Map<RecyclerView, ItemClickSupport> supports = new WeakHashMap<>();

    /**
     * Null until a setter runs. While null, taps are ignored because the shared listeners check it
     * on every event.
     */
    private ItemClickCallback onItemClickListener;
    private ItemLongClickCallback onItemLongClickListener;

    /**
     * One listener instance is shared by every row, so it works out which row was tapped from the
     * view it receives.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because this listener is only set in onChildViewAttachedToWindow, on
            // direct children of the RecyclerView.
            RecyclerView recyclerView = (RecyclerView) v.getParent();
            int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
            // getAdapterPosition gives NO_POSITION for a row whose item was removed or whose
            // adapter changed before the next layout. Such taps are dropped rather than reported
            // with a stale index.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            RecyclerView recyclerView = (RecyclerView) v.getParent();
            int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
            if (onItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                return onItemLongClickListener.onItemLongClicked(recyclerView, position, v);
            }
            // Without a callback or a valid position, the long press is reported as not consumed,
            // so the view's normal handling still runs.
            return false;
        }
    };

    /**
     * Private, so instances come only from addTo, which keeps this attach listener from being
     * registered twice on one RecyclerView. Rows already attached when it runs get the listeners
     * only on their next attach.
     */
    private ItemClickSupport(RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Rows are recycled and attached again, so the listeners are set on every attach.
                // Setting the same instances again changes nothing.
                view.setOnClickListener(onClickListener);
                view.setOnLongClickListener(onLongClickListener);
            }

            // Nothing is removed on detach. The listeners stay on the view and are set again on
            // its next attach.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    // 처음 부를 때 만들고, 이후에는 같은 RecyclerView 의 것을 돌려준다
    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        // Looked up by the RecyclerView itself, so a second call for the same view returns the
        // first instance and its callbacks.
        ItemClickSupport support = supports.get(recyclerView);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
            supports.put(recyclerView, support);
        }
        return support;
    }

    /**
     * Passing null turns clicks off, because the shared listener checks for null.
     */
    public ItemClickSupport setOnItemClickListener(ItemClickCallback listener) {
        onItemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(ItemLongClickCallback listener) {
        onItemLongClickListener = listener;
        return this;
    }
}
