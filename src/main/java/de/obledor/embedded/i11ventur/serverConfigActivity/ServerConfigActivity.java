/*
 * Shows and edits this device's server settings: the username, the host and connection state, and
 * the last rebuild and sync times. GetInformationTask reads these from UnorderedFields on a
 * background thread into the activity's fields, and showInformation then turns them into text on
 * the UI thread. A connection comes either from a scanned JSON code or from establishConnection;
 * EstablishConnectionTask wipes the local tables, runs a handshake and stores the outcome. On
 * success it starts a download, and it always ends with a refresh. The activity registers with
 * GlobalListenerHolder for progress and status updates, which land in serverInformationParts, and
 * unregisters in onDestroy.
 */
package de.obledor.embedded.i11ventur.serverConfigActivity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage;
import de.obledor.embedded.i11ventur.data.synchronisation.DownloadDataTask;
import de.obledor.embedded.i11ventur.data.synchronisation.Message;
import de.obledor.embedded.i11ventur.data.synchronisation.SynchronizeDataTask;
import de.obledor.embedded.i11ventur.globalListener.GlobalListener;
import de.obledor.embedded.i11ventur.globalListener.GlobalListenerHolder;
import de.obledor.embedded.i11ventur.globalListener.Progress;
import de.obledor.embedded.i11ventur.scanActivity.ScanActivity;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for downloads and synchronisation, for global progress and status events,
 * and for clicks on its own buttons.
 */
public class ServerConfigActivity extends AppCompatActivity implements View.OnClickListener, DownloadDataTask.Callback, GlobalListener, SynchronizeDataTask.Callback{

    ImageButton editName;
    ImageButton editServerinformation;
    ImageButton scanServerInformation;

    TextView username;
    TextView serverInformation;
    TextView synchonisation;
    Button forceSync;

    /**
     * These values are written by GetInformationTask on a background thread and read by
     * showInformation. statusInfoDownload can call showInformation before any task has filled
     * them, so each one may still be null, false or 0.
     */
    String usernameValue;
    Date lastRecentDataRebuild;
    Date lastServerSync;
    boolean isConnectedValue;
    String hostValue;
    boolean isConnectedAsAdminValue;
    String passwordValue;
    /**
     * Slots that stay null are skipped when the text is joined, so only the parts that have been
     * set are shown.
     */
    String[] serverInformationParts = new String[6];
    //0:host
    //1:connection state
    //2:lastRebuild
    //3:ProgressSubject
    //5:Status

    public ServerConfigActivity() {
        // The field initializer runs first, so this replaces the 6-slot array, and the array in
        // use has 10 slots.
        serverInformationParts = new String[10];
    }


    /**
     * onActivityResult compares the request code to this value to pick out results from
     * ScanActivity.
     */
    private final static int SCAN_REQUEST_SERVERINFO = 5;

    /**
     * Index of the camera that is handed to ScanActivity. It starts at 0 as an int default and
     * only nextCamera changes it.
     */
    int usedCamera;

    static final String USED_CAMERA = "usedCamera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_config);

        editName = findViewById(R.id.editUsername);
        editServerinformation = findViewById(R.id.editServerInformation);
        scanServerInformation = findViewById(R.id.scanServerInformation);
        synchonisation = findViewById(R.id.synchronisation);

        editName.setOnClickListener(this);
        editServerinformation.setOnClickListener(this);
        scanServerInformation.setOnClickListener(this);

        username = findViewById(R.id.username);
        serverInformation = findViewById(R.id.serverInformation);
        forceSync = findViewById(R.id.forceSync);
        forceSync.setOnClickListener(this);

