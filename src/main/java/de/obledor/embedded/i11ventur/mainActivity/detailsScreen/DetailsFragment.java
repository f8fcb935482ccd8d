/*
 * Shows one inventory item's attributes, status colour and history, and turns button presses,
 * text-dialog input and scan results into SaveDetailsTask runs that record a new state, a comment
 * or an attribute value. Each of these changes, and each save reported back through
 * onDetailsSaved, starts a GetDetailsTask that reloads the item in the background and then redraws
 * the card through onUpdateDetails. The fields details, color, isAdmin, forignItem and itemHistory
 * are filled only by that task's onPostExecute and are read while rendering. An item with no
 * attributes is turned into VOID_ITEM, which disables the action buttons.
 */
package de.obledor.embedded.i11ventur.mainActivity.detailsScreen;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.operations.SaveDetailsTask;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.data.types.KeyValuePair;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import de.obledor.embedded.i11ventur.mainActivity.ScanModule;
import de.obledor.embedded.i11ventur.mainActivity.TextInputDialog;

import java.util.ArrayList;
import java.util.List;

public class DetailsFragment extends  Fragment implements DetailsAdapter.Listener, View.OnClickListener, TextInputDialog.Listener, ScanModule.Listener, SaveDetailsTask.DetailsSavedListener {
    /**
     * Request code handed to ScanModule so the activity result of a scan can be matched to this
     * fragment.
     */
    public static final int SCAN_REQUEST = 23;
    private ItemId itemId;
    /**
     * Marks that no item with attributes is shown; rendering disables all three buttons while
     * itemId equals it.
     */
    static final ItemId VOID_ITEM = new ItemId(-1L);
    public ScanModule scanModule;
    DetailsAdapter adapter ;
    Button  commentButton;
    Button found;
    Button notFound;
    /**
     * An attribute edit waiting to be sent together with a comment; it is executed and cleared on
     * comment submit or in onSaveInstanceState.
     */
    SaveDetailsTask heldBackChange = null;
    SaveDetailsTask pendingChange = null;
    /**
     * Set by GetDetailsTask when the loaded id is below -1.
     */
    boolean forignItem = false;
    boolean isAdmin= false;
    EditText commentText;
    TextView statusText ;
    TextView historyText;
    String itemHistory;
    /**
     * Colour resource id of the item's current state; it stays 0 until the first load finishes.
     */
    int color;
    private boolean commentFieldShowen;

    List<KeyValuePair> details = new ArrayList<>(0);


    /**
     * Applies commentFieldShowen to the layout, using height 0 to hide the field. The null check
     * matters because setItemById can call this before onCreateView has found the view.
     */
    void updateCommentField(){
        if(commentFieldShowen){
            commentFieldShowen=true;
            if(commentText!=null){
                commentText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }else{
            commentFieldShowen=false;
            if(commentText!=null){
                commentText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
        }
    }

    void showCommentField(){
        commentFieldShowen=true;
        updateCommentField();
    }

    void hideCommentField(){
        commentFieldShowen=false;
        updateCommentField();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("DETAILS FRAGMENT","Created Instance");
        // On a fresh start an id already given through setItemById is kept; only a missing id
        // becomes VOID_ITEM.
        if(savedInstanceState!=null){
            itemId = new ItemId(savedInstanceState.getLong("ITEM_ID"));
            commentFieldShowen =savedInstanceState.getBoolean("COMMENT_FIELD_SHOWEN");
            Log.v("DETAILS FRAGMENT","Restored item itemId itemId="+itemId);
        }else {
            if(itemId==null)
                itemId= VOID_ITEM;
            Log.v("DETAILS FRAGMENT","created new itemId itemId="+itemId);
        }
        // Registering with the host lets activity results reach the scan module; the cast requires
        // the host to be a MainActivity.
        scanModule = new ScanModule(getActivity(),this, SCAN_REQUEST);
        ((MainActivity)getActivity()).registerActivityResultListener(scanModule);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_details, container, false);
        statusText = v.findViewById(R.id.statusText);
        found = v.findViewById(R.id.found);
        notFound = v.findViewById(R.id.notFound);
        commentButton = v.findViewById(R.id.commentButton);
        found.setOnClickListener(this);
        notFound.setOnClickListener(this);
        commentButton.setOnClickListener(this);

        RecyclerView rw =v.findViewById(R.id.details);

        Log.v("DETAILS FRAGMENT","Viewcrated update called itemId="+itemId);
        // The task starts before the adapter exists, but its onPostExecute runs on the main thread
        // only after this method returns, so the adapter is set by then.
        new GetDetailsTask().execute();

        adapter = new DetailsAdapter(this);
        adapter.setListener(this);
        rw.setAdapter(adapter);
        rw.setLayoutManager(new LinearLayoutManager(rw.getContext()));
        commentText = v.findViewById(R.id.commentText);
        historyText = v.findViewById(R.id.textView3);

        updateCommentField();

        onUpdateDetails();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.details_menu,menu);
    }



