/*
 * Lists attributes from the database and lets the user reorder them and toggle their editable,
 * scannable and always-show flags. Each change is first made on the in-memory list. A
 * SaveAttributesTask then writes the changed entries, reloads all attributes off the UI thread,
 * stores the reloaded list in the activity and passes it to the adapter. UpdateAttributesTask
 * performs only the reload step, and onCreate starts it for the first load. Positions coming from
 * the adapter index the attributes field, which after each reload is the same list object the
 * adapter shows.
 */
package de.obledor.embedded.i11ventur.attributeManagementActivity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.entity.Attribute;

import java.util.List;

public class AttributeManagementActivity extends AppCompatActivity implements AttributeAdapter.Listener {
    List<Attribute> attributes;
    AttributeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attribute_management);
        RecyclerView rv = findViewById(R.id.attributeList);
        adapter = new AttributeAdapter(this);
        // The task runs asynchronously, so attributes is still null when it is handed to the
        // adapter on the next line. The adapter shows zero rows until the task's onPostExecute
        // supplies the loaded list.
        updateAttributes();
        adapter.setAttributeList(attributes);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
    }

    public void updateAttributes() {
        new UpdateAttributesTask(this).execute();
    }

    public void onUpdateAttributes() {
        adapter.setAttributeList(attributes);
    }

    @Override
    public void increaseRank(int position) {
        // Position 0 has no predecessor, and out-of-range positions are ignored. Only the rank
        // values are swapped: for example, rank 3 at position 1 and rank 5 at position 2 become 5
        // and 3. Both entries are saved, and the order the rows appear in comes from the reloaded
        // list.
        if (position > 0 && position < attributes.size()) {
            int h = attributes.get(position).rank;
            attributes.get(position).rank = attributes.get(position - 1).rank;
            attributes.get(position - 1).rank = h;
            SaveAttributesTask task = new SaveAttributesTask(this);
            task.execute(attributes.get(position - 1), attributes.get(position));
        }
    }

    @Override
    public void decreaseRank(int position) {
        // Moving an entry down is the same as moving the next entry up, so position 2 swaps ranks
        // with position 3. For the last row, position+1 equals the size, so nothing happens.
        increaseRank(position+1);
    }

    @Override
    public void toggleEditable(int position) {
        // The flag is flipped in memory first; the save task then persists this one entry and
        // reloads the whole list.
        attributes.get(position).editable = !attributes.get(position).editable;
        SaveAttributesTask task = new SaveAttributesTask(this);
        task.execute(attributes.get(position));
    }

    @Override
    public void toggleAlwaysShow(int position) {
        attributes.get(position).alwaysShow = !attributes.get(position).alwaysShow;
        SaveAttributesTask task = new SaveAttributesTask(this);
        task.execute(attributes.get(position));
    }

    @Override
    public void toggleScannable(int position) {
        attributes.get(position).scannable = !attributes.get(position).scannable;
        SaveAttributesTask task = new SaveAttributesTask(this);
        task.execute(attributes.get(position));
    }

    @Override
    public void delete(int position) {

    }

    /**
     * Writes the given attributes and reloads all of them on a background thread. onPostExecute
     * then sets the new list and hands it to the adapter on the UI thread.
     */
    static class SaveAttributesTask extends AsyncTask<Attribute, Void, Void> {
        /**
         * Receives the database list in the background and replaces the activity's list in
         * onPostExecute.
         */
        Attribute attribute;
        AttributeManagementActivity activity;
        List<Attribute> attributes;

        public SaveAttributesTask(AttributeManagementActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Attribute... attribs) {
            InventurDatabase.getInstance(activity.getApplicationContext()).getInventurDao().updateAttributes(attribs);
            // Replaces activity.attributes in onPostExecute, so later positions index the reloaded
            // list.
            attributes = InventurDatabase.getInstance(activity.getApplicationContext()).getInventurDao().getAttributes();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            activity.attributes = attributes;
            activity.onUpdateAttributes();
        }
    }

    /**
     * Loads all attributes in the background, then on the UI thread stores them in the activity
     * and refreshes the adapter.
     */
    static class UpdateAttributesTask extends AsyncTask<Void, Void, Void> {
        AttributeManagementActivity activity;
        List<Attribute> attributes;

        public UpdateAttributesTask(AttributeManagementActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            attributes = InventurDatabase.getInstance(activity.getApplicationContext()).getInventurDao().getAttributes();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            activity.attributes = attributes;
            activity.onUpdateAttributes();
        }
    }
}
