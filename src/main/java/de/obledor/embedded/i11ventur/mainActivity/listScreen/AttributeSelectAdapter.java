/*
 * Lists the attributes a filter can target as tappable cards, led by fixed pseudo-entries, and
 * highlights the one picked. Rows use a shifted numbering: adapter position minus
 * NewFilterDialog.IRREGULAR_COUNT. Real attributes therefore start at 0, and the pseudo-entries
 * get the negative ANY and STATUS numbers. A card tap goes from the view holder to this adapter,
 * which stores the number in selected, rebinds every row to move the highlight, then tells the
 * outer Listener. getSelectedAttribute turns that number back into an Attribute.
 */
package de.obledor.embedded.i11ventur.mainActivity.listScreen;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.entity.Attribute;

import java.util.List;

public class AttributeSelectAdapter extends RecyclerView.Adapter<AttributeSelectAdapter.AttributeViewHolder> {
    /**
     * Uses the shifted numbering, so it compares directly with a holder's position and, when
     * non-negative, indexes attributeList; it starts on the any-attribute entry.
     */
    public int selected;
    private List<Attribute> attributeList;
    Listener listener;
    Context context;

    AttributeSelectAdapter(Listener listener, Context c){
        this.listener=listener;
        context=c;
        selected=NewFilterDialog.ANY_ATTRIBUTE_NR;
    }

    @Override
    public AttributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View thisItemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.text_card,parent,false);
        AttributeViewHolder avh=new AttributeViewHolder(thisItemView);
        // The holder constructor looks up R.id.mainText; this reassignment points mainText at the
        // text view of the text_card layout, which is what onBindViewHolder writes to.
        avh.mainText=thisItemView.findViewById(R.id.textCardMainText);
        return avh;
    }

    @Override
    public void onBindViewHolder(AttributeViewHolder holder, int position) {
        // the first two entries are "any attribute" (-2) and "status" (-1)
        holder.position=position-NewFilterDialog.IRREGULAR_COUNT;
        Log.v("ONBINDVIEWHOLDER", "holder=" + holder.mainText);
        // Holders report to the adapter rather than to the outer Listener, so a tap updates
        // selected and the highlight before the outer Listener hears of it.
        holder.listener=this;
        if (holder.position>=0) {
            holder.mainText.setText(attributeList.get(holder.position).attributeName);
        }else if(holder.position==NewFilterDialog.ANY_ATTRIBUTE_NR){
            holder.mainText.setText("<" + context.getString(R.string.anyAttribue) + ">");
        }else if(holder.position==NewFilterDialog.STATUS_ATTRIBUTE_NR){
            holder.mainText.setText("<" + context.getString(R.string.status) + ">");
        }

        // Every row is recoloured on each bind, since a recycled card would otherwise keep the
        // highlight of the row it showed before.
        if (holder.position==selected){
            holder.root.setCardBackgroundColor(holder.root.getContext().getResources().getColor(R.color.found));
        }else {
            holder.root.setCardBackgroundColor(holder.root.getContext().getResources().getColor(R.color.void_item));
        }
    }

    @Override
    public int getItemCount() {
        // With no list set yet, the pseudo-entries are still shown.
        return (attributeList==null?NewFilterDialog.IRREGULAR_COUNT:attributeList.size()+NewFilterDialog.IRREGULAR_COUNT);
    }

    public void setAttributeList(List<Attribute> attributeList) {
        this.attributeList = attributeList;
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public void attributeSelected(int nr){
        setSelected(nr);
        listener.attributeSelected(nr);
    }

    /**
     * Status has no Attribute object, so it is signalled by the checked exception; any-attribute
     * gives null; any other value indexes attributeList directly.
     */
    public Attribute getSelectedAttribute() throws StatusSelectedException {
        if (selected==NewFilterDialog.STATUS_ATTRIBUTE_NR){
            throw new StatusSelectedException();
        }

        return (selected==NewFilterDialog.ANY_ATTRIBUTE_NR?null:attributeList.get(selected));
    }


    public interface Listener{
        void attributeSelected(int nr);
    }
    public class StatusSelectedException extends Exception{}

    static class AttributeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        CardView root;
        AttributeSelectAdapter listener;
        TextView mainText;
        int position;
        public AttributeViewHolder(View itemView) {
            super(itemView);
            root=(CardView) itemView;
            mainText=itemView.findViewById(R.id.mainText);
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.attributeSelected(position);
        }
    }
}
