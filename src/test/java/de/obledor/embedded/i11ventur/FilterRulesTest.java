/*
 * Tests of the ItemIdSet rules on the seeded items: atomic sets, their Complement, Union and
 * Intersection, and the flattening through liniarise and ItemIdSetFactory that saves a selection
 * and restores it. Every set is evaluated through getIdList against the DAO inside query. The
 * @Before step stores the found updates in an order different from item order, so the expected
 * lists, always ascending, show that the results do not depend on storage order.
 */
package de.obledor.embedded.i11ventur;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.obledor.embedded.i11ventur.data.filter.AllItems;
import de.obledor.embedded.i11ventur.data.filter.Complement;
import de.obledor.embedded.i11ventur.data.filter.Filter;
import de.obledor.embedded.i11ventur.data.filter.Intersection;
import de.obledor.embedded.i11ventur.data.filter.ItemIdSet;
import de.obledor.embedded.i11ventur.data.filter.ItemIdSetFactory;
import de.obledor.embedded.i11ventur.data.filter.ItemsWithProperty;
import de.obledor.embedded.i11ventur.data.filter.ItemsWithStatus;
import de.obledor.embedded.i11ventur.data.filter.ItemsWithValue;
import de.obledor.embedded.i11ventur.data.filter.Union;
import de.obledor.embedded.i11ventur.data.filter.UntouchedItems;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import static org.junit.Assert.assertEquals;

/**
 * The rules of the list's filters on the seeded items (1 Desk R101, 2 Chair R101, 3 Lamp R102)
 * after lamp 3 and then desk 1 were marked found, so the found status rows are stored out of item order.
 */
public class FilterRulesTest extends AppTestCase {
    /**
     * Built fresh for every test instance, and shared by all three tests as building blocks.
     */
    private final ItemIdSet room101 = new ItemsWithProperty("Raum", "R101");
    private final ItemIdSet found = new ItemsWithStatus(R.color.found, "Found");
    private final ItemIdSet foundManually = new ItemsWithStatus(R.color.foundManually, "Found (entered manually)");

    @Before
    public void markLampThenDeskFound() throws Exception {
        seedInventory();
        // The lamp (3) is marked at 1000 ms and the desk (1) at 2000 ms, so the found rows sit as
        // 3 then 1.
        storeUpdate(3, R.color.found, 1000);
        storeUpdate(1, R.color.found, 2000);
    }

    @Test
    public void atomicSetsSelectTheItemsOfTheirRule() throws Exception {
        assertIds("[1, 2, 3]", new AllItems());
        assertIds("[1, 2]", room101);
        assertIds("[3]", new ItemsWithValue("R102"));
        assertIds("[1, 3]", found);
        assertIds("[2]", new UntouchedItems("Untouched"));
        // With false, the text is a LIKE pattern: "%a%" matches Chair and Lamp but not Desk, while
        // true compares whole values, so "R101" on the name finds nothing.
        assertIds("[2, 3]", new Filter(new AttributeId(2), "Bezeichnung", "%a%", false));
        assertIds("[]", new Filter(new AttributeId(2), "Bezeichnung", "R101", true));
        assertIds("[1, 2]", new Filter(null, "Any attribute", "R101", true));
        // A null attribute searches any attribute; "%r1%" matches all three rooms, R101 and R102,
        // despite the lower-case r.
        assertIds("[1, 2, 3]", new Filter(null, "Any attribute", "%r1%", false));
    }

    @Test
    public void complementUnionAndIntersectionCombineSetsWhateverOrderTheirItemsComeIn() throws Exception {
        assertIds("[2]", new Complement(found));
        // The complement of all items is empty.
        assertIds("[]", new Complement(new AllItems()));
        assertIds("[1]", new Intersection(found, room101));
        assertIds("[1]", new Intersection(room101, found));
        assertIds("[1, 3]", new Union(found, foundManually));
        assertIds("[1, 2, 3]", new Union(new ItemsWithValue("Chair"), found));
        // Complement of R101 is [3], and Chair adds 2, giving [2, 3].
        assertIds("[2, 3]", new Union(new Complement(room101), new ItemsWithValue("Chair")));
        assertIds("[2]", new Intersection(room101, new Complement(found)));
    }

    @Test
    public void aSelectionIsFlattenedToItsFiltersAndSavedAndRestoredAsTheSameSet() throws Exception {
        ItemIdSet notUntouched = new Complement(new UntouchedItems("Untouched"));
        ItemIdSet anyFound = new Union(found, foundManually, "Found");
        // The three sets are intersected: R101 {1, 2} ∩ any found {1, 3} ∩ not untouched {1, 3} =
        // {1}.
        ItemIdSet selection = ItemIdSetFactory.delinearise(new ArrayList<>(Arrays.asList(room101, anyFound, notUntouched)));
        assertEquals("[Raum=R101, Found, !Untouched]", selection.liniarise().toString());
        assertIds("[1]", selection);
        assertEquals("[]", new AllItems().liniarise().toString());
        // An empty filter list turns into the set whose toString is "all".
        assertEquals("all", ItemIdSetFactory.delinearise(new ArrayList<>()).toString());

        // getInstanceState round trip: the restored set must flatten to the same filters and
        // select the same item.
        ItemIdSet restored = ItemIdSetFactory.createItemIdSet(selection.getInstanceState());
        assertEquals(selection.liniarise().toString(), restored.liniarise().toString());
        assertIds("[1]", restored);
        assertIds("[1, 3]", ItemIdSetFactory.createItemIdSet(anyFound.getInstanceState()));
        Filter any = new Filter(null, "Any attribute", "%r1%", false);
        assertEquals(any.toString(), ItemIdSetFactory.createItemIdSet(any.getInstanceState()).toString());
    }

    private void assertIds(String expected, ItemIdSet set) throws Exception {
        List<Long> ids = new ArrayList<>();
        // Item ids are unwrapped to their longs so the list prints like the expected string.
        for (ItemId id : query(() -> set.getIdList(daoW().getDao()))) ids.add(id.value);
        // The set's own toString is the failure message, naming the rule that selected wrongly.
        assertEquals(set.toString(), expected, ids.toString());
    }
}
