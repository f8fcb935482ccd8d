/*
 * Drives the rooms screen from the home grid. The screen lists the seeded rooms, and a tap on the
 * second row is handed back to the main activity as a result. The main activity then stores that
 * room and shows the list tab filtered to it.
 */
package de.obledor.embedded.i11ventur;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import de.obledor.embedded.i11ventur.mainActivity.listScreen.ListFragment;
import de.obledor.embedded.i11ventur.roomsActivity.RoomsActivity;

import static org.junit.Assert.assertEquals;

/** The rooms screen lists the rooms; picking one selects it and shows its items in the list. */
public class RoomsTest extends AppTestCase {

    @Test
    public void pickingARoomStoresItAndFiltersTheListToIt() throws Exception {
        seedInventory();
        MainActivity main = startApp();
        tapHomeCell(main, R.string.rooms);
        RoomsActivity rooms = startNext(main, RoomsActivity.class);

        RecyclerView roomList = rooms.findViewById(R.id.list_rooms);
        // The seeded items stand in two rooms, listed here as R101 and then R102.
        assertEquals(2, roomList.getAdapter().getItemCount());
        assertEquals("R101", text(shownRow(roomList, 0)));
        shownRow(roomList, 1).performClick();
        // The rooms screen's result reaches the main activity only through this delivery, and the
        // room is stored there.
        deliverResult(main, rooms);

        // The room is stored asynchronously, so the test polls for it before settling the views.
        waitUntil("the selected room", () -> "R102".equals(fields().getSelectedRoom()));
        settle();
        assertEquals(R.id.navigation_list, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        RecyclerView list = ((ListFragment) main.getListFragment()).getView().findViewById(R.id.list_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Only the lamp, 100003, stands in R102.
        assertEquals("100003", text(shownRow(list, 0)));
    }

    private static String text(View row) {
        return ((TextView) row.findViewWithTag("mainText")).getText().toString();
    }
}
