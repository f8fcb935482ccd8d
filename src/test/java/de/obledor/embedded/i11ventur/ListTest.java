/*
 * Robolectric tests of the list screen: the rows of the current selection coloured by status, the
 * filter bar whose chips lay out in rows and whose last chip, "add...", opens NewFilterDialog, the
 * colour key dialog, and the notification that tells an admin of foreign items. The options item
 * action_apply_filter toggles the filter bar, and chips add filters through ListFragment, which
 * narrows the list. The last test holds AsyncTask's serial executor to let a list refresh finish
 * after its activity was recreated, and checks that no thread crashed.
 */
package de.obledor.embedded.i11ventur;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.filter.Filter;
import de.obledor.embedded.i11ventur.data.filter.ItemsWithProperty;
import de.obledor.embedded.i11ventur.data.filter.ItemsWithStatus;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.data.types.Status;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import de.obledor.embedded.i11ventur.mainActivity.listScreen.ListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list of the current selection, its filter bar, NewFilterDialog, colour key and foreign-item notice. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, so the filter chips have their real sizes
public class ListTest extends AppTestCase {

    @Test
    public void listShowsTopFourValuesOfEachItemColouredByStatus() throws Exception {
        seedInventory();
        storeUpdate(1, R.color.found, 1000);
        MainActivity main = startApp();
        RecyclerView list = openList(main);

        // All three seeded items are listed.
        assertEquals(3, list.getAdapter().getItemCount());
        // The inventory number is the main text and the next three values the secondary text;
        // values an item lacks show as "???".
        assertRow(list, 0, "100001", "Desk, R101, ???", R.color.found);
        assertRow(list, 2, "100003", "Lamp, R102, ???", R.color.untouched);
    }

