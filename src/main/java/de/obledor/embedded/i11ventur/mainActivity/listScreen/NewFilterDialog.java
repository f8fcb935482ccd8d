/*
 * Builds a modal dialog where the user sets up one search filter for the item list and hands it to
 * the list fragment. The user picks a row in an attribute list that is loaded from the database on
 * a background task. The status row shows a panel of mutually exclusive status toggles; any other
 * row shows a text field with a like/equal mode. On the positive button, createItemIdSet turns the
 * widget state into an ItemIdSet, optionally wrapped in a Complement, and passes it to the list
 * fragment's Callback. The same widget state is written to the saved-instance bundle and read back
 * in onCreateDialog, so a recreated dialog shows the same choices.
 */
package de.obledor.embedded.i11ventur.mainActivity.listScreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.filter.AllItems;
import de.obledor.embedded.i11ventur.data.filter.Complement;
import de.obledor.embedded.i11ventur.data.filter.Filter;
import de.obledor.embedded.i11ventur.data.filter.ItemIdSet;
import de.obledor.embedded.i11ventur.data.filter.ItemsWithStatus;
import de.obledor.embedded.i11ventur.data.filter.Union;
import de.obledor.embedded.i11ventur.data.filter.UntouchedItems;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

import java.util.List;

import static de.obledor.embedded.i11ventur.data.types.Status.statusToStringId;

/**
 * Acts as its own listener for the dialog buttons, the attribute list and every toggle, so each of
 * the onClick overloads has to tell its sources apart.
 */
public class NewFilterDialog extends DialogFragment implements DialogInterface.OnClickListener, AttributeSelectAdapter.Listener, View.OnClickListener
{

    //callback that receives the newly created search filter
    interface Callback{
        // when the query is set
        public void newSearchFilter(ItemIdSet itemIdSet);
    }



    /**
     * Bundle key whose value is one of the three QUERY_TYPE_ constants; it decides which branch of
     * the restore code in onCreateDialog runs.
     */
    private static final String QUERY_TYPE = "QUERY_TYPE";

    private static final String COMPLEMENT = "COMPLEMENT";

    private static final String QUERY_TYPE_STATUS = "QUERY_TYPE_STATUS";

    private static final String QUERY_TYPE_ATTRUBUTE = "QUERY_TYPE_ATTRIBUTE";

    private static final String QUERY_TYPE_ALL_ATTRIBUTES = "QUERY_TYPE_ALL_ATTRIBUTES";

    private static final String QUERY_STRING = "QUERY_STRING";

    private static final String QUERY_EQUAL = "QUERY_EQUAL";
    /**
     * Adapter selection numbers for the two rows that are not database attributes;
     * attributeSelected compares against STATUS_ATTRIBUTE_NR to switch panels.
     */
    public static final int ANY_ATTRIBUTE_NR = -2;
    public static final int STATUS_ATTRIBUTE_NR = -1;
    public static final int IRREGULAR_COUNT = 2;
    private static final String QUERY_ATTRIBUTE = "QUERY_ATTRIBUTE";
    /**
     * Holds the status value of the checked status toggle; status values here are color resource
     * ids, which statusToStringId also takes.
     */
    private static final String QUERY_STATUS = "QUERY_STATUS";

    /**
     * Only one of the two panels is shown at a time; see switchToTextSearch and
     * switchToStatusSearch.
     */
    ConstraintLayout textSearch, statusSearch;
    ToggleButton found, notFound, edited, commented, foreign, untouched, foundManually, complement;
    TextView textView;
    EditText editText;
    ToggleButton alikeButton, equalButton;
    RecyclerView rw;
    //used to decide how to search
    @Override
    public void onClick(View v) {
        // A click has already flipped the ToggleButton itself, so updateToggleButtons forces the
        // pair back from the equal flag; clicking the checked button therefore leaves it checked.
        if(v.equals(alikeButton)){
            equal = false;
            updateToggleButtons();
        }
        if(v.equals(equalButton)){
            equal = true;
            updateToggleButtons();
        }

        // Status toggles behave like radio buttons: all are cleared, then the clicked one is
        // checked and tinted, even if the click had just unchecked it.
        if(v.equals(found) || v.equals(notFound) || v.equals(edited) || v.equals(commented) || v.equals(untouched) || v.equals(foreign) || v.equals(foundManually)){
            deactivateAll();
            setToggleButton((ToggleButton) v, true);
        }
        // Complement toggles independently; its checked state is already flipped, so this call
        // only applies the matching tint.
        if (v.equals(complement)){
            setToggleButton((ToggleButton) v, ((ToggleButton) v).isChecked());
        }

    }

