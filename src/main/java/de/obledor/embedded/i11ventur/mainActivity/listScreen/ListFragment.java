/*
 * Shows the items matching the current selection, an ItemIdSet, as a list, with a collapsible
 * filter bar above it built from the selection split into parts by liniarise. Adding or removing a
 * filter edits that flat list, rebuilds the selection with ItemIdSetFactory.delinearise, then
 * calls refresh. refresh starts a RefreshItemsTask that queries the database off the main thread.
 * Back on the main thread, the task hands item texts and colors to ListAdapter, redraws the filter
 * bar and may raise a notification about items with the foreign status. Item taps are forwarded to
 * the hosting activity, which must implement Listener.
 */
package de.obledor.embedded.i11ventur.mainActivity.listScreen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.filter.AllItems;
import de.obledor.embedded.i11ventur.data.filter.ItemIdSet;
import de.obledor.embedded.i11ventur.data.filter.ItemIdSetFactory;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Listener}
 * interface.
 */
public class ListFragment extends Fragment
        implements ListAdapter.Listener, ListFilterListAdapter.Listener, NewFilterDialog.Callback {

    /**
     * Created in onCreate, before onCreateView needs it, so task results can be handed to it
     * whenever a refresh finishes.
     */
    private ListAdapter listAdapter;

    private Listener mListener;

    List<ItemId> items;
    List<AttributeId> attributes;
    private LinearLayout filterMenu;

    /**
     * Saved and restored under the key filterShowen, so the bar keeps its open or closed state
     * when the fragment is recreated.
     */
    private boolean isFilterMenuShowen;

    RecyclerView filterListRecyclerView;
    ListFilterListAdapter filteradapter;

    /**
     * Never null after onCreate, because a missing saved state falls back to AllItems;
     * RefreshItemsTask reads it when the task runs, not when it is started.
     */
    private ItemIdSet selection;

    /**
     * Written only in onPostExecute on the main thread, together with items and colors, so all
     * three describe the same rows in the same order, which onElementClicked relies on.
     */
    String[][] itemFields;
    int[] colors;
    /**
     * Flat list of the selection's parts shown by the filter bar; ListFilterListAdapter reads it
     * directly, so it is rebuilt whenever selection changes.
     */
    List<ItemIdSet> selectionLinear;
    /**
     * Kept from the first attach on. RefreshItemsTask uses it, since a task can outlive the
     * fragment's attachment, when getActivity() gives null.
     */
    private Context context;

    public void setSelection(ItemIdSet selection) {
        Log.e("LIST_FRAGMENT", "SELECTIONSET: " + selection + "; " +
                "isVisible?:" + isVisible());
        this.selection = selection;
        // Keeps the filter bar in step with the new selection; the next task's onPostExecute
        // redraws it.
        selectionLinear = selection.liniarise();
        refresh();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ListFragment() {
        super();
    }


    // region Life-Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listAdapter = new ListAdapter();
        // Restores the state written by onSaveInstanceState; the selection is rebuilt from its own
        // nested bundle.
        if (savedInstanceState!=null) {
            isFilterMenuShowen = savedInstanceState.getBoolean("filterShowen");
        }

        //Get Selection or set to default
        if (savedInstanceState!=null) {
            selection = ItemIdSetFactory.createItemIdSet(savedInstanceState.getBundle("selection"));
            Log.v("LIST FRAGMENT", savedInstanceState.toString());
            Log.v("LIST FRAGMENT", selection.toString());
        }
        // Covers a first start, and a restore whose factory call gave null.
        if (selection==null) {
            selection = new AllItems();
        }
        selectionLinear = selection.liniarise();

        this.setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("filterShowen", isFilterMenuShowen);
        // The selection writes itself into a nested bundle, which ItemIdSetFactory.createItemIdSet
        // reads back in onCreate.
        outState.putBundle("selection", selection.getInstanceState());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_menu, menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        RecyclerView listRecyclerView = v.findViewById(R.id.list_list);
        listAdapter.setListener(this);
        listRecyclerView.setAdapter(listAdapter);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(listRecyclerView.getContext()));
        // Runs before filteradapter exists; onPostExecute checks it for null, and the filter bar
        // is filled once its adapter is attached below.
        refresh();

        filterListRecyclerView = v.findViewById(R.id.list_filter_list);
        filteradapter = new ListFilterListAdapter();
        // Must come before setAdapter, because the adapter's getItemCount reads this fragment's
        // selectionLinear.
        filteradapter.setFragment(this);
        filteradapter.setListener(this);
        filterListRecyclerView.setAdapter(filteradapter);
        // The flow layout wraps filter cards onto new lines instead of placing them in one
        // scrolling row.
        RecyclerView.LayoutManager lm = new FlowLayoutManager();
        lm.setAutoMeasureEnabled(true);
        filterListRecyclerView.setLayoutManager(lm);


        filterMenu = v.findViewById(R.id.filterMenu);
        // filterMenu exists only from here on, so the restored flag is applied here rather than in
        // onCreate.
        if (isFilterMenuShowen) {
            showFilterList();
        } else {
            hideFilterList();
        }

        return v;
    }

    private void addFilter(ItemIdSet f)
    {
        Log.v("ItemSets", "selection vorher" + selection);
        // Re-derived from selection first, so the edit starts from the current selection. For
        // example, a selection linearised to [A, B] with C added gives [A, B, C], which
        // delinearise turns into the new selection.
        selectionLinear = selection.liniarise();
        Log.v("ItemSets", "selection linearisiert" + selectionLinear);
        selectionLinear.add(f);
        Log.v("ItemSets", "selection linearisiert mit +1" + selectionLinear);
        selection = ItemIdSetFactory.delinearise(selectionLinear);
        Log.v("ItemSets", "selection hinterher" + selection);
        refresh();
    }

    private void removeFilter(int i)
    {
        Log.v("ItemSets", "selection vorher" + selection);
        selectionLinear = selection.liniarise();
        Log.v("ItemSets", "selection linearisiert" + selectionLinear);
        // i is the tapped card's position in the filter bar, which equals its index in
        // selectionLinear; remove(int) removes by index.
        selectionLinear.remove(i);
        Log.v("ItemSets", "selection linearisiert mit +1" + selectionLinear);
        selection = ItemIdSetFactory.delinearise(selectionLinear);
        Log.v("ItemSets", "selection hinterher" + selection);
        refresh();
    }

    public void toggleFilterList() {
        if (isFilterMenuShowen) {
            hideFilterList();
        } else {
            showFilterList();
        }
    }

    public void showFilterList() {
        isFilterMenuShowen = true;
        filterMenu.setVisibility(View.VISIBLE);
        // The bar is 100 pixels tall when shown, and forcing a layout on the visible cards makes
        // them re-measure within the new height.
        filterMenu.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        for (int i = 0; i < filterListRecyclerView.getChildCount(); ++i) {
            filterListRecyclerView.getChildAt(i).forceLayout();
        }
    }

    public void hideFilterList() {
        isFilterMenuShowen = false;
        // Height 0 as well as INVISIBLE, since INVISIBLE alone would still reserve the bar's
        // space.
        filterMenu.setVisibility(View.INVISIBLE);
        filterMenu.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context.getApplicationContext();
        Log.v("ATTACH CONTEXT", "" + context);
        // The host must implement Listener; any other context fails at once with a
        // RuntimeException.
        if (context instanceof Listener) {
            mListener = (Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    // endregion

    @Override
    public void onElementClicked(View v, int id) {
        // id is the row position from ListAdapter, and it is valid as an index into items because
        // both come from the same task result.
        mListener.onItemClicked(items.get(id));
    }

    /**
     * Reloads the shown items of the current selection in the background.
     */
    public void refresh() {
        // Each call starts a new task; every task that finishes overwrites the shown data, so the
        // last one to finish wins.
        new RefreshItemsTask().execute();
    }

    public void onDetailsSaved() {
        refresh();
    }

    private void onUpdateItemFields() {
        listAdapter.setItemFields(itemFields, colors, items);
    }

    @Override
    public void onFilterElementClicked(View v, int id) {
        Toast.makeText(getContext(), "" + id, Toast.LENGTH_LONG).show();
        // id is the filter's index in selectionLinear, as set by ListFilterListAdapter.
        removeFilter(id);
        refresh();
    }

    @Override
    public void onNewFilterClicked() {
        Toast.makeText(getContext(), "Add Filter...", Toast.LENGTH_SHORT).show();
        NewFilterDialog newFilterDialog = new NewFilterDialog();
        newFilterDialog.show(getActivity().getFragmentManager(), "NFid");
    }

    public void newSearchFilter(ItemIdSet filter) {
        // Appends the given set as one more filter and refreshes, through addFilter.
        addFilter(filter);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface Listener {
        void onItemClicked(ItemId item);
    }


    /**
     * Loads the items of the current selection, their top attribute values and their state colors
     * off the main thread. The task's own fields of the same names are written here. onPostExecute
     * copies them to the fragment on the main thread and hands them to the adapter.
     */
    private class RefreshItemsTask extends AsyncTask<Void, Void, Void> {
        List<ItemId> items;
        List<AttributeId> attributes;
        String[][] itemFields;
        int[] colors;
        /**
         * Number of items whose status is the foreign marker; it is shown in the notification
         * text.
         */
        int forignItemsCount=0;
        boolean throwNotification =false;
        @Override
        protected Void doInBackground(Void... voids) {
            InventurDaoWrapper daow = InventurDatabase.getInventurDaoW(context);
            InventurDao dao = daow.getDao();
            UnorderedFields uf = UnorderedFields.getInstance(daow);
            // Read once on the background thread; below, it decides whether the foreign-items
            // notification may fire.
            boolean isConnectedAsAdmin = uf.isConnectedAsAdmin();

            Log.v("FILTER SET", "Refreshing Items of this Set: " + selection);
            //Liste der angezeigten Items
            items = selection.getIdList(daow.getDao());

            //Liste der angezeigten Eigenschaften aufbauen
            //TODO: Dynamisch setzen
            attributes = InventurDatabase.getInstance(context).getInventurDao().getTopAttributes();
            // Four slots per row match ListAdapter's four columns; slots with no attribute stay
            // null and are shown as ???.
            itemFields = new String[items.size()][4];
            colors = new int[items.size()];
            for(int i =0; i < items.size(); ++i) {
                //für das Item die entsprechenden werte eintragen
                for(int j = 0; j < attributes.size(); ++j) {
                    // Column j holds item i's value for the j-th top attribute.
                    itemFields[i][j] = dao.getItemField(items.get(i), attributes.get(j));

                }
                List<Integer> state = dao.getCurrentState(items.get(i));
                // The first state value is used as a color resource id: a null or empty state
                // gives untouched, a value of 0 gives void_item, and any other value is resolved
                // as given. getColor turns the resource id into a color int for the card.
                colors[i] = ContextCompat.getColor(context, (state == null || state.size() == 0) ? R.color.untouched : (state.get(0) != 0 ? state.get(0) : R.color.void_item));
            }

            //foreign Code Warnung (status value is a color resource id)
            forignItemsCount=dao.itemWithPropertyCount(AttributeId.STATUS, String.valueOf(R.color.foreign));
            if(forignItemsCount>0){
                if(isConnectedAsAdmin) {
                    Date now=Calendar.getInstance().getTime();
                    long diff=now.getTime()-uf.getLastTimeNotified().getTime();
                    // 1000*60*30 ms is 30 minutes, so a notice fires at most once per half hour;
                    // storing the new time makes the next one wait that long again, and only admin
                    // connections reach this check.
                    if(diff>1000*60*30) {
                        throwNotification = true;
                        uf.setLastTimeNotified(Calendar.getInstance().getTime());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Copied on the main thread, so the fragment's fields are never written from the
            // background thread.
            ListFragment.this.items = items;
            ListFragment.this.attributes = attributes;
            ListFragment.this.itemFields = itemFields;
            ListFragment.this.colors = colors;
            onUpdateItemFields();
            Log.e("LIST_FRAGMENT", "LTR SELECTIONSET: " + selection + " Vis:" + isVisible());
            //Pop Notification
            if(throwNotification) {
                showNotification(context.getString(R.string.foreignCodeFound), forignItemsCount+" "+ context.getString(R.string.foreignCodesFound));
            }
            // Redraws the filter bar, which is how filter changes made before a refresh become
            // visible.
            if (filteradapter != null) filteradapter.notifyDataSetChanged();
        }

        void showNotification(String title, String content) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist from API 26 on, and a notification needs one there;
            // creating a channel with an existing id does not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("default", "YOUR_CHANNEL_NAME",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default")
                    .setSmallIcon(R.mipmap.rwth_inventur)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true);
            Intent intent = new Intent(context, MainActivity.class);
            // Tells MainActivity it was opened from this notice.
            intent.putExtra(MainActivity.FOREIGN_ITEM_NOTIFICATION, "true");
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for the same
            // intent and request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pendingIntent);
            // The fixed id 0 makes a later notice replace one still shown instead of stacking.
            mNotificationManager.notify(0, notificationBuilder.build());
        }
    }

}
