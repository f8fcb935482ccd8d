/*
 * Compares every pair of distinct values of the room attribute and asks the user, one dialog at a
 * time, whether two similar values should be merged, then rewrites the stored items to match. The
 * constructor starts a background Task in state RETREVE, which loads the user name, the room
 * attribute id and its values; its onPostExecute starts the pair walk through sequence(). Each
 * dialog answer re-enters roomNormalisationDialogResult, which records a replacement and moves on
 * to the next similar pair. After the last pair the state becomes APPLY, a second Task writes the
 * replacements, and callback.done() runs on the UI thread.
 */
package de.obledor.embedded.i11ventur.importActivity;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.globalListener.GlobalListenerHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RoomNormalisation implements RoomNormalisationDialog.Callback {

    /**
     * Maps a room value to the value that replaces it. It is filled by dialog answers and
     * addReplacement, and read only in the APPLY step.
     */
    HashMap<String, String> replacements;
    String first;
    String second;
    /**
     * The cursor for the pair walk. innerIndex always stays below outerIndex, so each unordered
     * pair is offered once and a value is never paired with itself by position.
     */
    int outerIndex;
    int innerIndex;
    Callback callback;
    State state = State.RETREVE;
    Activity context;
    private InventurDaoWrapper daow;
    String user;
    AttributeId attributeId;
    private UnorderedFields uf;
    List<String> values;

    @Override
    public void roomNormalisationDialogResult(int result) {
        // Result 2 rewrites first as second, and 1 rewrites second as first. 0, or any other code,
        // records nothing.
        if (result == 2)
            replacements.put(first, second);
        else if(result == 1)
            replacements.put(second, first);
        // Dissimilar pairs are skipped by going round this loop again, as if "leave as it is" had
        // been chosen.
        while (true) {
            // Advancing from (0,0) gives the pairs (outer,inner) = (1,0), (2,0), (2,1), (3,0), and
            // so on.
            innerIndex++;
            if(innerIndex >= outerIndex){
                innerIndex = 0;
                outerIndex++;
            }
            // This is reached straight away when there are fewer than two values.
            if(outerIndex >= values.size()){
                state = State.APPLY;
                new Task().execute();
                return;
            } else {
                first = values.get(outerIndex);
                second = values.get(innerIndex);
                if(isSimilar(first, second)){
                    showDialog();
                    return;
                }
            }
        }
    }

    public interface Callback {
        void done();
    }

    private static enum State{
        RETREVE,
        APPLY
    }

    public RoomNormalisation(Activity c, Callback callback){
        this.callback = callback;
        replacements = new HashMap<>();
        context = c;
        new Task().execute();
    }

    /**
     * This works only until the pair walk has finished. A later call with the same key overwrites
     * the earlier target.
     */
    public void addReplacement(String from, String to){
        if(state != State.RETREVE)
            throw new IllegalStateException();
        replacements.put(from, to);
    }

    /**
     * Returns true if neither string is empty and the one string is contained in the other.
     */
    private boolean isSimilar(String a, String b) {
        // For example, "Lab 3" and "3" are similar, while "" is never similar to anything.
        return (0 != a.length()) && (0 != b.length())
                && (a.contains(b) || b.contains(a));
    }

    public void showDialog(){
        Log.v("RoomNormalisation", "SHOW DIALOG");
        RoomNormalisationDialog d = new RoomNormalisationDialog();
        d.setCallback(this);
        d.setAB(first, second);
        GlobalListenerHolder.showDialog(d, "RoomNormalisationDialog");
    }

    /**
     * Resetting to (0,0) and passing result 0 makes the first step record nothing and land on pair
     * (1,0).
     */
    public void sequence(){
        Log.v("RN", "sequnce called");
        outerIndex = 0;
        innerIndex = 0;
        first = "";
        second = "";
        roomNormalisationDialogResult(0);
    }

    /**
     * For each replaced value, every item whose room exactly equals it gets an ItemUpdate by the
     * current user, marked as edited. An AttributeUpdate tied to that update's returned id then
     * sets the new room.
     */
    private void applyReplacementsAsync(InventurDao dao){
        Iterator<String> tbr = replacements.keySet().iterator();
        while(tbr.hasNext()){
            String toBeReplaced = tbr.next();
            List<ItemId> obItemIds = dao.findItemsPropertyExactValue(attributeId, toBeReplaced);
            for(int index = 0; index < obItemIds.size(); ++index){
                Date now = Calendar.getInstance().getTime();
                long itemUpdateId = dao.insertItemUpdate(new ItemUpdate(user, now, now, obItemIds.get(index), R.color.edited, "Automatical Room Merge"));
                dao.insertUpdate(new AttributeUpdate(obItemIds.get(index), attributeId, replacements.get(toBeReplaced), itemUpdateId));
            }
        }
    }

    private class Task extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... args) {
            try{
            if(state == State.RETREVE){
                // This runs off the UI thread. The loaded fields are read later by the pair walk
                // and the APPLY step.
                daow = InventurDatabase.getInventurDaoW(context);
                uf = UnorderedFields.getInstance(daow);
                user = uf.getUserName();
                attributeId = uf.getAttributeIdRoom();
                values = daow.getDao().getValues(uf.getAttributeNameRoom());
            }
            if(state == State.APPLY)
                applyReplacementsAsync(daow.getDao());
            } catch (UnorderedFields.NullValueException e) {
                Log.e("RoomNormalisation", "Failed! AttributeId of the \"Room\" Attribute not defined.");
                e.printStackTrace();
                // Then no pair is asked about, and the sequence goes straight on to done().
                values = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void ignore){
            // This runs on the UI thread, so the dialogs started by sequence() can be shown from
            // here.
            if(state == State.RETREVE)
                sequence();
            else if(state == State.APPLY)
                callback.done();
        }
    }

}
