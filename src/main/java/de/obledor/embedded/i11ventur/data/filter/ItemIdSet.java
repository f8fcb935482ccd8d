/*
 * Common contract of the filter sets: a Bundle form that ItemIdSetFactory restores, flattening
 * into intersected operands, and evaluation to item ids through InventurDao.
 */
package de.obledor.embedded.i11ventur.data.filter;

import android.os.Bundle;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.List;

public interface ItemIdSet  {

    Bundle getInstanceState();

    List<ItemIdSet> liniarise();

    List<ItemId> getIdList(InventurDao db);

}