    /**
     * deactivates all status buttons for exclusive selection
     */
    void deactivateAll(){
        // Also resets each button's tint to the unselected color, because it goes through
        // setToggleButton.
        setToggleButton(found, false);
        setToggleButton(notFound, false);
        setToggleButton(edited, false);
        setToggleButton(commented, false);
        setToggleButton(foreign, false);
        setToggleButton(untouched, false);
        setToggleButton(foundManually, false);
    }

    /**
     * updates the toggle buttons for exclusive selection
     */
    void updateToggleButtons(){
        // Keeps exactly one of the two mode buttons checked; with equal false, for example, alike
        // is checked and equal is not.
        setToggleButton(alikeButton, !equal);
        setToggleButton(equalButton, equal);
    }

    /**
     * sets the given toggle button to the checked state checked, also changes the button color
     * @param t ToggleButton widget
     * @param checked boolean
     */
    void setToggleButton(ToggleButton t, boolean checked){
        // The tint mirrors the checked state: found color when checked, deinventarized color when
        // unchecked.
        if(!checked){
            tintButton(t, R.color.deinventarized);
        }
        else{
            tintButton(t, R.color.found);
        }
        t.setChecked(checked);
    }


    // Attribute Selection
    List<Attribute> attributes;


    /**
     * Loads all attributes off the main thread and then hands them to the adapter on the main
     * thread.
     */
    class UpdateAttributesTask extends AsyncTask<Void, Void, Void>{

        Exception e = null;
        NewFilterDialog newFilterDialog;

        public UpdateAttributesTask(NewFilterDialog dialog) {
            super();
            newFilterDialog =dialog;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Writes the list straight into the dialog field; it is read only in
                // onUpdateAttributes, after the background work has finished.
                newFilterDialog.attributes = InventurDatabase.getInstance(NewFilterDialog.this.getActivity().getApplicationContext()).getInventurDao().getAttributes();
            }catch (Exception e){
                this.e = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread after onCreateDialog has returned, so the
            // adapter assigned after execute() already exists by then.
            newFilterDialog.onUpdateAttributes();
        }
    }
    private void onUpdateAttributes() {
        adapter.setAttributeList(attributes);
    }

