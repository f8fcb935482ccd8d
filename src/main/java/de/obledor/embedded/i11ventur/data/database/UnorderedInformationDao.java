/*
 * Room DAO for the UnorderedInformation table of name-value rows, giving bulk insert, update,
 * read-all, delete-all and lookup of values by name.
 */
package de.obledor.embedded.i11ventur.data.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import de.obledor.embedded.i11ventur.data.entity.UnorderedInformation;

import java.util.List;

@Dao
public interface UnorderedInformationDao {

    /**
     * A row that conflicts with an existing one replaces it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertUnorderedInformation(UnorderedInformation... unorderedInformation);

    @Update
    public void updateUnorderedInformation(UnorderedInformation... unorderedInformation);

    @Query("SELECT * FROM UnorderedInformation")
    public List<UnorderedInformation> getAllUnorderedInformation();

    @Query("DELETE FROM UnorderedInformation")
    public void nukeUnorderedInformation();

    /**
     * Returns a list: empty when no row has the name, several entries if rows share it.
     */
    @Query("SELECT value FROM UnorderedInformation WHERE name= :name")
    public List<String> getUnorderedValues(String name);
}