        //Set the listener for any events
        GlobalListenerHolder.registerGlobalListener(this);
    }

    @Override
    public void progress(Progress progress) {
        // progress.subject is used as a string resource id. The text waits in slot 3 and only
        // appears on the next showInformation call, because nothing is redrawn here.
        serverInformationParts[3] = getString(progress.subject);
    }

    @Override
    public void statusInfoDownload(String status){
        Log.v("SERVERCONFIGACTIVITY","StatusInfo: "+status);
        // A status update is stored in slot 5 and drawn at once, unlike progress.
        serverInformationParts[5] = status;
        showInformation();
    }

    private void startDataDownload(){
        // The activity is passed twice, once as the Context and once as the callback that receives
        // downloadDone.
        new DownloadDataTask(this, this).execute();
    }

    @Override
    public void downloadDone() {
        Toast.makeText(this,"Download done", Toast.LENGTH_LONG).show();
    }

    @Override
    public void synchronisationDone() {
        Toast.makeText(this,R.string.synchonisationDone, Toast.LENGTH_LONG).show();
        // Reloads the stored values after the sync. setLoading runs after execute, but
        // onPostExecute is posted to the main thread and cannot run before this method returns, so
        // the placeholders are always replaced by the real text.
        new GetInformationTask(this).execute();
        setLoading(true);
    }

    /**
     * Sync progress text is ignored on this screen.
     */
    @Override
    public void synchonisationProgress(String s) {

    }

    /**
     * Only true has an effect. With false the texts are left as they are, and GetInformationTask
     * overwrites them through showInformation right after.
     */
    private void setLoading(boolean isLoading){
        if(isLoading){
            serverInformation.setText(getString(R.string.loading));
            username.setText(getString(R.string.loading));
            synchonisation.setText(getString(R.string.loading));
        }
    }

    private void showInformation(){
        // Guards against a cleared array, so the slot writes below cannot throw.
        if(serverInformationParts==null)
            serverInformationParts = new String[10];
        Log.v("SERVER_CONFIG", "SHOWING INFORMATION");
        username.setText(usernameValue);

        // A time of 0 is the stored marker for "never happened", and null means nothing is loaded
        // yet. The sync date below is read the same way.
        if(lastRecentDataRebuild==null || lastRecentDataRebuild.getTime()==0)
            serverInformationParts[2] = getString(R.string.never);
        else
            serverInformationParts[2] = getString(R.string.lastRebuild)+lastRecentDataRebuild.toString();
        // A null or zero sync date shows the never text after the lastSync label.
        synchonisation.setText(getString(R.string.lastSync) +((lastServerSync!=null && lastServerSync.getTime()!=0)?lastServerSync.toString():getString(R.string.never)));
        // Example: connected as admin to host h gives slot 0 = h and slot 1 = the connectedAsAdmin
        // text. When not connected, slot 0 holds the not-connected text and slot 1 is cleared, so
        // a stale state line disappears.
        if(isConnectedValue){
            serverInformationParts[0] = hostValue;
            if(isConnectedAsAdminValue)
                serverInformationParts[1] = getString(R.string.connectedAsAdmin);
            else
                serverInformationParts[1] = getString(R.string.connected);
        }
        else{
            serverInformationParts[0]= getString(R.string.notConnected);
            serverInformationParts[1]=null;
        }

        // The non-null slots are joined in index order, each followed by a newline. For example,
        // with slots 0, 1 and 2 set and slot 5 holding a status, four lines are shown.
        StringBuilder s = new StringBuilder();
        for (String value : serverInformationParts) {
            if(value!=null){
                s.append(value).append("\n");
            }
        }
        serverInformation.setText(s.toString());

    }

    /**
     * Connects to a server in the background. Either constructor fills the host and keys,
     * doInBackground wipes data and runs the handshake, and onPostExecute reports the result
     * through the flags below, which are set on the background thread.
     */
    class EstablishConnectionTask extends AsyncTask<Void,Void,Void>{
        Context context;
        String hostname = null;
        String serverkey = null;
        String serverkeyAdmin = null;
        JSONObject information;

        /**
         * Becomes false when the JSON cannot be read or when the host or the normal password is
         * missing, and onPostExecute checks it first.
         */
        boolean validCode = true;
        boolean handshakeSucceded = false;
        boolean adminAccess = false;
        boolean ioException=false;
        boolean jsonException=false;

        public EstablishConnectionTask(Context c,String hostname,String serverkey,String serverkeyAdmin){
            context=c;
            this.hostname = hostname;
            this.serverkey = serverkey;
            this.serverkeyAdmin = serverkeyAdmin;

        }

        /**
         * A missing key leaves that field null. A value that getString cannot return throws a
         * JSONException and marks the code invalid. For example, {"hostname":"h"} leaves serverkey
         * null, so doInBackground treats it as incomplete.
         */
        public EstablishConnectionTask(Context c,JSONObject information){
            context=c;
            this.information = information;
            try{
                if(information.has("hostname")){
                    hostname = information.getString("hostname");
                }
                if(information.has("password")){
                    serverkey = information.getString("password");
                }
                if(information.has("passwordAdmin")){
                    serverkeyAdmin = information.getString("passwordAdmin");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                validCode=false;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            UnorderedFields uf = UnorderedFields.getInstance(InventurDatabase.getInventurDaoW(context));

            //delete All
            InventurDaoWrapper daoW = InventurDatabase.getInventurDaoW(context);
            // All local inventory data is cleared and the connection is marked invalid before any
            // handshake. A failed or incomplete attempt therefore still leaves the old data gone.
            daoW.dao.nukeBaseData();
            daoW.dao.nukeItemUpdates();
            daoW.dao.nukeRecentData();
            daoW.dao.nukeAttributes();
            daoW.dao.nukeAttributeUpdates();
            uf.connectionInvalid();
            daoW.printAllUnorderedData("SERVER CONFIG ACTIVITY (RICHTIG AUFRÄUMEN)");

            // Only the host and the normal password are required; the admin password is optional.
            if(hostname!=null && serverkey!=null) {
                //start handshake
                boolean succesfullyConnected = handshake(hostname, serverkey, serverkeyAdmin);
                if (succesfullyConnected) {
                    //handshake was successfull establish new connection
                    if(serverkeyAdmin!=null) {
                        uf.connectionOpened(hostname, serverkey, serverkeyAdmin);
                    } else {
                        uf.connectionOpened(hostname, serverkey);
                    }
                } else {
                    //handshake was not successfull, connection is invalid
                    uf.connectionInvalid();
                }
            } else {
                //there is json data missing
                uf.connectionInvalid();
                Log.w("SERVER_CONFIG","Server json unvollständig");
                validCode = false;
            }
            return null;
        }

        /**
         * Returns the result of the normal handshake, which is the first boolean in the reply's
         * results array. JSON or IO errors set a flag and leave handshakeSucceded false, and a
         * server-side error returns false at once. With an admin password a second HANDSHAKE_ADMIN
         * message only sets adminAccess; its errors are logged and do not change the return value.
         */
        boolean handshake(String host,String password, String adminPassword){
            Message.MessageContext messageContext;
            if(adminPassword!=null){
                messageContext = new Message.MessageContext(host,"serverApi.php",password,adminPassword);
            } else {
                messageContext = new Message.MessageContext(host,"serverApi.php",password);
            }
            try {
                CommandIDMessage message = new CommandIDMessage(messageContext);
                // test connection
                message.addCommand(CommandIDMessage.HANDSHAKE);
                Log.v("SRVRCNFGCTVTYHndshkMssg",message.toString());
                message.send();
                handshakeSucceded = message.getResponse().getJSONArray("results").getBoolean(0);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonException=true;
            } catch (IOException e) {
                e.printStackTrace();
                ioException = true;
            } catch (Message.ServersideException e) {
                e.printStackTrace();
                handshakeSucceded = false;
                return handshakeSucceded;
            }
            if(adminPassword==null){
                return handshakeSucceded;
            } else {
                try {
                    CommandIDMessage message = new CommandIDMessage(messageContext);
                    // test admin connection
                    message.addCommand(CommandIDMessage.HANDSHAKE_ADMIN);
                    message.send();
                    adminAccess = message.getResponse().getJSONArray("results").getBoolean(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Message.ServersideException e) {
                    e.printStackTrace();
                    return handshakeSucceded;
                }
                return handshakeSucceded;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Checks are made in order: invalid code, then IO failure, then the handshake result.
            // A JSON failure during the handshake leaves handshakeSucceded false, so it is
            // reported as a failed handshake. A download starts only on success, and a refresh
            // follows in every case.
            if(validCode){
                if(!ioException){
                    if(handshakeSucceded){
                        //connection was successfully established
                        startDataDownload();
                        if(adminAccess){
                            Toast.makeText(context,"Handshake succeeded (Admin)",Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context,"Handshake succeeded",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //Handshake was unsuccessful
                        Toast.makeText(context,"Server Handshake failed", Toast.LENGTH_SHORT).show();                    }
                } else {
                    //ioException occured, couldnt connect to server
                    Toast.makeText(context,"Couldnt conntect to server",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context,"Invalid Code scanned",Toast.LENGTH_SHORT).show();
            }
            //refresh all information
            refreshInformation();
        }
    }

    /**
     * Loads every displayed value from UnorderedFields off the UI thread, then draws it with
     * showInformation.
     */
    class GetInformationTask extends AsyncTask<Void,Void,Void> {
        Context context;

        public GetInformationTask(Context c){
            context=c;
        }

        @Override
        protected Void doInBackground(Void... params) {
            UnorderedFields uf = UnorderedFields.getInstance(InventurDatabase.getInventurDaoW(context));
            Log.v("SERVER_CONFIG","SARTED RETRIEVING INFO");
            try {
                usernameValue = uf.getUserName();
            } catch (UnorderedFields.NullValueException e) {
                // Without a stored username, the literal text NULL is shown.
                usernameValue = "NULL";
            }
            isConnectedValue = uf.isConnected();
            // The host, the password and the admin state are read only while connected. Otherwise
            // the earlier values stay, but showInformation does not show them.
            if(isConnectedValue){
                try {
                    hostValue = uf.getServerHostName();
                    passwordValue = uf.getServerNormalPassword();
                } catch (UnorderedFields.WrongStateException | UnorderedFields.NullValueException e) {
                    hostValue = "-ERROR-";
                    passwordValue = "---";
                }
                isConnectedAsAdminValue = uf.isConnectedAsAdmin();
            }
            lastRecentDataRebuild = uf.getLastRecentRebuild();
            lastServerSync = uf.getLastServerSynchronisation();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            setLoading(false);
            showInformation();
        }
    }

    /**
     * The name is saved in the background, and the screen is then refreshed from storage rather
     * than from the argument.
     */
    public void saveUsername(String newUsername) {
        new SaveUsernameTask(this,newUsername).execute();
    }

    class SaveUsernameTask extends AsyncTask<Void,Void,Void>{
        Context context;

        String name;

        public SaveUsernameTask(Context c,String name) {
            context=c;
            this.name = name;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            UnorderedFields uf = UnorderedFields.getInstance(InventurDatabase.getInventurDaoW(context));
            uf.setUserName(name);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            refreshInformation();
        }
    }



    /**
     * Cycles through the device cameras: with 2 cameras, 0 becomes 1 and then 0 again. With no
     * cameras the index stays 0.
     */
    public void nextCamera(){
        usedCamera++;
        if(usedCamera>= Camera.getNumberOfCameras())
            usedCamera=0;

    }

    public void startScan() {
        Intent scanIntent = new Intent(this,ScanActivity.class);
        // ScanActivity receives the camera index under the SCAN_CAMERA_ID extra.
        scanIntent.putExtra("SCAN_CAMERA_ID",usedCamera);
        startActivityForResult(scanIntent,SCAN_REQUEST_SERVERINFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and result codes not listed below, are ignored.
        if(requestCode==SCAN_REQUEST_SERVERINFO){
            switch (resultCode){
                case RESULT_OK:
                    // The RESULT extra holds the scanned text, which is expected to be JSON.
                    onSuccessfulScan(data.getStringExtra("RESULT"));
                    break;
                // ScanActivity asks for another camera with DIFFERENT_CAMERA_DESIRED. The next camera
                // is tried and the scan restarts, so repeated asks keep cycling through the cameras.
                case ScanActivity.DIFFERENT_CAMERA_DESIRED:
                    //Camera error: change camera and retry
                    nextCamera();
                    startScan();
                    break;
                case RESULT_CANCELED:
                    break;
            }
        }
    }

    /**
     * Text that does not parse as JSON is only logged: no task starts and no message is shown.
     */
    private void onSuccessfulScan(String result){
        try {
            JSONObject json = new JSONObject(result);
            new EstablishConnectionTask(this,json).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the same connection flow as a scan, but with values passed in directly; adminPassword
     * may be null.
     */
    void establishConnection(String hostname, String normalPassword, String adminPassword) {
        new EstablishConnectionTask(this,hostname,normalPassword, adminPassword).execute();
    }

    /**
     * Starts the reload and then shows the loading placeholders until the task's onPostExecute
     * draws the fresh values.
     */
    void refreshInformation(){
        new GetInformationTask(this).execute();
        setLoading(true);
    }

    @Override
    protected void onResume() {
        // Registers again, marks this as the current activity and reloads, so the values are fresh
        // after returning from the scanner or from another screen.
        super.onResume();
        //Set the listener for the current activity
        GlobalListenerHolder.registerGlobalListener(this);
        GlobalListenerHolder.setCurrentActivity(this);
        //refresh all information
        refreshInformation();
    }

    @Override
    public void onClick(View v) {
        // Each check is a separate if, so a click on any of the four views runs only its own
        // action. The dialogs use the framework fragment manager with short tags.
        if(v.equals(editName)){
            UsernameDialog und = new UsernameDialog();
            und.show(getFragmentManager(),"UND");
        }
        if(v.equals(editServerinformation)){
            ServerInfoDialog serverInfoDialog = new ServerInfoDialog();
            serverInfoDialog.show(getFragmentManager(),"SID");
        }
        if(v.equals(scanServerInformation)){
            startScan();
        }
        if(v.equals(forceSync)){
            Log.v("SERVERCONFIGACTIVITY","STARTING SYNC");
            // When the sync finishes, synchronisationDone shows a toast and reloads the displayed
            // values.
            new SynchronizeDataTask(this,this).execute();

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so global events no longer reach this destroyed
        // activity.
        GlobalListenerHolder.unregisterGlobalListener(this);
        super.onDestroy();
    }

}
