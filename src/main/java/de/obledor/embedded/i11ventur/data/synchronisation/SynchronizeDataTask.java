/*
 * Runs a two-way sync with the server on a background thread. Local item updates without a remote
 * id are uploaded first, each with its attribute updates. Then item updates newer than a stored
 * remote-id cursor are downloaded, stored with their attribute updates, and applied through a
 * partial rebuild. Progress values go to a global listener on the UI thread. A static flag keeps a
 * second task from syncing while one runs, and any exception ends the run with a failure message.
 */
package de.obledor.embedded.i11ventur.data.synchronisation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.globalListener.GlobalListenerHolder;
import de.obledor.embedded.i11ventur.globalListener.Progress;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class SynchronizeDataTask extends AsyncTask<Void, Progress, Void>{
    static final int BASEDATA_NUMBER_PER_REQUEST = 200;

    /**
     * Shared by all instances: set in doInBackground and cleared in onPostExecute, so a task
     * started meanwhile returns without syncing.
     */
    static boolean currentlyRunning = false;

    /**
     * synchronisationDone is called from onPostExecute whatever the outcome, skipped or failed
     * runs included.
     */
    public interface Callback {
        @Deprecated
        void synchonisationProgress(String progressMessage);
        void synchronisationDone();
    }

    Callback callback;
    Context context;

    InventurDaoWrapper daoWrapper;
    InventurDao dao;
    UnorderedFields uf;
    Message.MessageContext messageContext;

    public SynchronizeDataTask(Context context, Callback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (currentlyRunning) {
            return null;
        }
        else {
            currentlyRunning = true;
            try {
                daoWrapper = InventurDatabase.getInventurDaoW(context);
                dao = daoWrapper.getDao();
                uf = UnorderedFields.getInstance(daoWrapper);

                // A device without base data is checked before the connection; both cases report
                // progress 1 with a skip message.
                if (!uf.isBasedataOnDevice()) {
                    Log.i("SYNCHONIZE DATA TASK", "Skipping Synchonisation - No Data On Device");
                    publishProgress(new Progress(1, R.string.skippingSynchonisationNoDataOnDevice));
                }
                else if (!uf.isConnected()) {
                    Log.i("SYNCHONIZE DATA TASK", "Skipping Synchonisation - No server connection");
                    publishProgress(new Progress(1, R.string.skippingSynchonisationNoServerConnection));
                }
                else {
                    // One context serves every message of this run; the admin password may be
                    // null.
                    messageContext = new Message.MessageContext(uf.getServerHostName(), "serverApi.php", uf.getPassword(), uf.getPasswordAdmin());

                    publishProgress(new Progress(0.3, R.string.uploadingUpdates));

                    // Uploading first stores the remote ids locally, so if the download returns
                    // those same updates, its remote-id check skips inserting them again.
                    uploadNewItemUpdates();

                    publishProgress(new Progress(0.6, R.string.downloadingUpdates));

                    downloadNewItemUpdates();

                    publishProgress(new Progress(0.9, R.string.rebuildData));


                    // Reached only when both upload and download finished without throwing.
                    uf.serverSynchroOccured();

                    publishProgress(new Progress(1, R.string.emptyString));
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(new Progress(0, R.string.synchonisationFailed));
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        // Runs on the UI thread; each Progress is forwarded in the order it was published.
        for (Progress progress : values) {
            GlobalListenerHolder.getInstance().progress(progress);
        }
    }

    /**
     * Each item update goes out in its own message, so the single result of that message is the id
     * the server assigned.
     */
    public void uploadNewItemUpdates() throws Exception {
        List<ItemUpdate> itemUpdates = dao.findNewItemUpdates();
        if (itemUpdates.size() == 0) Log.v("SYNCHRO", "no uploaded ItemUpdates!");
        for (int i = 0; i < itemUpdates.size(); i++) {
            Log.v("SYNCHRO", "This time uploaded ItemUpdate: " + itemUpdates.get(i).toString());
        }

        //Upload ItemUpdateObjects
        for (int i = 0; i < itemUpdates.size(); i++) {
            CommandIDMessage m = new CommandIDMessage(messageContext);
            m.addCommand(itemUpdates.get(i).toServerCommand());
            // The server returns the new id as the first entry of "results"; for a reply with
            // results [57], the update gets remote id 57.
            int itemUpdateIdServerside = m.send().getResponse().getJSONArray("results").getInt(0);
            itemUpdates.get(i).remoteItemUpdateId = itemUpdateIdServerside;
            Log.v("SYNCHRO", "Uploaded ItemUpdate assigned remote id: " + itemUpdates.get(i).toString());
            dao.findAttributeUpdatesOf(itemUpdates.get(i).localItemUpdateId);
            // Attribute updates are sent only after the item update has its remote id, because
            // they are relinked to that id.
            uploadAttributeUpdates(itemUpdates.get(i).localItemUpdateId, itemUpdates.get(i).remoteItemUpdateId);
            // The remote id is saved as soon as the update and its attribute updates are sent, so
            // a send that throws later does not make the next sync send this one again.
            dao.updateItemUpdates(itemUpdates.get(i));
        }
    }

    /**
     * All attribute updates of one item update are sent in one message. Each one's itemUpdateId is
     * set to the remote id in memory before it is serialized; the local rows keep the local id.
     * With no attribute updates, an empty message is still sent.
     */
    public void uploadAttributeUpdates(long localItemUpdateId, long remoteItemUpdateId) throws Exception {
        List<AttributeUpdate> attributeUpdates = dao.findAttributeUpdatesOf(localItemUpdateId);

        CommandIDMessage m = new CommandIDMessage(messageContext);

        for (int i = 0; i < attributeUpdates.size(); i++) {
            attributeUpdates.get(i).itemUpdateId = remoteItemUpdateId;
            m.addCommand(attributeUpdates.get(i).toServerCommand());
        }
        m.send();
    }


    /**
     * Fetches the attribute updates that the server holds for one remote item update. Each one is
     * pointed at the local item update id before insert, so the local rows link to the local row.
     */
    public void downloadAttributeUpdates(long localItemUpdateId, long remoteItemUpdateId) throws Exception {
        Log.v("SYNCHRO", "Downloading Attributes for RIUI:" + remoteItemUpdateId);
        CommandIDMessage m = new CommandIDMessage(messageContext);
        m.addCommand(new CommandIDMessage.Command(CommandIDMessage.GET_BELONGING_ATTRIBUTE_UPDATES).addParam("itemUpdateId", Long.valueOf(remoteItemUpdateId)));

        m.send();
        // The first entry of "results" is itself the array of attribute update objects.
        JSONArray attributeUpdates = m.getResponse().getJSONArray("results").getJSONArray(0);
        for (int j = 0; j < attributeUpdates.length(); j++) {
            AttributeUpdate attributeUpdate = new AttributeUpdate(attributeUpdates.getJSONObject(j));
            attributeUpdate.itemUpdateId = localItemUpdateId;
            Log.v("SYNCHRO", "AttrbUpdate (RIUI:" + remoteItemUpdateId + ") downloaded from server: " + attributeUpdate.toString());
            dao.insertUpdate(attributeUpdate);
        }
    }

    /**
     * Fetches every item update the server has beyond the stored cursor and stores the ones not
     * yet known locally.
     */
    public void downloadNewItemUpdates() throws Exception {
        CommandIDMessage m = new CommandIDMessage(messageContext);

        long lastKnowenRemoteItemUpdateId = uf.getLastKnowenRemoteItemUpdateId();

        m.addCommand(CommandIDMessage.GET_NEW_ITEM_UPDATES).addParam("lastKnowenRemoteItemId", lastKnowenRemoteItemUpdateId);

        m.send();

        // The first entry of "results" is the array of item update objects.
        JSONArray results = m.getResponse().getJSONArray("results").getJSONArray(0);


        if (results.length() > 0) {
            // The first result's id is taken as the newest, so this relies on the server listing
            // the newest first. It is stored only after every result below is in.
            lastKnowenRemoteItemUpdateId = results.getJSONObject(0).getLong("itemUpdateId");
            Log.i("SynchonizeDataTask", "hRIID="+lastKnowenRemoteItemUpdateId);
        }
        else {
            Log.i("SynchonizeDataTask", "keine änderung der");
        }

        for (int j = 0; j < results.length(); j++) {
            // Each downloaded update is stamped with the time it arrived on the device.
            ItemUpdate itemUpdate = new ItemUpdate(results.getJSONObject(j), Calendar.getInstance().getTime());
            // An item update whose remote id already exists locally is not inserted again. The
            // partial rebuild still runs for every result. It is inserted with its attribute
            // updates in one transaction, so a failed download leaves none of them behind.
            if (!(dao.itemUpdateWithThisRemoteIdCount(itemUpdate.remoteItemUpdateId) > 0)) {
                InventurDatabase.getInstance(context).beginTransaction();
                try {
                    long localId = dao.insertItemUpdate(itemUpdate);
                    downloadAttributeUpdates(localId, itemUpdate.remoteItemUpdateId);
                    InventurDatabase.getInstance(context).setTransactionSuccessful();
                } finally {
                    InventurDatabase.getInstance(context).endTransaction();
                }
            }
            daoWrapper.partialRebuild(itemUpdate);
        }
        // If the loop throws, the cursor stays where it was, so the next run asks from the old
        // point again and the remote-id check skips rows already inserted.
        uf.setLastKnowenRemoteItemUpdateId(lastKnowenRemoteItemUpdateId);
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        Log.i("SYNCHONIZE DATA TASK", "Sync finished");
        super.onPostExecute(aVoid);
        // The flag is cleared on the UI thread after the background work ends.
        currentlyRunning = false;
        if (callback != null) {
            callback.synchronisationDone();
        }
    }
}
