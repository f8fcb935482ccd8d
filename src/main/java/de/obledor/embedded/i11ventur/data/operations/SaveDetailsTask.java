/*
 * Saves a user's edit of one item as an ItemUpdate plus any queued AttributeUpdates, then notifies
 * a DetailsSavedListener and starts a sync. Input comes either from the five-argument constructor
 * or from the two-argument one followed by the setters and addAttributeUpdate. All of this must
 * happen before execute, because doInBackground reads the fields on a worker thread. The item
 * update is inserted first so its generated id can be stamped on each attribute update before that
 * update is inserted.
 */
package de.obledor.embedded.i11ventur.data.operations;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.synchronisation.SynchronizeDataTask;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaveDetailsTask extends AsyncTask<Void, Void, Void> {

    public interface DetailsSavedListener{
        void onDetailsSaved();
    }

    ItemId itemID;
    int newState;
    String comment;
    /**
     * Created lazily by addAttributeUpdate; it stays null when nothing was queued, which
     * doInBackground treats as no attribute updates.
     */
    List<AttributeUpdate> attributeUpdates;
    DetailsSavedListener callback;
    Context context;

    public SaveDetailsTask(Context context, DetailsSavedListener callback, ItemId id, int newState, String comment){
        this.callback=callback;
        this.itemID=id;
        this.newState=newState;
        this.comment=comment;
        this.context=context;
    }

    /**
     * Leaves itemID null, newState 0 and comment null until the setters are called, which must
     * happen before execute.
     */
    public SaveDetailsTask(Context context, DetailsSavedListener callback){
        this.callback=callback;
        this.context=context;
    }

    public void setItemID(ItemId id){
        itemID=id;
    }
    public void setNewState(int newState){
        this.newState=newState;
    }
    public void setComment(String comment){
        this.comment=comment;
    }
    public void addAttributeUpdate(AttributeUpdate update){
        if(attributeUpdates==null) attributeUpdates=new ArrayList<AttributeUpdate>(3);
        attributeUpdates.add(update);
    }

    @Override
    protected Void doInBackground(Void... ignore) {
        InventurDao dao = InventurDatabase.getInstance(context.getApplicationContext()).getInventurDao();
        UnorderedFields uf = UnorderedFields.getInstance(InventurDatabase.getInventurDaoW(context.getApplicationContext()));
        InventurDaoWrapper daow = InventurDatabase.getInventurDaoW(context.getApplicationContext());
        dao.getAttributesOf(itemID);
        String username;
        try{
            username = uf.getUserName();
        }catch (UnorderedFields.NullValueException e){
            e.printStackTrace();
            // A missing user name does not stop the save; the update is stored under the literal
            // name ERROR.
            username="ERROR";
        }
        ItemUpdate itemupdate=new ItemUpdate(username, Calendar.getInstance().getTime(), Calendar.getInstance().getTime(), itemID, newState, comment);
        // The generated id is kept on the object so the attribute updates and updateRecentData see
        // it.
        itemupdate.localItemUpdateId = dao.insertItemUpdate(itemupdate);
        if(attributeUpdates!=null) {
            for (int i = 0; i < attributeUpdates.size(); i++) {
                // Overwrites whatever item update id the caller set, tying every queued update to
                // this one.
                attributeUpdates.get(i).setItemUpdateId(itemupdate.localItemUpdateId);
                dao.insertUpdate(attributeUpdates.get(i));
            }
        }
        daow.updateRecentData(itemupdate);
        dao.getAttributesOf(itemID);
        Log.v("SaveDetailsTask", "beendet");
        return null;
    }

    protected void onPostExecute(Void v){
        super.onPostExecute(v);
        // Runs on the UI thread, after all inserts and the recent-data update have finished.
        callback.onDetailsSaved();
        new SynchronizeDataTask(context, null).execute();
    }

}
