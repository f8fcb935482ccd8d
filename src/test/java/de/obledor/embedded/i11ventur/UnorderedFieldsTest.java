/*
 * Checks the key-value store behind UnorderedFields. A user name set through one UnorderedFields
 * is read back by a new one built over daoW(), so it comes from the database and not from an
 * object's memory. A second set leaves exactly one value under the key, and a key never written
 * gives an empty list.
 */
package de.obledor.embedded.i11ventur;

import org.junit.Test;

import java.util.List;

import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.database.UnorderedInformationDao;

import static org.junit.Assert.assertEquals;

/** UnorderedInformationDao_Impl as UnorderedFields uses it. */
public class UnorderedFieldsTest extends AppTestCase {

    @Test
    public void storedValueSurvivesANewUnorderedFieldsAndAnUpdateReplacesIt() throws Exception {
        UnorderedInformationDao dao = InventurDatabase.getInstance(app).getUnorderedInformationDao();
        query(() -> {
            fields().setUserName("Alice");
            return null;
        });
        assertEquals("Alice", query(() -> new UnorderedFields(daoW()).getUserName()));

        query(() -> {
            fields().setUserName("Bob");
            return null;
        });
        assertEquals(List.of("Bob"), query(() -> dao.getUnorderedValues(UnorderedFields.USERNAME)));
        assertEquals(List.of(), query(() -> dao.getUnorderedValues("absent")));
    }
}
