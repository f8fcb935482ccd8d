/*
 * Maintains RecentData as the BaseData values with the recorded item updates replayed on top,
 * using InventurDao and UnorderedInformationDao from the InventurDatabase singleton.
 * rebuildRecentData clears RecentData, copies all BaseData, applies every ItemUpdate in origintime
 * order and then stores RECENT_DATA_NEEDS_REBUILD as false; partialRebuild does the same for one
 * item. Applying an ItemUpdate upserts each of its AttributeUpdate values and then its state under
 * AttributeId.STATUS. The class also builds readable item histories and reads and writes single
 * unordered-information entries by key.
 */
package de.obledor.embedded.i11ventur.data.database;

import android.content.Context;
import android.util.Log;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.entity.RecentData;
import de.obledor.embedded.i11ventur.data.entity.UnorderedInformation;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.data.types.Status;
import de.obledor.embedded.i11ventur.globalListener.ProgressPublisher;

import java.util.List;

public class InventurDaoWrapper {
    /**
     * True while rebuildRecentData runs on this instance; a call made meanwhile returns at once.
     */
    boolean recentDataIsRebuilding = false;
    public Context context;
    public InventurDao dao;
    private final UnorderedInformationDao uidao;

    public InventurDaoWrapper(Context c) {
        // Holding the application context keeps no Activity or Service alive through this wrapper.
        context = c.getApplicationContext();
        dao = InventurDatabase.getInstance(context).getInventurDao();
        uidao = InventurDatabase.getInstance(context).getUnorderedInformationDao();
    }

