/*
 * Displays the room names held in RoomsActivity.rooms as cards and reports taps by position. The
 * adapter keeps no list of its own: getItemCount and onBindViewHolder read the activity's rooms on
 * every call. setActivity must therefore come before the first layout, and the activity calls
 * notifyDataSetChanged after replacing the list. Each ListItemViewHolder remembers its bound
 * position and listener, and its click handler forwards that position to
 * Listener.onElementClicked.
 */
package de.obledor.embedded.i11ventur.roomsActivity;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.R;

public class RoomsAdapter extends RecyclerView.Adapter<RoomsAdapter.ListItemViewHolder> {


    interface Listener
    {
        /**
         * Receives the adapter position of the tapped card, which is also the index into
         * RoomsActivity.rooms.
         */
        void onElementClicked(int id);
    }

    Listener listener;
    RoomsActivity activity;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public RoomsAdapter.ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View thisItemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);

        return new ListItemViewHolder(thisItemView);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        Log.v("ROOMS ADAPTER", "BindViewHolder");
        // Holders are reused for other rows, so position and listener are set again on every bind.
        // Otherwise a recycled card would report the row it showed before.
        holder.setIdAndListener(position, listener);
        holder.mainText.setText(activity.rooms.get(position));


        // Fixed opaque grey (alpha 0xFF) for every room card.
        holder.view.setCardBackgroundColor(0xFFA1A1A1);

        // The second line is always blank for rooms; setting it on each bind keeps a reused card
        // from showing other text.
        holder.secundaryText.setText("");

    }

    public void setActivity(RoomsActivity roomsActivity) {
        activity = roomsActivity;
    }

    @Override
    public int getItemCount() {
        Log.v("ROOMS ADAPTER", "getItemCount");
        // Covers the time before setActivity is called and before the background load has filled
        // rooms.
        if(activity == null || activity.rooms == null)
            return 0;

        return activity.rooms.size();
    }

    static class ListItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        CardView view;
        TextView mainText;
        TextView secundaryText;
        Listener listener;
        /**
         * Position from the last bind; it starts at 0 until setIdAndListener runs.
         */
        int id;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            // the item layout's root is a CardView; its text views are found by tag
            mainText = itemView.findViewWithTag("mainText");
            view = (CardView) itemView;
            secundaryText = itemView.findViewWithTag("secundaryText");

            // The whole card is the click target, not just its text.
            view.setOnClickListener(this);
        }

        public void setIdAndListener(int id, Listener listener)
        {
            this.id=id;
            this.listener=listener;
        }

        @Override
        public void onClick(View v) {
            // A holder bound without a listener only logs the tap instead of failing.
            if (listener!= null)
                listener.onElementClicked(id);
            else
                Log.w(this.toString(), "Clickevent, but no listener set.");
        }
    }

}
