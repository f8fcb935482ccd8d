/*
 * Runs on a worker thread and reports through Progress objects that onProgressUpdate passes to
 * GlobalListenerHolder; the ProgressPublisher overload lets the download helpers and
 * rebuildRecentData use the same path. doInBackground sets messageContext, dao, daoWrapper and uf,
 * which the helpers share, so the helpers only work after that setup. Any exception clears
 * success. The task also acts as SynchronizeDataTask.Callback, relaying that sync's completion and
 * status to its own Callback.
 */
package de.obledor.embedded.i11ventur.data.synchronisation;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.globalListener.GlobalListenerHolder;
import de.obledor.embedded.i11ventur.globalListener.Progress;
import de.obledor.embedded.i11ventur.globalListener.ProgressPublisher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full re-download. It clears every local table, fetches attributes, base data and unordered
 * fields, rebuilds the recent data, then starts a sync; a failure is reported instead.
 */
public class DownloadDataTask extends AsyncTask<Void, Progress, Void> implements SynchronizeDataTask.Callback, ProgressPublisher {

    /**
     * Page size for base data; paging stops at the first page that holds fewer rows.
     */
    static final int BASEDATA_NUMBER_PER_REQUEST=200;

    Context context;
    Callback callback;
    Message.MessageContext messageContext;
    UnorderedFields uf;
    InventurDao dao;
    InventurDaoWrapper daoWrapper;
    /**
     * Cleared by any exception in doInBackground and read by onPostExecute.
     */
    boolean success = true;

    @Override
    public void synchronisationDone() {
        // Forwards the completion of the follow-up sync; a null callback is skipped.
        if(callback!=null) callback.downloadDone();
    }

    @Override
    public void synchonisationProgress(String status) {
        if(callback!=null) callback.statusInfoDownload(status);
    }

    public interface Callback{
        void downloadDone();
        @Deprecated
        void statusInfoDownload(String status);
    }

    /**
     * Lets the helper methods report a fraction and a string resource through the same Progress
     * path as doInBackground.
     */
    @Override
    public void publishProgress(double percentage, int text) {
        publishProgress(new Progress(percentage, text));
    }

    public DownloadDataTask(Context context, Callback callback){
        this.callback=callback;
        this.context=context;
    }

    protected Void doInBackground(Void... ign){
        try {
            publishProgress(new Progress(0, R.string.initialising));

            daoWrapper = InventurDatabase.getInventurDaoW(context);
            dao = daoWrapper.getDao();
            uf = UnorderedFields.getInstance(daoWrapper);
            publishProgress(new Progress(0, R.string.DeletingData));
            // All five tables are emptied before the server is contacted, so a failed download
            // leaves them empty.
            dao.nukeAttributes();
            publishProgress(new Progress(.2, R.string.DeletingData));
            dao.nukeRecentData();
            publishProgress(new Progress(.4, R.string.DeletingData));
            dao.nukeBaseData();
            publishProgress(new Progress(.6, R.string.DeletingData));
            dao.nukeAttributeUpdates();
            publishProgress(new Progress(.8, R.string.DeletingData));
            dao.nukeItemUpdates();
            publishProgress(new Progress(1, R.string.DeletingData));
            // An exception from getServerHostName ends the task here as failed, with the tables
            // already cleared.
            messageContext = new Message.MessageContext(uf.getServerHostName(), "serverApi.php", uf.getPassword(), uf.getPasswordAdmin());

            // Each phase reports its own fraction from 0 to 1 under its own text, so the
            // percentage restarts with every phase.
            publishProgress(new Progress(.1, R.string.downloadingAttributes));
            downloadAttributes(this);

            publishProgress(new Progress(.1, R.string.downloadingBaseData));
            downloadBaseData(this);

            publishProgress(.05, R.string.downloadUnorderedInformation);
            downloadUnorderedInformation();
            publishProgress(1, R.string.downloadUnorderedInformation);

            // Rebuilt only after every table is filled, reporting through this task's
            // publishProgress.
            daoWrapper.rebuildRecentData(this);
        }catch (Exception e){
            e.printStackTrace();
            success = false;
        }
        return null;
    }

