/*
 * Checks how an item's recent data is derived. The setup stores two updates of item 1, and their
 * origin times run opposite to the order they are stored. The tests run a full rebuild, a one-item
 * rebuild and a query by storage date. Each check reads number, name, room and status back through
 * getItemField inside query, so the assertions see the recent data rather than the update rows.
 */
package de.obledor.embedded.i11ventur;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Recent data is the base data with every item update replayed over it in origin-time order. On the
 * seeded items, desk 1 gets a newer update (origin 2000: room R201, edited) and then, as a sync
 * brings it, an older one (origin 1000: room R301, name "Old desk", not found).
 */
public class RecentDataRulesTest extends AppTestCase {
    /**
     * Attribute ids for getItemField. STATUS reads the item's state, which the assertions show as
     * the colour resource id in decimal text, or null when the item has no update.
     */
    private static final int ROOM = 3, NAME = 2, NUMBER = 1, STATUS = -1;

    @Before
    public void storeANewerThenAnOlderUpdateOfTheDesk() throws Exception {
        seedInventory();
        storeUpdate(1, R.color.edited, 2000, value(ROOM, "R201"));
        // The newer update shows at once. Checking it here proves the final result does not come
        // from the older update simply being stored last.
        assertEquals(Arrays.asList("100001", "Desk", "R201", "" + R.color.edited), desk());
        storeUpdate(1, R.color.notFound, 1000, value(ROOM, "R301"), value(NAME, "Old desk"));
    }

    @Test
    public void rebuildReplaysAllUpdatesByOriginTimeOverTheBaseDataAndRestoresItWithoutThem() throws Exception {
        query(() -> {
            daoW().rebuildRecentData((progress, subject) -> { });
            return null;
        });
        // Replay by origin time: 1000 sets room R301, name Old desk and status notFound, then 2000
        // sets room R201 and status edited. The name from 1000 stays because the update at 2000
        // does not touch it.
        assertEquals(Arrays.asList("100001", "Old desk", "R201", "" + R.color.edited), desk());
        assertEquals(Arrays.asList("100002", "Chair", "R101", null), fieldsOf(2));
        // A full rebuild clears the flag that asks for one.
        assertFalse(query(() -> fields().getRecentDataNeedsRebuild()));

        query(() -> {
            daoW().getDao().nukeAttributeUpdates();
            daoW().getDao().nukeItemUpdates();
            daoW().rebuildRecentData((progress, subject) -> { });
            return null;
        });
        // With both update tables emptied, the base data alone remains: the name falls back to
        // Desk, the room to R101 and the status to null.
        assertEquals(Arrays.asList("100001", "Desk", "R101", null), desk());
    }

    @Test
    public void partialRebuildReplaysTheUpdatesOfOneItemByOriginTimeOverItsBaseData() throws Exception {
        query(() -> {
            // Handed only one of the desk's updates, the partial rebuild gives the same result as
            // the full one, so it replays every update of that item.
            daoW().partialRebuild(daoW().getDao().getItemUpdatesOf(new ItemId(1)).get(0));
            return null;
        });
        assertEquals(Arrays.asList("100001", "Old desk", "R201", "" + R.color.edited), desk());
        // Item 3 has no updates and keeps its base data.
        assertEquals(Arrays.asList("100003", "Lamp", "R102", null), fieldsOf(3));
    }

    @Test
    public void attributeUpdatesSinceADateAreThoseStoredOnTheDeviceAfterIt() throws Exception {
        long now = System.currentTimeMillis();
        // All three attribute updates were stored during setup, within the last minute. The filter
        // goes by storage time, so origin times 1000 and 2000 play no part.
        assertEquals(3, (int) query(() -> daoW().getDao().getAttributeUpdateSince(new Date(now - 60000)).size()));
        assertEquals(0, (int) query(() -> daoW().getDao().getAttributeUpdateSince(new Date(now + 60000)).size()));
    }

    private static AttributeUpdate value(int attribute, String value) {
        return new AttributeUpdate(new ItemId(1), new AttributeId(attribute), value);
    }

    private List<String> desk() throws Exception {
        return fieldsOf(1);
    }

    /** Inventory number, name, room and status of the item as the recent data holds them. */
    private List<String> fieldsOf(int item) throws Exception {
        return query(() -> Arrays.asList(field(item, NUMBER), field(item, NAME), field(item, ROOM), field(item, STATUS)));
    }

    private String field(int item, int attribute) {
        return daoW().getDao().getItemField(new ItemId(item), new AttributeId(attribute));
    }
}
