/*
 * Shows one card per listed item, with a first text field as the main line and three further
 * fields joined by commas below it, on a per-item background color. setItemFields replaces all row
 * data in one step; itemFields and colors are parallel arrays indexed by adapter position. A card
 * tap reports that position to the Listener, and the owner uses it to index its own item list,
 * which has the same order.
 */
package de.obledor.embedded.i11ventur.mainActivity.listScreen;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.List;

/**
 * Adapter for RecyclerView, which shows all elements
 */
public class ListAdapter
        extends RecyclerView.Adapter<ListAdapter.ListItemViewHolder> {

    private List<ItemId> itemIds;
    /**
     * Each row needs at least four entries: index 0 is the title and 1 to 3 form the secondary
     * line; null entries are shown as ???.
     */
    String[][] itemFields;
    /**
     * Resolved color ints, not resource ids, one per row of itemFields.
     */
    int[] colors;
    Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View thisItemView;
        thisItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new ListItemViewHolder(thisItemView);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        holder.mainText.setText(itemFields[position][0]==null?"???":itemFields[position][0]);
        // The holder is given its current position on every bind, because a recycled holder still
        // carries the id of the row it showed earlier.
        holder.setIdAndListener(position, listener);
        holder.secundaryText.setText((itemFields[position][1]==null?"???":itemFields[position][1]) + ", " +
                                        (itemFields[position][2]==null?"???":itemFields[position][2]) + ", " +
                                        (itemFields[position][3]==null?"???":itemFields[position][3]));
        holder.view.setCardBackgroundColor(colors[position]);
    }

    @Override
    public int getItemCount() {
        // The row count follows itemFields alone, so colors must be at least as long.
        return itemFields==null?0:itemFields.length;
    }

    public void setItemFields(String[][] itemFields, int[] colors, List<ItemId> items){
        this.itemIds = items;
        this.itemFields = itemFields;
        this.colors = colors;
        notifyDataSetChanged();
    }

    interface Listener {
        void onElementClicked(View view, int id);
    }

    static class ListItemViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        int id;
        CardView view;
        TextView mainText;
        TextView secundaryText;
        Listener listener;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            // Text views are found by tag, so the list_item layout must carry the tags mainText
            // and secundaryText.
            mainText = itemView.findViewWithTag("mainText");
            view = (CardView)itemView;
            secundaryText = itemView.findViewWithTag("secundaryText");
            view.setOnClickListener(this);
        }

        public void setIdAndListener(int id, Listener listener) {
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener!=null) {
                listener.onElementClicked(v, id);
            } else {
                Log.w(toString(), "Clickevent, but no listener set.");
            }
        }
    }

}
