/*
 * Room data access interface over the local inventory tables. Attribute rows carry a rank and
 * editable and scannable flags, BaseData holds the base values, and ItemUpdate and AttributeUpdate
 * hold the change history. RecentData holds the current value per item and attribute, which
 * InventurDaoWrapper rebuilds from BaseData plus that history. Most lookups search RecentData by
 * value, the two paging queries return 20 rows after a given id, and the nuke queries empty a
 * whole table.
 */
package de.obledor.embedded.i11ventur.data.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.entity.RecentData;
import de.obledor.embedded.i11ventur.data.entity.UnorderedInformation;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.data.types.KeyValuePair;
import de.obledor.embedded.i11ventur.data.types.UpdateInformation;

import java.util.Date;
import java.util.List;

@Dao
public interface InventurDao {
    @Query("SELECT * FROM Attribute ORDER BY rank")
    List<Attribute> getAttributes();

    /**
     * Keyset paging: pass the largest attributeId already read to get the next 20 in ascending
     * order. For example, last=40 returns at most 20 ids above 40, and an empty list ends the
     * paging.
     */
    @Query("SELECT * FROM Attribute WHERE attributeId > :last ORDER BY attributeId ASC LIMIT 20")
    List<Attribute> getAttributes(int last);

    /**
     * Same paging scheme as the attribute query, keyed by dataId.
     */
    @Query("SELECT * FROM BaseData WHERE dataId > :last ORDER BY dataId ASC LIMIT 20")
    List<BaseData> getBaseData(int last);

    /**
     * Returns a list because the query does not require names to be unique; it is empty when no
     * attribute has this name.
     */
    @Query("SELECT attributeId FROM Attribute WHERE attributeName = :attributeName")
    List<AttributeId> getAttributeIdOf(String attributeName);

    @Query("SELECT * FROM Attribute")
    List<Attribute> attributes();

    @Query("SELECT * FROM Attribute WHERE attributeId = :attributeId")
    Attribute getAttribute(AttributeId attributeId);

    @Query("SELECT attributeId FROM Attribute WHERE rank = :rank")
    List<AttributeId> getAttributeIdOf(int rank);

    @Query("SELECT DISTINCT itemId FROM RecentData WHERE attributeId=:attr AND value=:val")
    List<ItemId> findItems(AttributeId attr, String val);

    /**
     * Distinct values stored for the attribute with this name, sorted, with the join resolving the
     * name to its id.
     */
    @Query("SELECT DISTINCT value FROM RecentData JOIN Attribute ON RecentData.attributeId=Attribute.attributeId WHERE attributeName=:attr ORDER BY value")
    List<String> getValues(String attr);

    @Query("SELECT DISTINCT itemId FROM RecentData JOIN Attribute ON RecentData.attributeId=Attribute.attributeId WHERE attributeName=:attr AND value=:val ORDER BY itemId")
    List<ItemId> findItems(String attr, String val);

    @Query("SELECT DISTINCT itemId FROM RecentData WHERE value=:val")
    List<ItemId> findItemsExactValue(String val);

    @Query("SELECT DISTINCT itemId FROM RecentData WHERE attributeId=:attr AND value=:val")
    List<ItemId> findItemsPropertyExactValue(AttributeId attr, String val);

    /**
     * The argument is used as a LIKE pattern, so the caller supplies wildcards such as %; SQLite
     * LIKE matches ASCII letters case-insensitively.
     */
    @Query("SELECT DISTINCT itemId FROM RecentData WHERE value LIKE :val")
    List<ItemId> findItemsLikeyValue(String val);

    /**
     * The LEFT JOIN yields a NULL state for items with no ItemUpdate row, so those items are
     * returned, along with items having an update whose state is NULL.
     */
    @Query("SELECT DISTINCT BaseData.itemId FROM BaseData LEFT JOIN ItemUpdate ON BaseData.itemId=ItemUpdate.itemId WHERE ItemUpdate.state IS NULL")
    List<ItemId> findItemsWithoutStatus();

    @Query("SELECT DISTINCT itemId FROM RecentData WHERE attributeId=:attr AND value LIKE :val")
    List<ItemId> findItemsPropertyLikeValue(AttributeId attr, String val);

    @Insert
    void insertAttribute(Attribute... attributes);

    @Insert
    void insertBaseData(BaseData... baseData);

    @Update
    void updateAttributes(Attribute... attributes);

    /**
     * Room expands the array into one bind parameter per name; names with no matching attribute
     * change nothing.
     */
    @Query("UPDATE Attribute SET editable = 1 WHERE attributeName IN (:names)")
    void setEditable(String[] names);

    @Query("UPDATE Attribute SET scannable = 1 WHERE attributeName IN (:names)")
    void setScannable(String[] names);

    @Query("SELECT * FROM ItemUpdate WHERE origintime > :date")
    List<ItemUpdate> getItemUpdatesNewerThen(int date);