    @Override
    public void onElementClicked(int id) {

    }

    @Override
    public void onQuickEditButtonPressed(int id) {

    }

    @Override
    public void onEditButtonPressed(int id) {

        Bundle b = new Bundle();
        // id is the position in details; attrId travels in the bundle so onTextInput or
        // onNeutalButton know which attribute to update.
        b.putInt("attrId",details.get(id).attributeId.value);
        b.putString("hint",details.get(id).key);
        b.putString("question","Enter new Value");
        TextInputDialog dialog = new TextInputDialog();
        dialog.setArguments(b);
        dialog.setListener(this);
        dialog.show(getActivity().getFragmentManager(),"SID");
    }



    @Override
    public void onScanEditButtonPressed(int id) {
        Bundle b = new Bundle();
        // This bundle comes back as "INFO" in onSuccessfulScan.
        b.putInt("attrId",details.get(id).attributeId.value);
        scanModule.startScan(b);

    }

    @Override
    public void onClick(View v) {
        // Found records foreignRecognized for a foreign item and found otherwise.
        if(v.equals(found)){
            if(forignItem){
                new SaveDetailsTask(getActivity(),this,itemId,R.color.foreignRecognized,"" ).execute();
            }else {
                new SaveDetailsTask(getActivity(),this,itemId,R.color.found,"" ).execute();
            }
        }
        else if( v.equals(notFound)){
            new SaveDetailsTask(getActivity(),this,itemId,R.color.notFound,"" ).execute();
        }

        if(v.equals(commentButton)){

            if(commentFieldShowen){
                //comment sending
                String comment = commentText.getText().toString();

                // The length check applies only when no edit is held back. For example "ok" (2
                // characters) alone shows the tooShort toast and saves nothing, yet the field
                // still closes; with a pending edit even an empty comment is sent along.
                if(heldBackChange ==null ){
                    if(comment.length()>2) {
                        heldBackChange = new SaveDetailsTask(getActivity(), this);
                        heldBackChange.setItemID(itemId);
                    }else{
                        Toast.makeText(getActivity(),R.string.tooShort,Toast.LENGTH_LONG).show();
                    }
                }

                if(heldBackChange!=null){
                    heldBackChange.setComment(comment);
                    // Both paths end here with the commented state requested, whether or not an
                    // attribute edit rides along.
                    heldBackChange.setNewState(R.color.commented);
                    heldBackChange.execute();
                    heldBackChange =null;
                }

                hideCommentField();
                commentButton.setText(R.string.comment);
            }else{
                // Opening the field clears any text left from an earlier comment.
                commentText.setText("");
                //just open comment field
                commentButton.setText(R.string.submit);
                showCommentField();
            }
        }

        // Every click reloads the item, including clicks that only open the comment field.
        new GetDetailsTask().execute();
    }

    @Override
    public void onAbort(Bundle b) {

    }

    @Override
    public void onTextInput(Bundle b, String input) {
        // Positive dialog input is saved at once with the edited state.
        SaveDetailsTask sr = new SaveDetailsTask(getActivity(),this,itemId, R.color.edited,"");
        sr.addAttributeUpdate(new AttributeUpdate(itemId, new AttributeId(b.getInt("attrId")),input));
        sr.execute();
        new GetDetailsTask().execute();
    }

    @Override
    public void onNeutalButton(Bundle b, String input) {
        // The edit is held back and the comment button pressed for the user: with the field closed
        // it opens and the edit waits for submit; with it open, the typed comment is sent with the
        // edit right away.
        heldBackChange = new SaveDetailsTask(getActivity(),this,itemId, R.color.edited,"");
        heldBackChange.addAttributeUpdate(new AttributeUpdate(itemId, new AttributeId(b.getInt("attrId")),input));
        onClick(commentButton);
    }

    @Override
    public void onSuccessfulScan(Bundle s) {
        SaveDetailsTask sr = new SaveDetailsTask(getActivity(),this,itemId, R.color.edited,"");
        // attrId comes from the "INFO" bundle set in onScanEditButtonPressed, and "RESULT" holds
        // the scanned text.
        sr.addAttributeUpdate(new AttributeUpdate(itemId,new AttributeId(s.getBundle("INFO").getInt("attrId")),s.getString("RESULT")));
        sr.execute();
        new GetDetailsTask().execute();

    }

    void enableButtons() {
        commentButton.setEnabled(true);
        found.setEnabled(true);
        notFound.setEnabled(true);
    }

