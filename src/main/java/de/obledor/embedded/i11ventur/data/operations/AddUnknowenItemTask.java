/*
 * Records a scanned number that matches no known item as a new local item, off the UI thread.
 * doInBackground looks up the attribute ids, user name and optional selected room in
 * UnorderedFields, and derives a negative ItemId from the number. It inserts one ItemUpdate, then
 * up to three AttributeUpdates tied to its generated id, and finally asks the DAO wrapper for a
 * partial rebuild. onPostExecute uses the success flag to pick its toast and then starts a
 * SynchronizeDataTask either way.
 */
package de.obledor.embedded.i11ventur.data.operations;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.synchronisation.SynchronizeDataTask;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

import java.util.Calendar;
import java.util.Date;

public class AddUnknowenItemTask extends AsyncTask<Void, Void, Void> {

    public AddUnknowenItemTask(MainActivity activity, String foundNumber, String itemName){
        this.foundNumber=foundNumber;
        this.itemName=itemName;

        this.activity=activity;
    }

    String foundNumber;
    String itemName;
    MainActivity activity;
    /**
     * Starts true and is cleared only by the NullValueException handler; it is written on the
     * worker thread and read in onPostExecute.
     */
    boolean success = true;

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            InventurDaoWrapper daow = InventurDatabase.getInstance(activity).getInventurDaoWrapper(activity);
            InventurDao dao = daow.getDao();
            UnorderedFields uf = UnorderedFields.getInstance(daow);
            AttributeId inventarNr = uf.getAttributeIdInventarNr();
            AttributeId room = uf.getAttributeIdRoom();
            AttributeId itemNameId = uf.getAttributeIdItemName();
            String enteredRoom=null;
            try {
                // The room is optional: if none is selected the exception is swallowed,
                // enteredRoom stays null and no room attribute is written.
                enteredRoom = uf.getSelectedRoom();
            }catch (UnorderedFields.NullValueException n){}

            String user = uf.getUserName();

            // The id depends only on the scanned text, so scanning the same number again yields
            // the same ItemId.
            ItemId itemid = new ItemId(generateItemIdFromNumber(foundNumber));

            Date now = Calendar.getInstance().getTime();
            // Both date arguments get the same instant, and R.color.foreign fills the int slot
            // where SaveDetailsTask passes its new state.
            ItemUpdate update = new ItemUpdate(user, now, now, itemid, R.color.foreign, "Scanned code that is not in the list");
            // The returned row id links every AttributeUpdate below to this item update.
            long itemUpdateId = dao.insertItemUpdate(update);

            if(enteredRoom!=null)Log.v("ADD_UNKNOWEN_ITEM", "entered Room= "+enteredRoom);
            else Log.v("ADD_UNKNOWEN_ITEM", "entered Room= "+enteredRoom);
            if (enteredRoom != null)
                dao.insertUpdate(new AttributeUpdate(itemid, room, enteredRoom, itemUpdateId));
            if(itemName != null)
                dao.insertUpdate(new AttributeUpdate(itemid, itemNameId, itemName, itemUpdateId));
            // The inventory number is always stored, exactly as scanned, without going through
            // StringNormalizer.
            dao.insertUpdate(new AttributeUpdate(itemid, inventarNr, foundNumber, itemUpdateId));
            // Runs last, once the item update and all its attribute updates are in the database.
            daow.partialRebuild(update);
        } catch (UnorderedFields.NullValueException e) {
            // If one of the UnorderedFields lookups above throws, control lands here before any
            // insert, so nothing is stored and the task is marked failed.
            Log.e("Adding new Number", "Failed! Attribute Number missing");
            e.printStackTrace();
            success = false;
        }
        return null;
    }

    //generates a unique itemId from a QR-Code containing numbers and dashes
    long generateItemIdFromNumber (String mysteriousNumber){
        // Character i is weighted by 13^i, so the first character is the least significant. "12-3"
        // gives 2 + 3*13 + 11*169 + 4*2197 = 10688, returned as -10688. No character counts 0, so
        // numbers that differ only in trailing zeros get different IDs.
        long itemNr = 0;
        for(int i = 0; i < mysteriousNumber.length(); i++){
            String currentChar = mysteriousNumber.substring(i, i+1);
            try {
                // The digits 0 to 9 count 1 to 10, '-' counts 11 and any other non-digit 12, so
                // none collides with another.
                int currentDigit = "-".equals(currentChar) ? 10 : Integer.parseInt(currentChar);
                itemNr = itemNr + ((currentDigit + 1) * (long)Math.pow(13, i));
            }catch (NumberFormatException e){
                //an unclean number was found: use the highest number
                itemNr = itemNr + (12 * (long)Math.pow(13, i));
            }
        }
        // Negated, so the result is never positive; only an empty string gives 0.
        return -itemNr;
    }

    /**
     * Runs on the UI thread; a failure only changes the toast, and the sync is started in both
     * cases.
     */
    protected void onPostExecute(Void v){
        if(success) Toast.makeText(activity, R.string.addedNewNumber, Toast.LENGTH_LONG).show();
        else Toast.makeText(activity, R.string.addingNewNumberFailed, Toast.LENGTH_LONG).show();
        new SynchronizeDataTask(activity, null).execute();
    }
}
