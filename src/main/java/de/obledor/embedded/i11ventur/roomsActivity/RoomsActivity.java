/*
 * Shows the room names stored in the database as a list and returns the one the user taps to the
 * calling activity. onCreate wires a RoomsAdapter that reads this activity's rooms field directly,
 * then starts RefreshItemsTask, which loads the names in the background and tells the adapter to
 * redraw afterwards. Until that load finishes, the adapter reports no items. A tap arrives in
 * onElementClicked as a list position. That method saves the room through SetSelectedRoomTask and
 * returns the name in the "ROOM_SELECTED" extra with RESULT_OK.
 */
package de.obledor.embedded.i11ventur.roomsActivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.globalListener.GlobalListenerHolder;

import java.util.List;

public class RoomsActivity extends AppCompatActivity implements RoomsAdapter.Listener {

    RecyclerView rview;
    RoomsAdapter eAdapter;
    /**
     * Stays null until RefreshItemsTask assigns it; RoomsAdapter.getItemCount treats null as an
     * empty list.
     */
    List<String> rooms;

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity comes to the foreground it hands itself to GlobalListenerHolder
        // as the current activity.
        GlobalListenerHolder.setCurrentActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooms);
        rview = findViewById(R.id.list_rooms);
        eAdapter = new RoomsAdapter();
        // The adapter needs both links: the listener for taps, and the activity to read rooms
        // from; without setActivity it reports zero rows.
        eAdapter.setListener(this);
        eAdapter.setActivity(this);

        rview.setAdapter(eAdapter);
        rview.setLayoutManager(new LinearLayoutManager(this));
        //Fill the Rooms with items
        new RefreshItemsTask(this).execute();
    }

    @Override
    public void onElementClicked(int id) {
        // id is the position bound in RoomsAdapter.onBindViewHolder, so it indexes rooms directly:
        // tapping the third row gives id 2 and rooms.get(2). The save runs in the background, and
        // finish() does not wait for it.
        new SetSelectedRoomTask(this, rooms.get(id)).execute();
        Intent i = new Intent();
        i.putExtra("ROOM_SELECTED", rooms.get(id));
        setResult(RESULT_OK, i);
        finish();
    }

    private static class RefreshItemsTask extends AsyncTask<Void, Void, Void>
    {
        RoomsActivity activity;

        RefreshItemsTask(RoomsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads all values stored under the key "Raum" on the worker thread, replacing the
            // whole list.
            activity.rooms = InventurDatabase.getInstance(activity.getApplicationContext()).getInventurDao().getValues("Raum");
            for(int i = 0; i < activity.rooms.size(); i++)
                Log.v("ROOMS", activity.rooms.get(i));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread after the list was replaced, so the adapter
            // re-reads rooms here.
            activity.eAdapter.notifyDataSetChanged();
        }
    }

    class SetSelectedRoomTask extends AsyncTask<Void,Void,Void> {
        Context context;
        String name;

        SetSelectedRoomTask(Context context, String name){
            this.context = context;
            this.name = name;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Records the chosen room name in the UnorderedFields instance for the writable DAO.
            UnorderedFields uf = UnorderedFields.getInstance(InventurDatabase.getInventurDaoW(context));
            uf.setSelectedRoom(name);
            return null;
        }
    }

}