    private void tintButton(ToggleButton button, int colorId){

        // From Lollipop on, a color filter with SRC_IN recolors the background drawable; older
        // versions wrap it with DrawableCompat, tint it and set the unwrapped drawable back.
        final int color = ContextCompat.getColor(getActivity(), colorId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            Drawable wrapDrawable = DrawableCompat.wrap(button.getBackground());
            DrawableCompat.setTint(wrapDrawable, color);
            button.setBackgroundDrawable(DrawableCompat.unwrap(wrapDrawable));
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The selected row index is saved in every case; on restore it is used only for the
        // attribute query type.
        outState.putBoolean(QUERY_EQUAL, equal);
        outState.putInt(QUERY_ATTRIBUTE, adapter.selected);
        try {
            // getSelectedAttribute throws StatusSelectedException when the status row is selected,
            // and a null result means any attribute, so the query type is chosen by these three
            // outcomes.
            selectedAttribute = adapter.getSelectedAttribute();
            if (selectedAttribute == null) {
                outState.putString(QUERY_TYPE, QUERY_TYPE_ALL_ATTRIBUTES);
            } else
              outState.putString(QUERY_TYPE, QUERY_TYPE_ATTRUBUTE);
            outState.putString(QUERY_STRING, editText.getText().toString());
        } catch (AttributeSelectAdapter.StatusSelectedException e) {
            outState.putString(QUERY_TYPE, QUERY_TYPE_STATUS);
            // Status toggles are exclusive, so at most one of these puts runs. If none is checked,
            // QUERY_STATUS is left out and the restore switch matches no case. The text query is
            // not saved in this branch.
            if (found.isChecked()) {
                outState.putInt(QUERY_STATUS, R.color.found);
            }
            if (foundManually.isChecked()) {
                outState.putInt(QUERY_STATUS, R.color.foundManually);
            }
            if (notFound.isChecked()) {
                outState.putInt(QUERY_STATUS, R.color.notFound);
            }
            if (edited.isChecked()) {
                outState.putInt(QUERY_STATUS, R.color.edited);
            }
            if (commented.isChecked()) {
                outState.putInt(QUERY_STATUS, R.color.commented);
            }
            if (untouched.isChecked()) {
                outState.putInt(QUERY_STATUS, R.color.untouched);
            }
            if (foreign.isChecked()) {
                outState.putInt(QUERY_STATUS, R.color.foreign);
            }
        }
        // Saved for every query type, because the complement applies to text and status filters
        // alike.
        outState.putBoolean(COMPLEMENT, complement.isChecked());
    }

    /**
     * Dialog heading and search-field hint; when they are still null, onCreateDialog falls back to
     * "Search..." and "...".
     */
    String title, hint;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because AlertDialog.Builder.setView attaches the view
        // itself.
        final View view = inflater.inflate(R.layout.dialog_filter_config, null);

        editText = view.findViewById(R.id.search);
        textView = view.findViewById(R.id.title);
        alikeButton = view.findViewById(R.id.like);
        equalButton = view.findViewById(R.id.equal);
        textSearch = view.findViewById(R.id.textSearch);
        statusSearch = view.findViewById(R.id.statusSearch);

        found = view.findViewById(R.id.found);
        notFound = view.findViewById(R.id.notFound);
        edited = view.findViewById(R.id.edited);
        commented = view.findViewById(R.id.commented);
        foreign = view.findViewById(R.id.foreign);
        untouched = view.findViewById(R.id.untouched);
        foundManually = view.findViewById(R.id.foundManually);

        complement = view.findViewById(R.id.complement);



        alikeButton.setOnClickListener(this);
        equalButton.setOnClickListener(this);

        found.setOnClickListener(this);
        notFound.setOnClickListener(this);
        edited.setOnClickListener(this);
        commented.setOnClickListener(this);
        complement.setOnClickListener(this);
        foreign.setOnClickListener(this);
        untouched.setOnClickListener(this);
        foundManually.setOnClickListener(this);



        rw = view.findViewById(R.id.attributes);
        // update attributes
        new UpdateAttributesTask(this).execute();
        // Created after the load task is started; this is fine only because the task's result is
        // delivered later on the main thread.
        adapter = new AttributeSelectAdapter(this, getActivity());
        rw.setAdapter(adapter);
        rw.setLayoutManager(new LinearLayoutManager(rw.getContext()));


        if(title == null){
            title = "Search...";
        }
        if(hint == null){
            hint = "...";
        }
        editText.setHint(hint);
        textView.setText(title);


        builder.setView(view)
                // Add action buttons
                .setNegativeButton(R.string.abort, this)
                .setPositiveButton(R.string.done, this);
        // The dialog cannot be dismissed by back or an outside touch, only by its two buttons.
        setCancelable(false);
        // make standard view visible
        switchToTextSearch();
        // The text panel was made visible just before this as the default; a saved status query
        // type switches it to the status panel instead.
        if (savedInstanceState != null) {
            editText.setText(savedInstanceState.getString(QUERY_STRING, ""));
            equal = savedInstanceState.getBoolean(QUERY_EQUAL);
            // QUERY_TYPE is always written by onSaveInstanceState, so getString is expected to
            // return one of the three constants here.
            if (savedInstanceState.getString(QUERY_TYPE).equals(QUERY_TYPE_ALL_ATTRIBUTES)) {
                adapter.setSelected(ANY_ATTRIBUTE_NR);
                switchToTextSearch();
            }

            if (savedInstanceState.getString(QUERY_TYPE).equals(QUERY_TYPE_ATTRUBUTE)) {
                adapter.setSelected(savedInstanceState.getInt(QUERY_ATTRIBUTE));
                switchToTextSearch();
            }
            if (savedInstanceState.getString(QUERY_TYPE).equals(QUERY_TYPE_STATUS)) {
                adapter.setSelected(STATUS_ATTRIBUTE_NR);
                switchToStatusSearch();
                // Each case clears all status toggles and then checks the one whose status was
                // saved; a missing key reads as 0 and matches no case.
                switch (savedInstanceState.getInt(QUERY_STATUS)) {
                    case R.color.commented:
                        deactivateAll();
                        setToggleButton(commented, true);
                        break;
                    case R.color.edited:
                        deactivateAll();
                        setToggleButton(edited, true);
                        break;
                    case R.color.foreign:
                        deactivateAll();
                        setToggleButton(foreign, true);
                        break;
                    case R.color.found:
                        deactivateAll();
                        setToggleButton(found, true);
                        break;
                    case R.color.foundManually:
                        deactivateAll();
                        setToggleButton(foundManually, true);
                        break;
                    case R.color.notFound:
                        deactivateAll();
                        setToggleButton(notFound, true);
                        break;
                    case R.color.untouched:
                        deactivateAll();
                        setToggleButton(untouched, true);
                        break;
                }
            }
            // setChecked alone would not tint the button, so setToggleButton is called with the
            // restored value.
            complement.setChecked(savedInstanceState.getBoolean(COMPLEMENT));
            setToggleButton(complement, complement.isChecked());
        }
        // Runs on both a fresh and a restored dialog; on a fresh one equal is false, so the alike
        // button starts checked.
        updateToggleButtons();


        return builder.create();
    }

