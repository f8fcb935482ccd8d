/*
 * Shows a list of Attribute entries as RecyclerView rows, each with six image buttons and a name
 * label. The adapter inflates the rows and tints the editable, scannable and always-show buttons
 * according to each entry's flags. It also writes the row's position into its view holder at bind
 * time. A click on any of the six buttons is routed by the holder to the Listener together with
 * that stored position. The listener changes the data and later hands a new list back through
 * setAttributeList, which redraws every row.
 */
package de.obledor.embedded.i11ventur.attributeManagementActivity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.entity.Attribute;

import java.util.List;

public class AttributeAdapter extends RecyclerView.Adapter<AttributeAdapter.AttributeViewHolder> {
    private List<Attribute> attributeList;
    Listener listener;
    /**
     * Opaque ARGB tint colours (alpha 0xFF): ENABLED is applied when a flag is true and DISABLED
     * when it is false.
     */
    public final static int ENABLED = 0xFFBBCCBB;
    public final static int DISABLED = 0xFFCCBBBB;

    AttributeAdapter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public AttributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View thisItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attribute, parent, false);
        AttributeViewHolder avh = new AttributeViewHolder(thisItemView);
        // The holder is a static nested class with no reference to the adapter, so each new holder
        // is given the adapter's listener here; without it, onClick would have no listener to
        // call.
        avh.listener = listener;
        return avh;
    }

    @Override
    public void onBindViewHolder(AttributeViewHolder holder, int position) {
        // Set again on every bind because holders are reused for other rows, so a click always
        // reports the position this holder was last bound to.
        holder.position = position;

        tintButton(holder.editable, attributeList.get(position).editable ? ENABLED : DISABLED);
        tintButton(holder.scannable, attributeList.get(position).scannable ? ENABLED : DISABLED);
        tintButton(holder.alwaysShow, attributeList.get(position).alwaysShow ? ENABLED : DISABLED);

        // The label is the name followed by the ID; for example, name "Shelf" with ID 7 becomes
        // "Shelf (ID:7)".
        holder.attributeName.setText(attributeList.get(position).attributeName + " (ID:"+attributeList.get(position).attributeId+")");
    }


    private static void tintButton(ImageButton imageButton, int color) {
        // From Lollipop on, a color filter recolors the background. SRC_IN keeps the drawable's
        // shape and replaces its colour. Before that, the background is wrapped for DrawableCompat
        // tinting and the tinted wrapper is set as the background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            imageButton.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            Drawable icon = DrawableCompat.wrap(imageButton.getBackground());
            DrawableCompat.setTint(icon, color);
            imageButton.setBackgroundDrawable(icon);
        }
    }

    @Override
    public int getItemCount() {
        // The list stays null until setAttributeList receives a list, and until then the
        // RecyclerView shows no rows.
        return attributeList == null ? 0 : attributeList.size();
    }

    public void setAttributeList(List<Attribute> attributeList) {
        this.attributeList = attributeList;
        // Rebinds every row, since a reloaded list may differ from the old one in any entry or
        // order.
        this.notifyDataSetChanged();
    }

    /**
     * Each callback receives the adapter position of the row whose button was clicked.
     */
    interface Listener {
        void increaseRank(int position);
        void decreaseRank(int position);
        void toggleEditable(int position);
        void toggleScannable(int position);
        void toggleAlwaysShow(int position);
        void delete(int position);
    }

    /**
     * Holds the row's views, the listener and the bound position, and acts as the single click
     * handler for all six buttons.
     */
    static class AttributeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageButton up;
        ImageButton down;
        ImageButton editable;
        ImageButton scannable;
        ImageButton alwaysShow;
        ImageButton delete;
        TextView attributeName;
        Listener listener;
        int position;

        public AttributeViewHolder(View itemView) {
            super(itemView);

            up = itemView.findViewById(R.id.up);
            down = itemView.findViewById(R.id.down);
            editable = itemView.findViewById(R.id.editable);
            scannable = itemView.findViewById(R.id.scannable);
            alwaysShow = itemView.findViewById(R.id.alwaysShown);
            delete = itemView.findViewById(R.id.delete);

            up.setOnClickListener(this);
            down.setOnClickListener(this);
            editable.setOnClickListener(this);
            scannable.setOnClickListener(this);
            alwaysShow.setOnClickListener(this);
            delete.setOnClickListener(this);

            attributeName = itemView.findViewById(R.id.attributeName);
        }

        @Override
        public void onClick(View v) {
            // Matches the clicked view against each button in turn; a view that matches none of
            // them triggers no callback.
            if(up.equals(v)) {
                listener.increaseRank(position);
            } else if (down.equals(v)) {
                listener.decreaseRank(position);
            } else if (editable.equals(v)) {
                listener.toggleEditable(position);
            } else if (scannable.equals(v)) {
                listener.toggleScannable(position);
            } else if (alwaysShow.equals(v)) {
                listener.toggleAlwaysShow(position);
            } else if (delete.equals(v)) {
                listener.delete(position);
            }
        }
    }
}
