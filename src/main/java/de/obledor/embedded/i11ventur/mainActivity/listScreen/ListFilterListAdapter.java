/*
 * Feeds the filter bar with one card per element of the owning ListFragment's selectionLinear,
 * each with a clear icon, followed by one extra card with an add icon. The adapter reads that list
 * straight from the fragment on every count and bind. So setFragment must come before the
 * RecyclerView first asks for items, and the owner must call notifyDataSetChanged after changing
 * the list. Taps go to the Listener: the add card asks for a new filter, and the others report
 * their index in selectionLinear.
 */
package de.obledor.embedded.i11ventur.mainActivity.listScreen;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.R;

public class ListFilterListAdapter extends RecyclerView.Adapter<ListFilterListAdapter.FilterViewHolder> {

    Listener listener;
    ListFragment listFragment;

    ListFilterListAdapter() {}

    public void setListener(Listener listener) {
        this.listener = listener;

    }

    public void setFragment(ListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View thisItemView;
        FilterViewHolder vh;
        thisItemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_filter_item, parent, false);
        vh = new FilterViewHolder(thisItemView);
        vh.listener = listener;
        return vh;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // Set again on every bind, so holders created before setListener was called still report
        // taps.
        holder.listener = listener;
        // the last entry is the "add" button
        if (position == listFragment.selectionLinear.size())
        {
            holder.symbol.setImageResource(R.drawable.ic_add_white_24dp);
            holder.mainText.setText("add...");
            holder.isAdd = true;
        } else {
            holder.isAdd = false;
            // id is the index into selectionLinear; with two filters, positions 0 and 1 map to
            // them and position 2 is the add card.
            holder.id = position;
            holder.symbol.setImageResource(R.drawable.ic_clear_black_24dp);
            holder.view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 80));
            holder.mainText.setText(listFragment.selectionLinear.get(position).toString());
        }
    }

    @Override
    public int getItemCount() {

        // The extra entry is the add card, so the bar shows it even when there are no filters.
        return listFragment.selectionLinear.size() + 1;
    }

    interface Listener {
        void onFilterElementClicked(View view, int id);
        void onNewFilterClicked();
    }

    static class FilterViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * Reset on every bind, since a recycled holder may have been the add card before.
         */
        boolean isAdd = false;
        int id;
        CardView view;
        TextView mainText;
        Listener listener;
        ImageView symbol;

        public FilterViewHolder(View itemView) {
            super(itemView);
            mainText = itemView.findViewById(R.id.filterText);
            view = (CardView)itemView;
            view.setOnClickListener(this);
            symbol = itemView.findViewById(R.id.symbol);
        }

        @Override
        public void onClick(View v) {
            if (listener!=null) {
                if (isAdd) {
                    listener.onNewFilterClicked();
                } else {
                    listener.onFilterElementClicked(v, id);
                }
            } else {
                Log.w(toString(), "Clickevent, but no listener set.");
            }
        }
    }
}