    /**
     * Runs on the UI thread and hands every Progress to the global listener.
     */
    protected void onProgressUpdate(Progress... values){
        for(Progress progress : values){
            GlobalListenerHolder.getInstance().progress(progress);
        }
    }

    public void downloadBaseData(ProgressPublisher publisher) throws Exception{
        // num is the server's row count and cnt the number of rows inserted so far; both are
        // doubles so that cnt/num is a fraction. With 450 rows, the progress after the first page
        // is 200/450, about 0.44.
        double num,cnt=0;
        CommandIDMessage getBaseDataCountMessage = new CommandIDMessage(messageContext);
        getBaseDataCountMessage.addCommand(CommandIDMessage.BASE_DATA_COUNT);
        JSONObject baseDataCount = getBaseDataCountMessage.send().getResponse().getJSONArray("results").getJSONArray(0).getJSONObject(0);
        num=baseDataCount.getInt("COUNT(*)");
        // Each request passes the dataId of the last row received as offset, starting from
        // Integer.MIN_VALUE for the first page. With 450 rows the pages hold 200, 200 and 50, and
        // the short page ends the loop. With exactly 400 rows a third request returns no rows, and
        // the length check below then skips reading an entry.
        int lastDataId = Integer.MIN_VALUE;
        JSONArray baseData;
        do{
            CommandIDMessage message = new CommandIDMessage(messageContext);
            message.addCommand(CommandIDMessage.DOWNLOAD_BASE_DATA).addParam("offset", lastDataId).addParam("length", BASEDATA_NUMBER_PER_REQUEST);
            baseData = message.send().getResponse().getJSONArray("results").getJSONArray(0);
            for (int i = 0; i < baseData.length(); i++) {
                //importiere dieses Basedata
                cnt++;
                dao.insertBaseData(new BaseData(baseData.getJSONObject(i)));
                publisher.publishProgress(cnt/num, R.string.downloadingBaseData);
            }
            if(baseData.length()!=0) lastDataId = baseData.getJSONObject(baseData.length()-1).getInt("dataId");
        }while(baseData.length()==BASEDATA_NUMBER_PER_REQUEST);
    }

    public void downloadAttributes(ProgressPublisher publisher) throws Exception {
        CommandIDMessage message = new CommandIDMessage(messageContext);
        message.addCommand(CommandIDMessage.DOWNLOAD_ATTRIBUTE);
        JSONArray attributes = message.send().getResponse().getJSONArray("results").getJSONArray(0);
        // Progress jumps to 0.6 once the response arrives, and to 1 after every attribute is
        // inserted.
        publisher.publishProgress(.6, R.string.downloadingAttributes);
        for(int i=0; i<attributes.length(); i++){
            dao.insertAttribute(new Attribute(attributes.getJSONObject(i)));
        }
        publisher.publishProgress(1, R.string.downloadingAttributes);
    }

    public void downloadUnorderedInformation() throws Exception {
        //Jetzt wird von dem Server ein regulärer JSON-Array erwartet!!!
        CommandIDMessage message = new CommandIDMessage(messageContext);
        // All fields are requested in one message, so results[i] answers
        // SERVERSIDE_UNORDERED_FIELDS[i].
        for(String UNORDERED_FIELD : UnorderedFields.SERVERSIDE_UNORDERED_FIELDS){
            message.addCommand(CommandIDMessage.DOWNLOAD_UNORDERED_INFORMATION).addParam("name", UNORDERED_FIELD);
        }
        message.send();
        JSONArray results = message.getResponse().getJSONArray("results");

        for(int i=0; i<UnorderedFields.SERVERSIDE_UNORDERED_FIELDS.length; i++){
            // Takes "value" from the first row of each result; an empty result throws and fails
            // the whole download.
            uf.setServersideUnorderedField(i, results.getJSONArray(i).getJSONObject(0).getString("value"));
        }
        uf.basedataImported();
    }


    protected void onPostExecute(Void v){
        super.onPostExecute(v);
        // Passes this as the callback, so the sync's completion is forwarded to this task's
        // callback. A failed download starts no sync and is reported instead.
        if(success) new SynchronizeDataTask(context, this).execute();
        else Toast.makeText(context, R.string.downloadFailed, Toast.LENGTH_LONG).show();
    }
}
