/*
 * Runs the main screen of an inventory app. It swaps a home, a list and a details fragment through
 * a bottom navigation bar, and turns barcode scan results into item lookups and status updates. On
 * create it restores or builds the fragments and shows the saved page or the home page. On resume
 * it schedules a repeating refresh broadcast, starts a refresh service and registers itself as the
 * global progress listener. A background task reads connection and data flags and rebuilds the
 * feature list that the home screen shares. Fragment transactions that fail to commit are parked
 * and committed in onPostResume.
 */
package de.obledor.embedded.i11ventur.mainActivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.broadcastReceiver.RefreshBroadcstReceiver;
import de.obledor.embedded.i11ventur.broadcastReceiver.RefreshService;
import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.filter.ItemIdSet;
import de.obledor.embedded.i11ventur.data.filter.ItemsWithStatus;
import de.obledor.embedded.i11ventur.data.operations.SaveDetailsTask;
import de.obledor.embedded.i11ventur.data.operations.StringNormalizer;
import de.obledor.embedded.i11ventur.data.synchronisation.CheckServerClock;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.features.ClearDBFeature;
import de.obledor.embedded.i11ventur.features.EnterRoomFeature;
import de.obledor.embedded.i11ventur.features.ExportFeature;
import de.obledor.embedded.i11ventur.features.Feature;
import de.obledor.embedded.i11ventur.features.ImportFeature;
import de.obledor.embedded.i11ventur.features.LoadingFeature;
import de.obledor.embedded.i11ventur.features.ManageAttributesFeature;
import de.obledor.embedded.i11ventur.features.ScanExternalScannerFeature;
import de.obledor.embedded.i11ventur.features.ScanFeature;
import de.obledor.embedded.i11ventur.features.ServerConfigFeature;
import de.obledor.embedded.i11ventur.features.SynchronizeChangesFeature;
import de.obledor.embedded.i11ventur.features.UploadDataFeature;
import de.obledor.embedded.i11ventur.globalListener.GlobalListener;
import de.obledor.embedded.i11ventur.globalListener.GlobalListenerHolder;
import de.obledor.embedded.i11ventur.mainActivity.detailsScreen.DetailsFragment;
import de.obledor.embedded.i11ventur.mainActivity.homeScreen.Homescreen;
import de.obledor.embedded.i11ventur.mainActivity.listScreen.ListFragment;
import de.obledor.embedded.i11ventur.scanActivity.ScanActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, GlobalListener, ListFragment.Listener, Homescreen.HomescreenListener, SaveDetailsTask.DetailsSavedListener {
    /**
     * Request code under which ScanActivity is started; onActivityResult reacts to results only
     * for this code, and DIFFERENT_CAMERA_DESIRED is the result code that makes it switch to the
     * next camera and rescan.
     */
    final static int SCAN_REQUEST = 1;
    public final static int DIFFERENT_CAMERA_DESIRED = 2;

    /**
     * When true, onFragmentSwitch skips the fragment transaction but still reports the selection
     * as handled.
     */
    private boolean ignoreOnNavigationItemSelected = false;
    /**
     * Intent extra that makes onResume open the list filtered to items with the foreign status; it
     * is removed after handling so it acts once.
     */
    public final static String FOREIGN_ITEM_NOTIFICATION = "foreignItemNotification";
    /**
     * Bundle key for the selected navigation item id, which onCreate passes back to
     * switchFragment.
     */
    public final static String PAGE = "activePage";
    /**
     * Request code that onRequestPermissionsResult checks; any other code is only logged.
     */
    public final static int FILE_READ_WRITE_REQUEST = 999;
    /**
     * The three page strings serve as fragment tags, back-stack names and bundle keys for
     * putFragment/getFragment, so saving and restoring must use the same ones.
     */
    final static String ENTRY_PAGE = "entryPage";
    final static String USED_CAMERA = "usedCamera";
    final static String MAIN_MENU_PAGE = "mainMenuPage";
    final static String LIST_PAGE = "listPage";
    /**
     * Tag of the page last chosen in onFragmentSwitch; null until the first switch.
     */
    String page = null;
    public final static String READ_FILE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
    public final static String WRITE_FILE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    int pendingSwitch = 0;
    DetailsFragment fracDetails;
    ListFragment fracList;
    Homescreen fracHomescreen;
    /**
     * Holds a transaction whose commit threw; onPostResume commits and clears it. Only one is
     * kept, so a second failure replaces the first.
     */
    FragmentTransaction pendingFragmentTransaction;
    /**
     * Set after a successful scan so that a back press reopens the scanner; switchFragment and
     * onBackPressed clear it.
     */
    boolean flagJustScanned = false;
    /**
     * Camera index passed to ScanActivity as SCAN_CAMERA_ID; it is saved in the instance state and
     * cycled by nextCamera.
     */
    int usedCamera;
    /**
     * Counter for request codes handed out by registerActivityResultListener; it is incremented
     * before use, so the first code is 3001.
     */
    private int freeRequestCode = 3000;

    BottomNavigationView navigation;
    LinearLayout progressContainer;
    TextView progressText;
    ProgressBar progressValue;
    /**
     * Reference to this activity, used by the inner tasks and dialogs.
     */
    private MainActivity thisObj;

    /**
     * Repeat interval of the refresh alarm: 1000 * 60 * 15 = 900000 ms, i.e. 15 minutes.
     */
    final int TIME_INTERVALL = 1000*60*15;
    /**
     * Written by GetInformationTask on its background thread; null when no room is stored.
     */
    public String selectedRoom;

    /**
     * The same list instance is handed to the home screen in onCreate, so createFeatures and
     * setLoading change what it shows in place.
     */
    List<Feature> features = new ArrayList<>();

    @Override
    public void progress(de.obledor.embedded.i11ventur.globalListener.Progress progressInfo) {
        // Values above 0.9999 count as finished and hide the bar. The value is still written,
        // scaled to the bar's 0–1000 range, so 0.5 becomes 500.
        if(progressInfo.progress > 0.9999) {
            hideProgressBar();
        } else {
            showProgressBar();
        }
        progressValue.setProgress( (int) (progressInfo.progress*1000));
        progressText.setText(getString(progressInfo.subject));
    }

    /**
     * Each time the home screen resumes, the flags are reloaded and the feature list is rebuilt.
     */
    @Override
    public void onHomescreenResume() {
        getInformation();
    }


    public Object getListFragment() {
        return fracList;
    }

    /**
     * Same as startScan but also flags ExternalScanner, so the result returns through the same
     * SCAN_REQUEST branch of onActivityResult.
     */
    public void startScanExternalScanner() {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("SCAN_CAMERA_ID", usedCamera);
        intent.putExtra("ExternalScanner",true);
        startActivityForResult(intent, SCAN_REQUEST);
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true lets the navigation bar mark the item as selected.
        return onFragmentSwitch(item.getItemId());
    }

    /**
     * Setting the selected item fires this activity's navigation listener, so the actual fragment
     * swap happens in onFragmentSwitch.
     */
    public void switchFragment(int id){
        navigation.setSelectedItemId(id);
        flagJustScanned = false;
    }

    /**
     * Maps a navigation id to its fragment and tag and replaces the content view, adding one
     * back-stack entry per switch. The result is always true.
     */
    public boolean onFragmentSwitch(int id){
        if (!ignoreOnNavigationItemSelected) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            Fragment fragment = null;
            switch (id) {
                case R.id.navigation_details:
                    fragment = fracDetails;
                    page = ENTRY_PAGE;
                    break;
                case R.id.navigation_list:
                    fragment = fracList;
                    page = LIST_PAGE;
                    break;
                case R.id.navigation_home:
                    fragment = fracHomescreen;
                    page = MAIN_MENU_PAGE;
                    break;
            }
            // Replace the shown fragment with the selected one and remember it on the back stack
            t.replace(R.id.content, fragment, page);
            t.addToBackStack(page);

            // commit, but remember the transaction if it cannot be committed now
            try {
                t.commit();
            } catch (IllegalStateException e) {
                pendingFragmentTransaction = t;

            }
        }
        return true;
    }

    public void setListSelection(ItemIdSet set) {
        fracList.setSelection(set);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with scheduleAlarm in onResume, so the periodic refresh runs only while the
        // activity is resumed.
        cancelAlarm();
    }

    @Override
    protected void onResume() {
        Log.v("MAIN ACTIVITY", "onResume");
        super.onResume();
        scheduleAlarm();
        (new CheckServerClock(this)).execute();
        // Registration repeats on every resume; only onDestroy unregisters.
        GlobalListenerHolder.registerGlobalListener(this);
        GlobalListenerHolder.setCurrentActivity(this);
        conciderForeigenItemNotification();
        Intent i = new Intent(this, RefreshService.class);
        startService(i);

    }

    /**
     * Reads the intent that launched the activity: if it carries FOREIGN_ITEM_NOTIFICATION, it
     * shows the list and applies a search filter for the foreign status.
     */
    private void conciderForeigenItemNotification() {
        Intent t = getIntent();
        if(t.hasExtra(FOREIGN_ITEM_NOTIFICATION)) {
            switchFragment(R.id.navigation_list);
            t.removeExtra(FOREIGN_ITEM_NOTIFICATION);
            fracList.newSearchFilter(new ItemsWithStatus(R.color.foreign, "Foreign"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v("MAIN ACTIVITY", "onSaveInstanceState");
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        outState.putInt(PAGE, navigation.getSelectedItemId());
        outState.putInt(USED_CAMERA, usedCamera);
        if(fracHomescreen.isAdded()) getSupportFragmentManager().putFragment(outState, MAIN_MENU_PAGE, fracHomescreen);
        if(fracDetails.isAdded()) getSupportFragmentManager().putFragment(outState, ENTRY_PAGE, fracDetails);
        if(fracList.isAdded()) getSupportFragmentManager().putFragment(outState, LIST_PAGE, fracList);
    }

    public void hideProgressBar() {
        // INVISIBLE rather than GONE keeps the container's space in the layout.
        progressContainer.setVisibility(View.INVISIBLE);
    }

    public void showProgressBar() {
        if(progressContainer.getVisibility() != View.VISIBLE)
            progressContainer.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("MAIN ACTIVITY", "onCreate");
        Log.v(this.toString(), "MainActivity.onCreate()");

        super.onCreate(savedInstanceState);

        thisObj = this;

        setContentView(R.layout.activity_main);

        progressText = findViewById(R.id.progressText);
        progressValue = findViewById(R.id.progressValue);
        progressContainer = findViewById(R.id.progressContainer);

        hideProgressBar();
        // setMin exists only from API 26; on older devices the minimum is 0 by default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            progressValue.setMin(0);
        }
        // Matches the factor of 1000 used in progress().
        progressValue.setMax(1000);

        if(savedInstanceState == null) {
            // Only on a fresh start: looks up the stored user name in the background and asks for
            // one if it is missing.
            checkName();
        }

        if(savedInstanceState == null) {
            usedCamera = 0;
        } else {
            usedCamera = savedInstanceState.getInt(USED_CAMERA);
        }

        // Restore Fragments
        if(savedInstanceState != null) {
            // getFragment returns null for a tag that was not saved, and the checks below then
            // create a new instance.
            fracHomescreen = (Homescreen) getSupportFragmentManager().getFragment(savedInstanceState, MAIN_MENU_PAGE);
            fracList = (ListFragment) getSupportFragmentManager().getFragment(savedInstanceState, LIST_PAGE);
            fracDetails = (DetailsFragment) getSupportFragmentManager().getFragment(savedInstanceState, ENTRY_PAGE);
        }

        if(fracHomescreen == null) fracHomescreen = new Homescreen();
        if(fracDetails == null) fracDetails = new DetailsFragment();
        if(fracList == null) fracList = new ListFragment();

        // Attach all fragments to current activity
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.attach(fracHomescreen);
        t.attach(fracDetails);
        t.attach(fracList);
        try {
            t.commit();
        } catch(Exception e) {
            pendingFragmentTransaction = t;
        }
        // Hands over the shared feature list, which GetInformationTask later fills.
        fracHomescreen.setFeatures(features);

        // set up the bottom navigation
        navigation = findViewById(R.id.navigation);
        // The listener must be set before switchFragment below, because the page switch runs
        // through it.
        navigation.setOnNavigationItemSelectedListener(this);

        // show the saved page, or the home page on a fresh start
        int activePage = R.id.navigation_home;
        if (savedInstanceState != null) {
            activePage = savedInstanceState.getInt(PAGE);
        }
        switchFragment(activePage);
    }

    /**
     * Reads connection, admin and data flags and the selected room into the activity's fields off
     * the UI thread. onPostExecute, on the UI thread, then rebuilds the features from them and
     * refreshes the home screen.
     */
    public class GetInformationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            InventurDaoWrapper daow = InventurDatabase.getInstance(thisObj).getInventurDaoWrapper(thisObj);
            UnorderedFields uf = new UnorderedFields(daow);
            isConnected = uf.isConnected();
            isConnectedAsAdmin = uf.isConnectedAsAdmin();
            isDataOnDevice = uf.isBasedataOnDevice();
            try{
                selectedRoom = uf.getSelectedRoom();
            } catch (UnorderedFields.NullValueException e) {
                selectedRoom = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.v("MAIN_ACTIVITY", "GetInformationTask finished");
            createFeatures();
            fracHomescreen.update();
        }


    }

    /**
     * Written by GetInformationTask and read by createFeatures after it finishes.
     */
    boolean isConnected;
    boolean isConnectedAsAdmin;
    boolean isDataOnDevice;

    void getInformation() {
        (new GetInformationTask()).execute();
        Log.v("MAIN ACTIVITY", "GetInformationTask started");
        setLoading(true);
    }

    public void setLoading(boolean loading) {
        // Only true has an effect; false leaves the list unchanged.
        if(loading) {
            features.add(new LoadingFeature(this));
        }
    }

    public void checkName() {
        (new GetUserNameTask(thisObj)).execute();
    }

    private void createFeatures() {
        // apply all features to be seen
        clearFreatures();
        if (isDataOnDevice && isConnectedAsAdmin) addFeature(new ExportFeature(this));
        addFeature(new ServerConfigFeature(this));
        if (isDataOnDevice) addFeature(new EnterRoomFeature(this));
        if (isDataOnDevice) addFeature(new ScanFeature(this));
        if (isDataOnDevice) addFeature(new ScanExternalScannerFeature(this));
        if (isConnectedAsAdmin) addFeature(new ImportFeature(this));
        if (isConnectedAsAdmin) {
            addFeature(new ManageAttributesFeature(this));
            addFeature(new ClearDBFeature(this));
            addFeature(new UploadDataFeature(this));
            addFeature(new SynchronizeChangesFeature(this));
        }
    }

    @Override
    protected void onDestroy() {
        GlobalListenerHolder.unregisterGlobalListener(this);
        super.onDestroy();
    }

    private void clearFreatures() {
        features.clear();
    }

    private void addFeature(Feature f) {
        features.add(f);
    }


    // handles the app bar menu actions: add item, apply filter, color key
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the handled items; the color key case falls into default, so it returns
        // whatever the superclass returns.
        boolean retValue = true;
        switch (item.getItemId()) {
            case R.id.action_add_item:
                Toast.makeText(this, R.string.add_item, Toast.LENGTH_SHORT).show();
                startScan();
                break;
            case R.id.action_apply_filter:
                Toast.makeText(this, R.string.apply_Filter, Toast.LENGTH_SHORT).show();
                ((ListFragment) getSupportFragmentManager().findFragmentByTag(LIST_PAGE)).toggleFilterList();

                break;
            case R.id.action_color_key:
                ColorKeyDialog ckd = new ColorKeyDialog();
                ckd.show(getFragmentManager(), "ColorKeyDialog");
                // falls through to the default handling
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onBackPressed() {
        // After a scan, one back press restarts the scanner instead of leaving the page; the flag
        // is cleared first so the next one goes back normally.
        if(flagJustScanned){
            flagJustScanned = false;
            startScan();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.v("MAIN ACTIVITY", "Instance State Saved.");
    }

    public void startScan() {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("SCAN_CAMERA_ID", usedCamera);
        startActivityForResult(intent, SCAN_REQUEST);


    }

    /**
     * Wraps around the device's camera count: with two cameras it goes 0, 1, 0.
     */
    public void nextCamera() {
        usedCamera++;
        if(usedCamera >= Camera.getNumberOfCameras()) usedCamera = 0;
    }

    public void showDetails(ItemId itemId) {
        // set newState
        navigation.setSelectedItemId(R.id.navigation_details);
        // display newState
        fracDetails.setItemById(itemId);
    }

    @Override
    protected void onPostResume() {
        // By now the state may change again, so a transaction whose commit failed earlier is
        // committed here.
        super.onPostResume();
        if(pendingFragmentTransaction != null) {
            pendingFragmentTransaction.commit();
            pendingFragmentTransaction = null;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == FILE_READ_WRITE_REQUEST) {
            for(int i = 0; i < permissions.length; i++) {
                if(permissions[i].equals(READ_FILE_PERMISSION)){
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                        Toast.makeText(this, R.string.noCameraPermissionGranted, Toast.LENGTH_LONG).show();
                    }
                } else Log.w("SCAN ACTIVITY", "Unexpected Permission Request Result: " + permissions[i]+(grantResults[i] == PackageManager.PERMISSION_DENIED ? "NOT GRANTED" : "GRANTED"));
                if(permissions[i].equals(WRITE_FILE_PERMISSION)){
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                        Toast.makeText(this, R.string.noCameraPermissionGranted, Toast.LENGTH_LONG).show();
                    }
                } else Log.w("SCAN ACTIVITY", "Unexpected Permission Request Result: " + permissions[i]+(grantResults[i] == PackageManager.PERMISSION_DENIED ? "NOT GRANTED" : "GRANTED"));
            }
            // ExportFeature asked for these and waits for them; the export starts once all are
            // granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
            if (granted) new ExportFeature(this).call();
        } else {
            Log.w("SCAN ACTIVITY", "Unexpected Permission Request Result: " + requestCode);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("MAIN ACTIVITY", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        for (int i = 0; i < activityResultListeners.size(); i++) {
            activityResultListeners.get(i).onActivityResult(requestCode, resultCode, data);
        }
        if(requestCode == SCAN_REQUEST){
            if(resultCode == RESULT_OK){
                flagJustScanned = true;
                // RESULT carries the scanned text; MANUAL tells whether it was typed in, which
                // selects the foundManually status.
                onSuccessfulScan(data.getStringExtra("RESULT"), data.getBooleanExtra("MANUAL", false));
            } else if(resultCode == DIFFERENT_CAMERA_DESIRED) {
                nextCamera();
                startScan();
            }
        }
    }

    /**
     * Listeners added by registerActivityResultListener; each receives every activity result.
     */
    List<ActivityResultListener> activityResultListeners = new ArrayList<>();

    public void onSuccessfulScan(String scan, boolean manual) {
        // look up the scanned code in the background
        new ProcessScanedDataTask(this, scan, manual).execute();
    }

    /**
     * Resolves a scanned code to items. Lookup tries the raw text, then the asAnlagenNummer form,
     * then the asInventarNummer form, and keeps the first non-empty result. The background step
     * only builds save tasks and a room dialog; onPostExecute runs and shows them on the UI
     * thread.
     */
    public static class ProcessScanedDataTask extends AsyncTask<Void, Void, Void> {
        MainActivity activity; // consider usiing weak references
        String scan;
        boolean manual;
        /**
         * Holds only the most recently created task; saveTasks holds all of them.
         */
        SaveDetailsTask automark;
        ChangeRoomDialog dialog;
        List<ItemId> items;
        ArrayList<de.obledor.embedded.i11ventur.data.operations.SaveDetailsTask> saveTasks;

        ProcessScanedDataTask(MainActivity activity, String scan, boolean manual){
            this.activity = activity;
            this.scan = scan;
            this.manual = manual;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            saveTasks = new ArrayList<SaveDetailsTask>();
            try {
                InventurDao dao = InventurDatabase.getInstance(activity.getApplicationContext()).getInventurDao();
                InventurDaoWrapper daow = InventurDatabase.getInventurDaoW(activity.getApplicationContext());
                UnorderedFields uf = UnorderedFields.getInstance(daow);
                items = dao.findAny(scan);
                if(items.size() == 0)
                    items =dao.findAny(StringNormalizer.asAnlagenNummer(scan));
                if(items.size() == 0)
                    items =dao.findAny(StringNormalizer.asInventarNummer(scan));

                // With several matches, only the first item's state is checked: if it is not
                // foreign, every match is marked found.
                if(items.size() > 1){
                    if(daow.getCurrentState(items.get(0)) != R.color.foreign) {
                        for (ItemId item : items) {
                            automark = new SaveDetailsTask(activity, activity, item, R.color.found, "automatically marked ");
                            saveTasks.add(automark);
                        }
                    }
                } else if (items.size() ==  1) {
                    // A foreign item is not marked, but the room check below still runs for it.
                    if(daow.getCurrentState(items.get(0)) != R.color.foreign) {
                        if(manual) {
                            automark = new SaveDetailsTask(activity, activity, items.get(0), R.color.foundManually, "automatically marked (code entered manually)");
                            saveTasks.add(automark);
                        } else {
                            automark = new SaveDetailsTask(activity, activity, items.get(0), R.color.found, "automatically marked ");
                            saveTasks.add(automark);
                        }
                    }

                    // offer to move the item if it is not in the selected room
                    String filterRoom = UnorderedFields.getInstance(daow).getSelectedRoom();
                    ItemId itemId = items.get(0);
                    AttributeId attributeId = uf.getAttributeIdRoom();
                    String currentRoom = dao.getItemField(itemId, attributeId);

                    // A null current room never equals the selected room, so the dialog is
                    // offered.
                    if(!filterRoom.equals(currentRoom)){
                        dialog = new ChangeRoomDialog();
                        dialog.setEverything(itemId, attributeId, filterRoom);
                    }
                }
            } catch (UnorderedFields.NullValueException e) {
                Log.e("QUICKSCAN", "Failed! AttributeId of Room == NULL_VALUE");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (saveTasks != null) {
                for (SaveDetailsTask sdt : saveTasks) {
                    if (sdt != null) sdt.execute();
                }
            }
            if (dialog != null) {
                dialog.show(activity.getSupportFragmentManager(), "FRD");
            }
            // no matching item: offer to add it
            if(items.size() == 0){
                UnknowenItemDialog dia = new UnknowenItemDialog();
                dia.setEverything(scan);
                dia.show(activity.getSupportFragmentManager(), "UIIDWN");
                Toast.makeText(activity, R.string.noMatch, Toast.LENGTH_LONG).show();
            } else {
                for (ItemId id:items) {
                    Toast.makeText(activity, "Item marked as found", Toast.LENGTH_LONG).show();
                }
               activity.showDetails(items.get(0));
            }
        }
    }



    @Override
    public void onItemClicked(ItemId itemId) {
        showDetails(itemId);
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Returns a new code on each call (3001, 3002, …). Since every listener gets every result,
     * each listener must compare the request code itself.
     */
    public int registerActivityResultListener(ActivityResultListener activityResultListener) {
        this.activityResultListeners.add(activityResultListener);
        this.freeRequestCode ++;
        return this.freeRequestCode;
    }


    /**
     * Reads the stored user name in the background; onPostExecute calls usernameSet on success or
     * usernameNotSet when the value is missing.
     */
    class GetUserNameTask extends  AsyncTask<Void, Void, Void>{

        boolean success = false;
        String name = null;
        MainActivity mainActivity;

        GetUserNameTask(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            UnorderedFields uf = UnorderedFields.getInstance(InventurDatabase.getInventurDaoW(mainActivity));
            try {
                name = uf.getUserName(); //throws Exception in empty database
                success = true;
            } catch (UnorderedFields.NullValueException e ) {
                success = false;
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(success) usernameSet(name);
            else usernameNotSet();
        }
    }

    public void usernameNotSet(){
            // Shows the user-name dialog and gives it this activity.
            MainUsernameDialog mud = new MainUsernameDialog();
            mud.setMainActivity(thisObj);
            mud.show(getFragmentManager(), "SID");
    }

    public void usernameSet(String userName){

    }

    public void scheduleAlarm(){
        // Called from every onResume, so each resume restarts the 15-minute schedule from the
        // current time.
        Intent intent = new Intent(getApplicationContext(), RefreshBroadcstReceiver.class);
        // The same request code and intent are used in cancelAlarm, so both refer to the
        // same PendingIntent and cancel matches it.
        final PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), RefreshBroadcstReceiver.REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Setup periodic alarm every 15 minutes from this point onwards
        long firstMillis = System.currentTimeMillis(); // first run of alarm is immediate
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.cancel(pIntent); //stop old pendings
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, TIME_INTERVALL, pIntent); // repeating, wakes the device on each interval
    }

    public void cancelAlarm() {
        // AlarmManager.cancel removes alarms whose PendingIntent matches, which is why this builds
        // the same one as scheduleAlarm.
        Intent intent = new Intent(getApplicationContext(), RefreshBroadcstReceiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), RefreshBroadcstReceiver.REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.cancel(pIntent); //stop old pendings
    }


    @Override
    public void onDetailsSaved() {
        fracDetails.onDetailsSaved();
        fracList.onDetailsSaved();
        Log.v("ON DETAILS SAVED", "(main activity)");
    }
}
