/*
 * Shows each KeyValuePair of the fragment's details list as a row reading "key: value", with edit,
 * scan-edit and quick-edit buttons and a collapsible section. The adapter reads the list straight
 * from the fragment for its count and for each bind, so a changed list shows only once the adapter
 * is notified. Each row's holder stores its bound position and the adapter's listener, and it
 * reports clicks on the row or its buttons by that position. Buttons are hidden by setting their
 * width to zero rather than only by visibility.
 */
package de.obledor.embedded.i11ventur.mainActivity.detailsScreen;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.types.KeyValuePair;

public class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.DetailViewHolder> {
    DetailsFragment fragment;
    /**
     * Handed to each holder when it is bound, so a listener set later reaches only rows bound
     * after that.
     */
    Listener listener;

    public DetailsAdapter(DetailsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View thisItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.deatail, parent, false);
        return new DetailViewHolder(thisItemView);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        // The id is the row's position at bind time, which the listener receives as an index into
        // fragment.details.
        holder.setIdAndListener(position, listener);
        KeyValuePair p=fragment.details.get(position);
        // For key "Room" and value "12" the row reads "Room: 12".
        holder.head.setText(p.key + ": " + p.value);
        // Passing null hides the quick-edit button on every bind, so a recycled row never keeps an
        // earlier one.
        holder.setQuickEdit(null);
        holder.setScannable(p.scannable);
        holder.setEditable(p.editable);
    }

    @Override
    public int getItemCount() {
        return fragment.details.size();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    interface Listener {
        void onElementClicked(int id);
        void onQuickEditButtonPressed(int id);
        void onScanEditButtonPressed(int id);
        void onEditButtonPressed(int id);
    }



    static class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView head;
        Button quickEdit;
        ImageButton edit, scanEdit;
        View view;
        int id;
        Listener listener;
        private ConstraintLayout expand;
        /**
         * Starts false to match the collapse() call in the constructor; toggleExpand flips it and
         * the section together.
         */
        private boolean expanded;

        public DetailViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            head = itemView.findViewById(R.id.head);
            expand = itemView.findViewById(R.id.expand);
            expanded = false;
            quickEdit = itemView.findViewById(R.id.quickEdit);
            edit = itemView.findViewById(R.id.edit);
            scanEdit = itemView.findViewById(R.id.scanEdit);
            collapse();
            view.setOnClickListener(this);
            quickEdit.setOnClickListener(this);
            edit.setOnClickListener(this);
            scanEdit.setOnClickListener(this);
        }

        /**
         * A width of zero hides the button and frees its space in the row; the new LinearLayout
         * parameters replace any that were set earlier.
         */
        public void setEditable(boolean editable){
            if(editable){
                edit.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            }else{
                edit.setLayoutParams(new LinearLayout.LayoutParams(0, WRAP_CONTENT));
            }
        }

        public void setScannable(boolean scannable){
            if(scannable){
                scanEdit.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            }else{
                scanEdit.setLayoutParams(new LinearLayout.LayoutParams(0, WRAP_CONTENT));
            }
        }

        /**
         * Null makes the button invisible and zero wide; any text shows it at its natural width
         * with that label.
         */
        public void setQuickEdit(String quickEditText){
            if(quickEditText!=null){
                quickEdit.setVisibility(View.VISIBLE);
                quickEdit.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                quickEdit.setText(quickEditText);
            }else{
                quickEdit.setVisibility(View.INVISIBLE);
                quickEdit.setLayoutParams(new LinearLayout.LayoutParams(0, WRAP_CONTENT));
            }
        }


        public void setIdAndListener(int id, Listener listener) {
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Without a listener the click is logged and dropped.
            if (listener == null) {
                Log.w("LISTADAPTER", "Clickevent, but no listener set.");
                return;
            }
            // The clicked view is matched by identity against the four views that the holder
            // registered itself on.
            if (v == quickEdit) {
                listener.onQuickEditButtonPressed(id);
            }
            if(v==edit){
                listener.onEditButtonPressed(id);
            }
            if (v == scanEdit) {
                listener.onScanEditButtonPressed(id);
            }
            if (v == view) {
                listener.onElementClicked(id);
            }
        }


        void toggleExpand() {
            if (expanded) {
                expanded = false;
                collapse();
            } else {
                expanded = true;
                expand();
            }
        }

        void expand() {
            expand.setVisibility(View.VISIBLE);
            expand.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        }

        /**
         * Invisible plus zero height makes the collapsed section take no space; the constructor
         * calls this so every new row starts collapsed.
         */
        void collapse() {
            expand.setVisibility(View.INVISIBLE);
            expand.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, 0));
        }
    }


}