    /**
     * GROUP BY yields each itemId present in RecentData once, in ascending order.
     */
    @Query("SELECT itemId FROM RecentData GROUP BY itemId ORDER BY itemId")
    List<ItemId> getItemIds();

    /**
     * The four attributes with the lowest rank values, in the same order getAttributes uses.
     */
    @Query("SELECT attributeId FROM Attribute ORDER BY rank LIMIT 4")
    List<AttributeId> getTopAttributes();

    /**
     * Columns are mapped to KeyValuePair fields by name; rows come in attribute rank order, one
     * per stored value of the item.
     */
    @Query("SELECT attributeName,Attribute.attributeId,value,editable,scannable FROM RecentData JOIN Attribute ON RecentData.attributeId=Attribute.attributeId WHERE RecentData.itemId=:itemId ORDER BY Attribute.rank")
    List<KeyValuePair> getAttributesOf(ItemId itemId);

    @Query("DELETE FROM RecentData WHERE itemId=:itemId")
    void removeAllRecentDataOf(ItemId itemId);

    @Query("SELECT * FROM RecentData")
    List<RecentData> getAllRecentData();

    /**
     * Reads BaseData rows into RecentData objects by matching column names, so the rebuild can
     * insert them into RecentData directly.
     */
    @Query("SELECT * FROM BaseData")
    List<RecentData> getAllBaseDataAsRecentData();

    @Query("SELECT * FROM BaseData WHERE itemId=:itemId")
    List<RecentData> copyAllBaseDataOf(ItemId itemId);

    /**
     * InventurDaoWrapper expects at most one row per item and attribute and logs larger results as
     * inconsistent.
     */
    @Query("SELECT * FROM RecentData WHERE attributeId=:attributeId AND itemId=:itemId")
    List<RecentData> findData(AttributeId attributeId, ItemId itemId);

    /**
     * Returns the SQLite row id of the new row.
     */
    @Insert
    long insertItemUpdate(ItemUpdate itemUpdate);

    @Insert
    void insertRecentData(RecentData... recentData);

    @Insert
    void insertRecentData(List<RecentData> recentData);

    @Update
    void updateItemUpdates(ItemUpdate... itemUpdate);

    @Insert
    void insertUpdate(AttributeUpdate... update);

    @Query("SELECT * FROM ItemUpdate ORDER BY origintime asc")
    List<ItemUpdate> getItemUpdates();

    /**
     * The left joins keep an ItemUpdate that has no AttributeUpdate as one row with null
     * attributeName and value; otherwise there is one row per attribute update.
     */
    @Query("SELECT ItemUpdate.origintime as origintime,ItemUpdate.user as user,ItemUpdate.state as state, ItemUpdate.comment as comment,Attribute.attributeName as attributeName,value as value FROM ItemUpdate Left Join AttributeUpdate as a on ItemUpdate.localItemUpdateId=a.ItemUpdateId Left Join Attribute on a.attributeId=Attribute.attributeId")
    List<UpdateInformation> getUpdateInformation();

    /**
     * Oldest first, so replaying these in order lets later updates overwrite earlier values.
     */
    @Query("SELECT * FROM ItemUpdate WHERE itemId=:itemId ORDER BY origintime")
    List<ItemUpdate> getItemUpdatesOf(ItemId itemId);

    /**
     * Newest first, the order in which getItemHistory prints an item's history.
     */
    @Query("SELECT * FROM ItemUpdate WHERE itemId=:id ORDER BY origintime DESC")
    List<ItemUpdate> getItemUpdatesOfItem(ItemId id);

    @Query("SELECT * FROM AttributeUpdate WHERE itemUpdateId = :itemUpdateId")
    List<AttributeUpdate> findAttributeUpdatesOf(long itemUpdateId);

    /**
     * Selects 0 as updateId so the rows map to AttributeUpdate without their stored id. Only
     * updates whose localtime is after date are returned, ordered by origintime.
     */
    @Query("SELECT 0 as updateId,AttributeUpdate.itemId,AttributeUpdate.ItemUpdateId,attributeId,value FROM AttributeUpdate JOIN ItemUpdate ON AttributeUpdate.ItemUpdateId=ItemUpdate.localItemUpdateId WHERE localtime > :date ORDER BY origintime")
    List<AttributeUpdate> getAttributeUpdateSince(Date date);

    @Query("SELECT * FROM AttributeUpdate WHERE AttributeUpdate.ItemUpdateId=:itemUpdateId ")
    List<AttributeUpdate> getAttributeUpdate(long itemUpdateId);

    @Update
    void updateAttributeUpdates(AttributeUpdate... attributeUpdates);

    /**
     * At most one value, from the AttributeUpdate whose ItemUpdate has the latest origintime;
     * empty when the field was never updated.
     */
    @Query("SELECT value FROM AttributeUpdate JOIN ItemUpdate ON AttributeUpdate.ItemUpdateId=ItemUpdate.localItemUpdateId WHERE ItemUpdate.itemId=:itemId AND attributeId=:attributeId ORDER BY origintime DESC LIMIT 1")
    List<String> getItemFieldUpdate(ItemId itemId, AttributeId attributeId);