    @Test
    public void filterBarLaysChipsOutInRowsAndATapOnAChipRemovesItsFilter() throws Exception {
        seedInventory();
        storeUpdate(1, R.color.found, 1000);
        MainActivity main = startApp();
        RecyclerView list = openList(main);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_apply_filter));
        ListFragment fragment = (ListFragment) main.getListFragment();
        // The filters intersect: R101 {1, 2} ∩ found {1} ∩ any value like %R10% {1, 2, 3} leaves
        // only the Desk.
        fragment.newSearchFilter(new ItemsWithProperty("Raum", "R101"));
        fragment.newSearchFilter(new ItemsWithStatus(R.color.found, main.getString(R.string.found)));
        fragment.newSearchFilter(new Filter(null, main.getString(R.string.anyAttribue), "%R10%", false));
        settle();
        assertEquals(1, list.getAdapter().getItemCount());

        View bar = main.findViewById(R.id.filterMenu);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Four chips in two rows give the bar its 100 px height.
        assertEquals(100, bar.getHeight());
        List<String> texts = chipTexts(main);
        assertEquals("[Raum=R101, Found, Any attribute~%R10%, add...]", texts.toString());
        assertChipsFlowInRows(main.findViewById(R.id.list_filter_list), bar.getWidth(), 2);

        // Found is looked up by its text, so the test does not rely on chip order for that tap.
        chip(main, texts.indexOf("Found")).performClick();
        settle();
        assertEquals("[Raum=R101, Any attribute~%R10%, add...]", chipTexts(main).toString());
        // Without the status filter, both R101 items show again.
        assertEquals(2, list.getAdapter().getItemCount());

        // After the removal chip 2 is "add...", whose tap opens NewFilterDialog under the tag
        // "NFid".
        chip(main, 2).performClick();
        settle();
        assertTrue(((DialogFragment) main.getFragmentManager().findFragmentByTag("NFid")).getDialog().isShowing());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_apply_filter));
        // A second selection of the menu item hides the bar again.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void newFilterDialogBuildsAttributeAndComplementedStatusFilters() throws Exception {
        seedInventory();
        storeUpdate(1, R.color.found, 1000);
        MainActivity main = startApp();
        RecyclerView list = openList(main);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_apply_filter));

        AlertDialog dialog = openNewFilterDialog(main);
        attributeCard(dialog, "Raum").performClick();
        ((EditText) dialog.findViewById(R.id.search)).setText("101");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("[Raum~%101%, add...]", chipTexts(main).toString());
        assertEquals(2, list.getAdapter().getItemCount());

        dialog = openNewFilterDialog(main);
        // The status pseudo-attribute shows the status buttons in place of the text search.
        attributeCard(dialog, "<" + main.getString(R.string.status) + ">").performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.statusSearch).getVisibility());
        dialog.findViewById(R.id.found).performClick();
        // Complement turns the found filter into "!Found", so R101 minus found items leaves only
        // the Chair.
        dialog.findViewById(R.id.complement).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("[Raum~%101%, !Found, add...]", chipTexts(main).toString());
        assertEquals(1, list.getAdapter().getItemCount());
        assertRow(list, 0, "100002", "Chair, R101, ???", R.color.untouched);
    }

    @Test
    public void colourKeyShowsOneRowPerStatusInItsColour() throws Exception {
        seedInventory();
        MainActivity main = startApp();
        openList(main);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_color_key));
        settle();

        AlertDialog key = (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("ColorKeyDialog")).getDialog();
        assertTrue(key.isShowing());
        // The custom view holds a ScrollView whose one child holds one TextView per status.
        ScrollView scroll = (ScrollView) ((ViewGroup) key.findViewById(android.R.id.custom)).getChildAt(0);
        ViewGroup rows = (ViewGroup) scroll.getChildAt(0);
        int[] statuses = {R.color.found, R.color.foundManually, R.color.notFound, R.color.edited, R.color.commented,
                R.color.foreign, R.color.foreignRecognized, R.color.deinventarized, R.color.untouched};
        assertEquals(statuses.length, rows.getChildCount());
        List<String> shown = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < statuses.length; i++) {
            TextView row = (TextView) rows.getChildAt(i);
            shown.add(row.getText() + "=" + ((ColorDrawable) row.getBackground()).getColor());
            expected.add(main.getString(Status.statusToStringId(statuses[i])) + "=" + main.getColor(statuses[i]));
        }
        // containsAll leaves row order open; the count check above rules out extra rows.
        assertTrue(shown + " vs " + expected, shown.containsAll(expected));
    }

    @Test
    public void adminIsNotifiedOfForeignItemsAndTheNotificationOpensTheListOfThem() throws Exception {
        seedInventory();
        query(() -> {
            // The connection is opened with the admin password too; this is the state in which the
            // notification below is shown.
            fields().connectionOpened("localhost", PASSWORD, ADMIN_PASSWORD);
            fields().setUserName("Alice");
            return null;
        });
        // A negative item id marks an item not in the inventory, stored with name "Printer" and
        // status foreign.
        storeUpdate(-17, R.color.foreign, 1000, new AttributeUpdate(new ItemId(-17), new AttributeId(2), "Printer"));
        MainActivity main = startApp();
        openList(main);

        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notes.size());
        assertEquals(main.getString(R.string.foreignCodeFound), shadowOf(notes.get(0)).getContentTitle());
        assertEquals("1 " + main.getString(R.string.foreignCodesFound), shadowOf(notes.get(0)).getContentText());

        // Starts MainActivity from the notification's saved intent, which must open the list
        // narrowed to foreign items.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notes.get(0).contentIntent).getSavedIntent()).setup().get();
        settle();
        RecyclerView list = opened.findViewById(R.id.list_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The foreign item has no inventory number or room, so these show "???".
        assertRow(list, 0, "???", "Printer, ???, ???", R.color.foreign);
    }

    @Test
    public void aRefreshThatOutlivesItsScreenStillEndsWithoutACrash() throws Exception {
        seedInventory();
        MainActivity main = startApp();
        openList(main);
        CountDownLatch hold = new CountDownLatch(1), done = new CountDownLatch(1);
        // Occupies the serial executor so the refresh queued next cannot start until hold is
        // released.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        ((ListFragment) main.getListFragment()).refresh(); // waits behind the hold
        // Recreation replaces the activity and its fragment while the refresh is still waiting.
        mainController.recreate(); // the screen rotates
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread, since the refresh ends off the test
        // thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            hold.countDown();
            // Queued after the refresh, so done counts down only once the refresh's background
            // work has run.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // The 20-second bound keeps a stuck executor from hanging the test; crashes are
            // checked either way.
            done.await(20, TimeUnit.SECONDS);
            settle();
        } finally {
            // Restores the earlier handler even when waiting fails, so later tests keep normal
            // crash handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }

    private RecyclerView openList(MainActivity main) {
        main.findViewById(R.id.navigation_list).performClick();
        settle();
        return main.findViewById(R.id.list_list);
    }

    private AlertDialog openNewFilterDialog(MainActivity main) {
        RecyclerView chips = main.findViewById(R.id.list_filter_list);
        // The last chip is always "add...", so this opens the dialog whatever filters exist.
        chip(main, chips.getChildCount() - 1).performClick();
        settle();
        return (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("NFid")).getDialog();
    }

    private static View chip(MainActivity main, int i) {
        // Chips are taken by child index, which matches filter order only while every chip is laid
        // out.
        return ((RecyclerView) main.findViewById(R.id.list_filter_list)).getChildAt(i);
    }

    private static List<String> chipTexts(MainActivity main) {
        RecyclerView chips = main.findViewById(R.id.list_filter_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            texts.add(((TextView) chips.getChildAt(i).findViewById(R.id.filterText)).getText().toString());
        }
        return texts;
    }

    /** Chips sit left to right inside the width; one that does not fit after the one before starts the next row. */
    private static void assertChipsFlowInRows(RecyclerView chips, int width, int expectedRows) {
        int rows = 1;
        for (int i = 0; i < chips.getChildCount(); i++) {
            View c = chips.getChildAt(i);
            assertTrue("chip " + i + " laid out", c.getWidth() > 0 && c.getLeft() >= 0 && c.getRight() <= width);
            if (i == 0) continue;
            View p = chips.getChildAt(i - 1);
            // The space a chip needs after the previous one: the previous right margin plus its
            // own margins and width; e.g. 8 + 8 + 120 + 8 = 144.
            int needed = margins(p).rightMargin + margins(c).leftMargin + c.getWidth() + margins(c).rightMargin;
            // A left edge before the previous chip's right edge means the chip wrapped to a new
            // row.
            if (c.getLeft() < p.getRight()) {
                rows++;
                assertTrue("chip " + i + " starts a row below", c.getTop() >= p.getBottom());
                // Wrapping is only allowed when the chip would not have fit after the previous
                // one.
                assertTrue("chip " + i + " would have fit after chip " + (i - 1), p.getRight() + needed > width);
            } else {
                // Staying in the row requires both vertical overlap and the chip fitting within
                // the width.
                assertTrue("chip " + i + " in the row of chip " + (i - 1), c.getTop() < p.getBottom() && p.getRight() + needed <= width);
            }
        }
        assertEquals(expectedRows, rows);
    }

    private static ViewGroup.MarginLayoutParams margins(View v) {
        return (ViewGroup.MarginLayoutParams) v.getLayoutParams();
    }

    private View attributeCard(AlertDialog dialog, String text) {
        RecyclerView attributes = dialog.findViewById(R.id.attributes);
        // Searches every adapter position by its visible card text and fails if no card matches.
        for (int i = 0; i < attributes.getAdapter().getItemCount(); i++) {
            View card = shownRow(attributes, i);
            if (text.equals(((TextView) card.findViewById(R.id.textCardMainText)).getText().toString())) return card;
        }
        throw new AssertionError("no attribute " + text);
    }

    private static void assertRow(RecyclerView list, int position, String main, String secondary, int colour) {
        View row = shownRow(list, position);
        assertEquals(main, ((TextView) row.findViewWithTag("mainText")).getText().toString());
        assertEquals(secondary, ((TextView) row.findViewWithTag("secundaryText")).getText().toString());
        // The card colour is compared with the colour resource resolved through the list's
        // context.
        assertEquals(list.getContext().getColor(colour), ((CardView) row).getCardBackgroundColor().getDefaultColor());
    }
}