    /**
     * Its selected index and getSelectedAttribute drive both saving and filter creation.
     */
    AttributeSelectAdapter adapter;


    Attribute selectedAttribute;
    /**
     * True for exact matching, false for substring matching; only the alike/equal buttons and
     * restore change it.
     */
    boolean equal;
    @Override
    public void attributeSelected(int nr) {
        Log.v("NEW FILTER DIALOG", "Attribute Selected: " + nr);
        // Called by the adapter when a row is chosen; every row except the status row uses the
        // text panel.
        if (nr == STATUS_ATTRIBUTE_NR) {
            switchToStatusSearch();
        } else {
            switchToTextSearch();
        }
    }

    public void switchToTextSearch(){
        textSearch.setVisibility(View.VISIBLE);
        // INVISIBLE still reserves space, so the hidden panel also gets height 0 to collapse it,
        // while the shown one wraps its content.
        textSearch.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        statusSearch.setVisibility(View.INVISIBLE);
        statusSearch.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    public void switchToStatusSearch() {
        statusSearch.setVisibility(View.VISIBLE);
        statusSearch.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textSearch.setVisibility(View.INVISIBLE);
        textSearch.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }



    /**
     * Starts from AllItems, so a status search with no toggle checked yields every item, or none
     * once complemented.
     */
    private ItemIdSet createItemIdSet(){
        ItemIdSet ret = new AllItems();
        try {
            selectedAttribute = adapter.getSelectedAttribute();

            String query = editText.getText().toString();
            // Like mode wraps the text in % wildcards, for example "pen" becomes "%pen%"; an empty
            // text becomes "%%".
            if(!equal){
                query = "%"+query+"%";
            }

            // A chosen attribute filters on its id and name; a null id with the any-attribute
            // label stands for a search across all attributes.
            if (selectedAttribute != null) {
                ret = new Filter(selectedAttribute.getAttributeId(), selectedAttribute.attributeName, query, equal);
            } else {
                ret = new Filter(null, getActivity().getString(R.string.anyAttribue), query, equal);
            }
        } catch (AttributeSelectAdapter.StatusSelectedException e) {
            // Found covers both automatic and manual finds, so it is built as a union of the two
            // statuses under the found label.
            if (found.isChecked()) {
                ret = new Union(
                        new ItemsWithStatus(R.color.found, getString(statusToStringId(R.color.found))),
                        new ItemsWithStatus(R.color.foundManually, getString(statusToStringId(R.color.foundManually))),
                        getString(statusToStringId(R.color.found)));
            }
            if (foundManually.isChecked()) {
                ret = new ItemsWithStatus(R.color.foundManually, getString(statusToStringId(R.color.foundManually)));
            }
            if (notFound.isChecked()) {
                ret = new ItemsWithStatus(R.color.notFound, getString(statusToStringId(R.color.notFound)));
            }
            if (edited.isChecked()) {
                ret = new ItemsWithStatus(R.color.edited, getString(statusToStringId(R.color.edited)));
            }
            if (commented.isChecked()) {
                ret = new ItemsWithStatus(R.color.commented, getString(statusToStringId(R.color.commented)));
            }
            // Untouched uses its own filter type instead of ItemsWithStatus.
            if (untouched.isChecked()) {
                ret = new UntouchedItems(getString(statusToStringId(R.color.untouched)));
            }
            // Foreign likewise includes the foreignRecognized status through a union labelled
            // foreign.
            if (foreign.isChecked()) {
                ret = new Union(new ItemsWithStatus(R.color.foreign, getString(statusToStringId(R.color.foreign))),
                        new ItemsWithStatus(R.color.foreignRecognized, getString(statusToStringId(R.color.foreignRecognized))),
                        getString(statusToStringId(R.color.foreign)));
            }
        }
        // Applied last, so it negates whatever was built above, including the AllItems default.
        if(complement.isChecked()){
            ret = new Complement(ret);
        }


        return ret;
    }
    // passes the new filter to the list fragment when the positive button is pressed
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button builds a filter; this assumes the host is MainActivity and that
        // its list fragment implements Callback, or the casts throw.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // get activity
            ((Callback)((MainActivity)getActivity()).getListFragment()).newSearchFilter(createItemIdSet());
        }
    }


}
