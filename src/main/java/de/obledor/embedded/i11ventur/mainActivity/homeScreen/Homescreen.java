/*
 * Shows a grid of features and the currently selected room, and notifies the hosting activity each
 * time it resumes.
 */
package de.obledor.embedded.i11ventur.mainActivity.homeScreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.features.Feature;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

import java.util.List;

public class Homescreen extends Fragment {

    HomescreenAdapter adapter;
    List<Feature> features;
    GridView  gridview;
    private TextView currentRoom;

    private HomescreenListener mListener;

    /**
     * The list is only stored here; the grid is built by a HomescreenAdapter that gets this
     * fragment.
     */
    public void setFeatures(List<Feature> l){
        this.features=l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_homescreen, container, false);
        gridview = view.findViewById(R.id.main_menue);
        adapter = new HomescreenAdapter(this);
        gridview.setAdapter(adapter);
        currentRoom = view.findViewById(R.id.currentRoom);

        // The same adapter also handles clicks on grid items.
        gridview.setOnItemClickListener(adapter);

        return view;
    }


    /**
     * Reads selectedRoom from the host MainActivity and shows the none string when it is null. The
     * views are null-checked because this can run before onCreateView.
     */
    public void update(){
        String s =((MainActivity)getActivity()).selectedRoom;
        if(s==null)
            s=getActivity().getString(R.string.none);
        if(gridview!=null)
            gridview.invalidateViews();
        if(currentRoom!=null)
            currentRoom.setText(getText(R.string.currentRoom)+s);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mListener is set in onAttach, so it is present while the fragment is attached.
        mListener.onHomescreenResume();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement HomescreenListener, or attaching fails with a RuntimeException.
        if (context instanceof HomescreenListener) {
            mListener = (HomescreenListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement Homescreenlistener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface HomescreenListener {
        void onHomescreenResume();
    }
}