    void disableButtons() {
        commentButton.setEnabled(false);
        found.setEnabled(false);
        notFound.setEnabled(false);
    }

    @Override
    public void onDetailsSaved() {
        // Reloading after each save lets the shown state and history include the change.
        new GetDetailsTask().execute();
    }


    private void onUpdateDetails(){


        //load static data into screen
        if(getView()==null){
            //NOOP
        }else {
            adapter.notifyDataSetChanged();
            CardView cv = getView().findViewById(R.id.detailsCard);
            // A color of 0, meaning nothing loaded yet, falls back to the void_item colour.
            cv.setCardBackgroundColor(ContextCompat.getColor(getActivity().getBaseContext(), color != 0 ? color : R.color.void_item));

            statusText.setText(getText(R.string.status) + ": " + getText(de.obledor.embedded.i11ventur.data.types.Status.statusToStringId(color)));
            conciderForeign();

            adapter.notifyDataSetChanged();
            if (VOID_ITEM.equals(itemId)) {
                disableButtons();
            } else {
                enableButtons();
            }

            historyText.setText(itemHistory);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A held-back edit is executed here so it is not dropped along with the fragment. An
        // AsyncTask runs only once, so the reference is cleared, as in onClick.
        outState.putLong("ITEM_ID",itemId.value);
        outState.putBoolean("COMMENT_FIELD_SHOWEN", commentFieldShowen);

        if(heldBackChange !=null){
            heldBackChange.execute();
            heldBackChange = null;
        }
    }

    /**
     * Without an activity the id is only stored; onCreateView's load then shows it.
     */
    public void setItemById(ItemId id) {
        hideCommentField();
        itemId =id;
        if(getActivity()!=null)
            new GetDetailsTask().execute();
    }

    /**
     * For a foreign item only an admin gets a usable button, labelled recognized; others get it
     * hidden and disabled.
     */
    void conciderForeign(){
        if (forignItem) {
            found.setText(R.string.recognized);
            if(isAdmin){
                found.setVisibility(View.VISIBLE);
                found.setEnabled(true);
            }else{
                found.setVisibility(View.INVISIBLE);
                found.setText(R.string.no);
                found.setEnabled(false);
            }
        } else {
            found.setVisibility(View.VISIBLE);
            found.setText(R.string.found);
            found.setEnabled(true);
        }
    }

    /**
     * Loads the attributes, state and history of itemId off the main thread. The task's own fields
     * of the same names are written here, starting from the item shown when the task was made.
     * onPostExecute copies them to the fragment on the main thread, unless another item was set
     * meanwhile; its own task shows that one. Fields an item without attributes does not load keep
     * their defaults, so nothing of the previous item stays.
     */
    class GetDetailsTask extends  AsyncTask<Void,Void,Void>{
        /**
         * Captured when the task is built. onPostExecute compares it by reference, so once
         * setItemById stores a different ItemId object, this task's results are dropped.
         */
        final ItemId requested = DetailsFragment.this.itemId;
        ItemId itemId = requested;
        List<KeyValuePair> details;
        int color;
        boolean isAdmin;
        boolean forignItem;
        String itemHistory;

        @Override
        protected Void doInBackground(Void... params) {
            //fill database access object
            InventurDaoWrapper daow = InventurDatabase.getInventurDaoW(getActivity());
            InventurDao dao = daow.getDao();

            details =dao.getAttributesOf(itemId);

            // For example an id with no attribute rows becomes VOID_ITEM with the void_item
            // colour, while isAdmin and forignItem stay false and itemHistory stays null.
            if(details.size()==0) {
                itemId = VOID_ITEM;
                color = R.color.void_item;
            }else{
                UnorderedFields uf = UnorderedFields.getInstance(daow);
                //query for forignItmes
                isAdmin = uf.isConnectedAsAdmin();
                // For example -5 counts as foreign, while -1 (VOID_ITEM) and any id of 0 or above
                // do not.
                forignItem = itemId.value < -1;
                itemHistory = daow.getItemHistory(itemId);
                List<Integer> state = dao.getCurrentState(itemId);
                // The first state row is the colour id; an item with no state rows shows as
                // untouched.
                color = state.size()==0 ? R.color.untouched : state.get(0);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(DetailsFragment.this.itemId == requested){
                DetailsFragment.this.itemId = itemId;
                DetailsFragment.this.details = details;
                DetailsFragment.this.color = color;
                DetailsFragment.this.isAdmin = isAdmin;
                DetailsFragment.this.forignItem = forignItem;
                DetailsFragment.this.itemHistory = itemHistory;
            }
            // The screen is redrawn even when the results were dropped.
            onUpdateDetails();
        }
    }


}
