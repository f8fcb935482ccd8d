/*
 * Runs after an import on a background thread. It looks up the ids of the room, deactivation date,
 * inventory number and item name attributes by their known column names and passes them to
 * UnorderedFields. It then flags the editable and scannable attributes, moves three attributes to
 * fixed ranks, and records an item update for items carrying a deactivation value. Any Attribute
 * arguments given to execute are ignored. When the work ends, onPostExecute runs the optional
 * Callback on the UI thread, which ImportActivity uses to start its next step.
 */
package de.obledor.embedded.i11ventur.importActivity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.Calendar;
import java.util.List;

public class ApplyHardcodedAttributeDefaultsTask extends AsyncTask<Attribute, Void, Void> {
    /**
     * Each array lists equivalent column names, tried in order; the first element is the name
     * handed to basedataImported.
     */
    public static final String[] ROOM_ATTRIBUTE_NAME = new String[]{"Raum"};
    public static final String[] DEINVENTARIZED_ATTRIBUTE_NAME = new String[]{"Deaktivierungsdatum"};
    public static final String[] INVENTAR_NUMBER_ATTRIBUTE_NAME = new String[]{"Anlage"};
    public static final String[] ITEM_NAME_ATTRIBUTE_NAME = new String[]{"Anlage(Lable)", "Bezeichnung"};
    public static final String[] scannables = new String[]{"Serialnummer", "Serialnumber", "Seriennummer"};
    public static final String[] editables = new String[]{"Serialnummer", "Serialnumber", "Seriennummer", "Raum", "Room", "Anlage(Lable)"};

    Context context;
    Callback callback;

    public ApplyHardcodedAttributeDefaultsTask(Context context) {
        this.context = context;
        callback = null;
    }

    public ApplyHardcodedAttributeDefaultsTask setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected Void doInBackground(Attribute... attribs) {
        InventurDaoWrapper daow = InventurDatabase.getInventurDaoW(context);

        InventurDao dao = daow.getDao();
        UnorderedFields uf = UnorderedFields.getInstance(daow);

        // These are the fallback ids used when none of the names exists. A -1 for the deactivation
        // attribute ties in with markDeinvenarized, which returns early when the id it reads is
        // -1.
        final int DEFAULT = 6;
        int roAtId = getAttributeId(ROOM_ATTRIBUTE_NAME, DEFAULT, dao);
        int deinvAtId = getAttributeId(DEINVENTARIZED_ATTRIBUTE_NAME, -1, dao);
        int inAtId = getAttributeId(INVENTAR_NUMBER_ATTRIBUTE_NAME, 3, dao);
        int itemNameAtId = getAttributeId(ITEM_NAME_ATTRIBUTE_NAME, 4, dao);
        uf.basedataImported(ROOM_ATTRIBUTE_NAME[0], roAtId,
                DEINVENTARIZED_ATTRIBUTE_NAME[0], deinvAtId,
                INVENTAR_NUMBER_ATTRIBUTE_NAME[0], inAtId,
                ITEM_NAME_ATTRIBUTE_NAME[0], itemNameAtId);
        applyHardcodedAttributeDefaults(daow);
        markDeinvenarized();
        return null;
    }

    /**
     * Returns the id of the first name in eqv that the database knows, so earlier names win. For
     * ITEM_NAME_ATTRIBUTE_NAME, "Anlage(Lable)" is preferred over "Bezeichnung", and 4 is returned
     * if neither exists.
     */
    private int getAttributeId(String[] eqv, int defaultInt, InventurDao dao) {
        int atId = defaultInt;
        List<AttributeId> l;
        for (String ATTRIBUTE_NAME : eqv) {
            l = dao.getAttributeIdOf(ATTRIBUTE_NAME);
            if (l.size() >= 1) {
                atId = l.get(0).value;
                break;
            }
        }
        return atId;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (callback != null) {
            callback.callback();
        }
    }

    /**
     * Marks the hardcoded editable and scannable attributes and moves the item name, room and
     * inventory number attributes to fixed ranks by swapping with the attribute holding that rank.
     *
     * @param daow
     */
    public void applyHardcodedAttributeDefaults(InventurDaoWrapper daow) {
        daow.dao.setEditable(editables);
        daow.dao.setScannable(scannables);

        UnorderedFields uf = new UnorderedFields(daow);
        try {
            AttributeId idName = uf.getAttributeIdItemName();
            AttributeId idRaum = uf.getAttributeIdRoom();
            AttributeId idInvn = uf.getAttributeIdInventarNr();
            // Each swap reads the current ranks from the database, so later swaps see the results
            // of earlier ones.
            tryToSwap(daow.dao, idName, 1);
            tryToSwap(daow.dao, idRaum, 4);
            tryToSwap(daow.dao, idInvn, 2);

        } catch (UnorderedFields.NullValueException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a deinventarized item update for every item whose deinventarization field is not "#".
     */
    public void markDeinvenarized() {
        InventurDaoWrapper daoWrapper = InventurDatabase.getInventurDaoW(context.getApplicationContext());
        InventurDao dao = daoWrapper.getDao();
        UnorderedFields uf = UnorderedFields.getInstance(daoWrapper);
        List<ItemId> ids = dao.getItemIds();

        AttributeId deiv;
        try {
            deiv = uf.getAttributeIdDeinventarised();
            // A -1 id means no deactivation attribute is known, so no item gets marked.
            if(deiv.value==-1)return;
        } catch (UnorderedFields.NullValueException e) {
            e.printStackTrace();
            Log.w("HARDCODED_DEFAULTS","Deinventarized AttributeId not found");
            return;
        }

        for (int i = 0; i < ids.size(); i++) {
            ItemId id = ids.get(i);
            // Any value other than "#" gets an update, including a missing field, because
            // "#".equals(null) is false.
            if (!"#".equals(dao.getItemField(id, deiv))) {
                ItemUpdate itemupdate = new ItemUpdate("Importer",
                        Calendar.getInstance().getTime(),
                        Calendar.getInstance().getTime(),
                        id,
                        R.color.deinventarized,
                        "Marked automatically during import");
                dao.insertItemUpdate(itemupdate);
            }
        }
    }

    /**
     * Swaps ranks only when exactly one attribute holds the target rank; with none or several,
     * nothing changes. Example: if a has rank 7 and b holds target rank 2, then a gets 2 and b
     * gets 7, and both are written back in one update call.
     */
    public void tryToSwap(InventurDao dao, AttributeId attributeId, int rank) {
        List<AttributeId> idNr = dao.getAttributeIdOf(rank);
        if (idNr.size() == 1) {
            Attribute a = dao.getAttribute(attributeId);
            Attribute b = dao.getAttribute(idNr.get(0));
            int h = a.rank;
            a.rank = b.rank;
            b.rank = h;
            dao.updateAttributes(a, b);
        }
    }


    public interface Callback {
        void callback();
    }
}