    /**
     * Descending order with LIMIT 1 returns the row with the largest origintime. Returns null when
     * nothing matches.
     */
    @Query("SELECT 0 as updateId,AttributeUpdate.itemId,AttributeUpdate.ItemUpdateId,attributeId,value FROM AttributeUpdate JOIN ItemUpdate ON AttributeUpdate.ItemUpdateId=ItemUpdate.localItemUpdateId WHERE AttributeUpdate.itemId=:itemId AND attributeId=:attributeId ORDER BY ItemUpdate.origintime DESC LIMIT 1")
    AttributeUpdate mostRecentUpdate(ItemId itemId, AttributeId attributeId);

    @Query("SELECT * FROM UnorderedInformation")
    List<UnorderedInformation> getUnorderedData();

    /**
     * Deletes every row of the table; the other nuke queries below do the same for their tables.
     */
    @Query("DELETE FROM UnorderedInformation")
    void nukeUnorderedInformation();

    @Query("DELETE FROM RecentData")
    void nukeRecentData();

    @Query("DELETE FROM BaseData")
    void nukeBaseData();

    @Query("DELETE FROM ItemUpdate")
    void nukeItemUpdates();

    @Query("DELETE FROM AttributeUpdate")
    void nukeAttributeUpdates();

    @Query("DELETE FROM Attribute")
    void nukeAttributes();

    @Update
    void updateRecentData(RecentData cacheData);

    @Query("SELECT COUNT(*) FROM ItemUpdate WHERE remoteItemUpdateId= :remoteItemUpdateId")
    int itemUpdateWithThisRemoteIdCount(long remoteItemUpdateId);


    @Query("SELECT * FROM ItemUpdate WHERE remoteItemUpdateId=-1")
    List<ItemUpdate> findNewItemUpdates();

    /**
     * The Date argument is bound as epoch milliseconds through Converters.
     */
    @Query("SELECT * FROM itemupdate WHERE localtime > :date")
    List<ItemUpdate> findItemUpdatesNewerThen(Date date);

    @Query("SELECT localItemUpdateId FROM ItemUpdate WHERE remoteItemUpdateId=:remoteItemUpdateId")
    List<Long> getLocalItemUpdateId(long remoteItemUpdateId);

    /**
     * Room returns null when no row matches and the first row's value when several do.
     */
    @Query("SELECT value FROM RecentData WHERE itemId=:itemId AND attributeId=:attributeId")
    String getItemField(ItemId itemId, AttributeId attributeId);

    @Query("SELECT COUNT(*) FROM RecentData WHERE attributeId=:attributeId AND value=:value")
    int itemWithPropertyCount(AttributeId attributeId, String value);

    @Query("SELECT DISTINCT itemId FROM RecentData WHERE value=:value")
    List<ItemId> findAny(String value);

    @Query("SELECT DISTINCT itemId FROM RecentData WHERE value=:value AND attributeId=:attributeId")
    List<ItemId> findAny(String value, AttributeId attributeId);

    /**
     * Returns 1 when no ItemUpdate carries this remote id and 0 otherwise.
     */
    @Query("SELECT CASE WHEN NOT EXISTS (SELECT * FROM ItemUpdate WHERE remoteItemUpdateId= :remoteItemUpdateId) THEN 1 ELSE 0 END")
    int itemUpdateWithThisRemoteIdIsMissing(int remoteItemUpdateId);

    /**
     * Unlike the other AttributeUpdate joins, this keeps the stored updateId; only updates with
     * origintime strictly after time match.
     */
    @Query("SELECT updateId,AttributeUpdate.itemId,AttributeUpdate.ItemUpdateId,attributeId,value FROM AttributeUpdate JOIN ItemUpdate ON AttributeUpdate.ItemUpdateId=ItemUpdate.localItemUpdateId WHERE AttributeUpdate.attributeId=:attributeId AND AttributeUpdate.itemId=:itemId AND ItemUpdate.origintime>:time")
    List<AttributeUpdate> findUpdateNewerThen(AttributeId attributeId, ItemId itemId, Date time);

    /**
     * Every AttributeUpdate in origintime order, with updateId read as 0.
     */
    @Query("SELECT 0 as updateId,AttributeUpdate.itemId,AttributeUpdate.ItemUpdateId,attributeId,value FROM AttributeUpdate JOIN ItemUpdate ON AttributeUpdate.ItemUpdateId=ItemUpdate.localItemUpdateId ORDER BY origintime ASC")
    List<AttributeUpdate> getAttributeUpdates();

    /**
     * State of the item's newest ItemUpdate; the list is empty when the item has none, which
     * InventurDaoWrapper.getCurrentState turns into 0.
     */
    @Query("SELECT state FROM ItemUpdate WHERE :id=itemId ORDER BY origintime DESC LIMIT 1")
    List<Integer> getCurrentState(ItemId id);
}