    /**
     * Builds one block per ItemUpdate, newest first. Each block has a header of user and
     * origintime, an optional comment line, the status line, one name >> value line per attribute
     * update, and a blank line.
     */
    public String getItemHistory(ItemId id) {
        List<ItemUpdate> itemUpdates = dao.getItemUpdatesOfItem(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < itemUpdates.size(); i++) {
            ItemUpdate update = itemUpdates.get(i);
            List<AttributeUpdate> attributeUpdates = dao.getAttributeUpdate(update.localItemUpdateId);
            sb.append(update.user + " [" + update.origintime.toString() + "]:\n");

            // An empty comment produces no comment line.
            if (update.comment.length() != 0) {
                sb.append("  " + context.getResources().getString(R.string.comment) + ":" + update.comment + "\n");
            }
            sb.append("  " + context.getResources().getString(R.string.status) + ":" + statusToString(update.state) + "\n");
            for (int j = 0; j < attributeUpdates.size(); j++) {
                AttributeUpdate aUpdate = attributeUpdates.get(j);
                sb.append("  " + dao.getAttribute(aUpdate.attributeId).attributeName + " >> " + aUpdate.value + "\n");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    public String statusToString(int status) {
        return context.getResources().getString(Status.statusToStringId(status));
    }

    public void printAllRecentData() {
        List<RecentData> recentData = dao.getAllRecentData();
        Log.v("DAOW", "PrintRecentData");
        for (int i = 0; i < recentData.size(); i++) {
            Log.v("DAOW", "RecentData: " + recentData.get(i).toString());
        }
        Log.v("DAOW", "PrintRecentData done");
    }

    private void updateRecentData(AttributeUpdate update) {
        updateRecentData(update.attributeId, update.itemId, update.value);
    }

    /**
     * Upserts the RecentData value for one item and attribute: an existing row is overwritten,
     * otherwise a new row is inserted.
     */
    private void updateRecentData(AttributeId attributeId, ItemId itemId, String value) {
        // apply update to recentData
        List<RecentData> datal = dao.findData(attributeId, itemId);
        // More than one row for the pair is logged as an error together with a dump of all
        // RecentData.
        if (datal.size() > 1) {
            Log.e("DAOW", "Inconsistent RecentData");
            printAllRecentData();
        }
        if (datal.size() == 1) { // there is already data
            RecentData data = datal.get(0);
            data.value = value;
            dao.updateRecentData(data);
        } else { // there is no data for this pair jet
            RecentData data = new RecentData(itemId, attributeId, value);
            dao.insertRecentData(data);
        }
    }

    /**
     * Deleting before copying keeps BaseData rows from being duplicated, and replaying updates in
     * ascending origintime means the latest update of each attribute wins.
     */
    public void partialRebuild(ItemUpdate update) {
        // nuke all recentData of this item
        dao.removeAllRecentDataOf(update.itemId);
        // copy all baseData of this item to recentData
        dao.insertRecentData(dao.copyAllBaseDataOf(update.itemId));
        // execute new updates
        List<ItemUpdate> updates = dao.getItemUpdatesOf(update.itemId);
        for (int i = 0; i < updates.size(); i++) {
            updateRecentData(updates.get(i));
        }
    }

    /**
     * rebuild the RecentData
     */
    public void rebuildRecentData(ProgressPublisher pp) {
        if (!recentDataIsRebuilding) {
            recentDataIsRebuilding = true;
            pp.publishProgress(.1, R.string.DeletingData);
            dao.nukeRecentData();

            pp.publishProgress(.2, R.string.copyingBaseData);
            dao.insertRecentData(dao.getAllBaseDataAsRecentData());
            applyItemUpdatesToRecentData(pp);

            // Tells UnorderedFields a rebuild happened and persists that no rebuild is pending.
            UnorderedFields.getInstance(this).recentDataRebuildOccured();
            storeUnorderedInformation(UnorderedFields.RECENT_DATA_NEEDS_REBUILD, "false");
            recentDataIsRebuilding = false;
        }
    }

    public void applyItemUpdatesToRecentData(ProgressPublisher pp) {
        pp.publishProgress(0, R.string.applyUpdatesOnRecentData);
        List<ItemUpdate> itemUpdates = dao.getItemUpdates();
        double n = itemUpdates.size();
        // n is a double so i / n is a fraction; with 4 updates progress goes 0, 0.25, 0.5, 0.75
        // and then 1.0 after the loop.
        for (int i = 0; i < itemUpdates.size(); i++) {
            pp.publishProgress(i / n, R.string.applyUpdatesOnRecentData);
            updateRecentData(itemUpdates.get(i));
        }
        pp.publishProgress(1.0, R.string.applyUpdatesOnRecentData);
    }

    public void updateRecentData(ItemUpdate itemUpdate) {
        List<AttributeUpdate> updates = dao.findAttributeUpdatesOf(itemUpdate.localItemUpdateId);
        for (int i = 0; i < updates.size(); i++) {
            updateRecentData(updates.get(i));
        }
        // The state is written after the attribute values and stored as a decimal string, so state
        // 2 becomes "2".
        updateRecentData(AttributeId.STATUS, itemUpdate.itemId, "" + itemUpdate.state);
    }

    public InventurDao getDao() {
        return dao;
    }

    /**
     * Requires exactly one stored value for the key; none or several throw an Exception naming the
     * key.
     */
    String getUnorderedInformation(String key) throws Exception {
        List<String> values = uidao.getUnorderedValues(key);
        if (values.size() != 1) {
            if (values.size() > 1)
                throw new Exception("Unordered Information found multiple times: " + key);
            else
                throw new Exception("Unordered Information not found: " + key);
        }
        return values.get(0);
    }

    /**
     * Inserts when the key has no value yet, otherwise updates the entry for the key.
     */
    void storeUnorderedInformation(String key, String value) {
        if (uidao.getUnorderedValues(key).size() == 0) {
            uidao.insertUnorderedInformation(new UnorderedInformation(key, value));
        } else {
            uidao.updateUnorderedInformation(new UnorderedInformation(key, value));
        }
    }

    /**
     * Returns 0 when the item has no ItemUpdate, otherwise the state of its newest update.
     */
    public int getCurrentState(ItemId itemId) {
        List<Integer> s = dao.getCurrentState(itemId);
        if (s.size() == 0)
            return 0; // no updates
        if (s.size() > 0)
            return s.get(0);
        return -1;
    }

    public void printAllUnorderedData(String TAG) {
        List<UnorderedInformation> l = dao.getUnorderedData();
        for (int i = 0; i < l.size(); i++) {
            Log.v(TAG, l.get(i).toString());
        }
    }
}
