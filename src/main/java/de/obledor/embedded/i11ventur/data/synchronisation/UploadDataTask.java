/*
 * Pages through local attributes and then base data, sending each page as one CommandIDMessage.
 * The next database query is given the last id of the page just sent. Once a base data page comes
 * back empty, the unordered fields are sent and the background work ends. The success flag carries
 * the outcome to onPostExecute, which either starts a SynchronizeDataTask with this task as its
 * callback or shows a failure toast.
 */
package de.obledor.embedded.i11ventur.data.synchronisation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.globalListener.Progress;

import java.util.List;

import org.json.JSONObject;

/**
 * Uploads all attributes and base data page by page, then the unordered fields, then starts a
 * SynchronizeDataTask. Its own callback fires only once that sync is done. A failed send ends the
 * upload, which is then reported as failed and starts no sync.
 */
public class UploadDataTask extends AsyncTask<Void, Progress, Void> implements SynchronizeDataTask.Callback {

    public interface Callback {
        void uploadDataTaskDone();
    }

    Callback callback;
    Context context;

    Message.MessageContext messageContext;
    InventurDaoWrapper daoWrapper;
    InventurDao dao;
    /**
     * Starts true and is only set false by a failed send; onPostExecute reads it after the
     * background work ends.
     */
    boolean success = true;

    public UploadDataTask(Context context, Callback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        daoWrapper = InventurDatabase.getInventurDaoW(context);
        dao = daoWrapper.getDao();
        UnorderedFields uf = UnorderedFields.getInstance(daoWrapper);
        uf.getPassword();
        uf.getPasswordAdmin();


        // Cursor for paging; 0 starts before the first attribute.
        int l = 0;
        List<Attribute> attr;
        do {
            attr = dao.getAttributes(l);
            // An empty page means all attributes are sent, and base data comes next.
            if (attr.size() == 0) break;

            try {
                // The context is rebuilt for each page from the current settings.
                messageContext = new Message.MessageContext(uf.getServerHostName(),
                        "serverApi.php",
                        uf.getPassword(),
                        uf.getPasswordAdmin());
                CommandIDMessage m = new CommandIDMessage(messageContext);
                for (int i = 0; i < attr.size(); i++) {
                    m.addCommand(attr.get(i).toJsonObject());

                }
                JSONObject response = m.send().getResponse();
                Log.v("SEND ATTRIBUTE", "response=" + response.toString());
                if (response.getBoolean("exception")) {
                    throw new Exception("Serverside exception: " + response.getString("errorMessage"));
                }


            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                return null;
            }
            // For a page ending with attributeId 200, the next query is given 200.
            l = attr.get(attr.size()-1).attributeId;

        } while (attr.size() != 0);


        // The cursor is reset so base data paging starts from its own beginning.
        l = 0;
        List<BaseData> basedata;
        do {
            basedata = dao.getBaseData(l);
            Log.v("INFLOOP", "l=" + l + "; attr.size=" + basedata.size());

            // Unordered fields are sent only once base data paging is exhausted, even when there
            // was no base data at all.
            if (basedata.size() == 0) {
                try {
                    messageContext = new Message.MessageContext(uf.getServerHostName(),
                            "serverApi.php",
                            uf.getPassword(),
                            uf.getPasswordAdmin());
                    uploadUnorderedInformation();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    success = false;
                }
                return null;
            }

            try {
                messageContext = new Message.MessageContext(uf.getServerHostName(),
                        "serverApi.php",
                        uf.getPassword(),
                        uf.getPasswordAdmin());
                CommandIDMessage m = new CommandIDMessage(messageContext);
                for (int i = 0; i < basedata.size(); i++) {
                    m.addCommand(basedata.get(i).toServerJsonCommand());
                }
                JSONObject response = m.send().getResponse();
                Log.v("SEND ATTRIBUTE", "response=" + response.toString());
                if (response.getBoolean("exception")) {
                    throw new Exception("Serverside exception: " + response.getString("errorMessage"));
                }


            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                return null;
            }
            // The cursor moves to the last dataId of this page once its send succeeded.
            l = basedata.get(basedata.size()-1).dataId;

        } while (basedata.size() != 0);
        return null;
    }


    /**
     * Progress text from the sync is ignored.
     */
    @Override
    public void synchonisationProgress(String progressMessage) {

    }

    @Override
    public void synchronisationDone() {
        if (callback != null) {
            callback.uploadDataTaskDone();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Syncing follows the upload only when every send succeeded.
        if (success) new SynchronizeDataTask(context, this).execute();
        else Toast.makeText(context, R.string.uploadFailed, Toast.LENGTH_LONG).show();
    }

    /**
     * All server-side unordered fields go in one message, using the context built just before.
     */
    private void uploadUnorderedInformation() throws Exception {
        CommandIDMessage m = new CommandIDMessage(messageContext);
        for (String UNOREDERD_FIELD : UnorderedFields.SERVERSIDE_UNORDERED_FIELDS) {
            // The instance is looked up once for each field, and each field adds one command.
            UnorderedFields uf = UnorderedFields.getInstance(daoWrapper);
            m.addCommand(uf.unorderedInformationServerJSONObject(UNOREDERD_FIELD));
        }
            m.send();
        // The reply is only logged; send has already thrown if the server reported an exception.
        Log.v("UPLOAD_DATA_TASK", "Response: " + m.getResponse().toString());
    }
}
