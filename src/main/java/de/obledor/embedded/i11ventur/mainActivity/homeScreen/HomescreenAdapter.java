/*
 * Shows the home screen's features as grid cells and runs a feature when its cell is tapped. It
 * reads Homescreen.features on every call instead of keeping a copy, so changes to that list
 * appear once the grid redraws. A position is both the index into that list and the item id.
 */
package de.obledor.embedded.i11ventur.mainActivity.homeScreen;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.features.Feature;

/**
 * Holds no list of its own and always reads the homescreen's current features list, which
 * MainActivity refills in place. One cell per feature; a tap calls the feature.
 */
public class HomescreenAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    Homescreen homescreen;

    public HomescreenAdapter(Homescreen homescreen) {
        this.homescreen = homescreen;
    }

    @Override
    public int getCount() {
        // Zero until setFeatures has been called.
        if(homescreen.features == null)
            return 0;
        return homescreen.features.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check here; while features is null, getCount reports zero, so no position is
        // asked for.
        return homescreen.features.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell;
        // A recycled TextView keeps its gravity and padding, and only its image and text are reset
        // below; any other view leads to a new TextView.
        if(convertView instanceof TextView) {
            cell = (TextView) convertView;
        } else {
            cell = new TextView(parent.getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(16, 16, 16, 16);
        }
        Feature feature = homescreen.features.get(position);
        // image above the title
        cell.setCompoundDrawablesWithIntrinsicBounds(0, feature.getImageId(), 0, 0);
        cell.setText(feature.getTitleId());
        return cell;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same list and index as getView, so the tapped cell and the feature that runs
        // always match.
        homescreen.features.get(position).call();
    }
}
