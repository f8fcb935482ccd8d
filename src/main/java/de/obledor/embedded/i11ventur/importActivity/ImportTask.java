/*
 * Runs the destructive part of an import on a background thread. It clears every imported table,
 * creates one attribute per header column, stores each readable cell below the header as base data
 * keyed by row and column, and rebuilds the recent data table. Each step publishes Progress
 * objects. onProgressUpdate prints the step name when the subject changes and done when it reaches
 * 1, and forwards every update through GlobalListenerHolder. onPostExecute then hands control back
 * to the activity's next step.
 */
package de.obledor.embedded.i11ventur.importActivity;

import android.os.AsyncTask;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.globalListener.GlobalListenerHolder;
import de.obledor.embedded.i11ventur.globalListener.Progress;
import de.obledor.embedded.i11ventur.globalListener.ProgressPublisher;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class ImportTask extends  AsyncTask<Void, Progress, Void> implements ProgressPublisher{

    int lableRow;
    ImportActivity importActivity;
    /**
     * Holds the string resource of the step last printed; it starts at 0, so the first subject
     * always prints.
     */
    int currentOperation;

    public ImportTask(ImportActivity activity, int lableRow) {
        importActivity=activity;
        this.lableRow=lableRow;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        publishProgress(0,R.string.DeletingData);
        InventurDaoWrapper daow = InventurDatabase.getInventurDaoW(importActivity);
        InventurDao dao = daow.getDao();
        UnorderedFields.getInstance(daow);
        dao.nukeAttributes();
        publishProgress(.2,R.string.DeletingData);
        dao.nukeRecentData();
        publishProgress(.4,R.string.DeletingData);
        dao.nukeItemUpdates();
        publishProgress(.6,R.string.DeletingData);
        dao.nukeAttributeUpdates();
        publishProgress(.8,R.string.DeletingData);
        dao.nukeBaseData();
        publishProgress(1,R.string.DeletingData);

        publishProgress(0, R.string.ImportingAttributes);
        Row lables = importActivity.sheet.getRow(lableRow);
        // Attribute ids start at 1 and match column index + 1 in the base data below. Every column
        // up to the last header cell gets one, also where a cell was never written.
        int cellNr=1;
        String columName = "";
        while (cellNr <= lables.getLastCellNum()) {
            Cell c = lables.getCell(cellNr - 1, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
            // A blank header cell extends the previous column's name. "Anlage" followed by a blank
            // becomes "Anlage(Lable)", and a second blank gives "Anlage(Lable)(Lable)"; a blank
            // first column is named "(Lable)".
            if (c.toString().equals(""))
                columName += "(Lable)";
            else
                columName = c.toString();
            // The initial rank equals the id; ApplyHardcodedAttributeDefaultsTask later swaps
            // ranks.
            dao.insertAttribute(new Attribute(cellNr, columName, cellNr, false, true, false));
            cellNr++;
        }
        publishProgress(1, R.string.ImportingAttributes);

        publishProgress(0, R.string.ImportingRecords);
        // Held as a double so the fraction below is not truncated by integer division.
        double num = importActivity.sheet.getLastRowNum()-lableRow;

        for (int row = lableRow + 1; row <= importActivity.sheet.getLastRowNum(); row++) {
            // Columns right of the last header cell have no attribute and are not imported.
            for (int col = 0; col < cellNr - 1; col++) {
                String s;
                try{
                    // A missing row or cell throws here and skips only that column. The item id is
                    // the sheet's 0-based row index.
                    s = importActivity.sheet.getRow(row).getCell(col).toString();
                }catch (NullPointerException e){
                    continue;
                }
                dao.insertBaseData(
                        new BaseData(
                                new ItemId(row), new AttributeId(col +1),
                                s
                        )
                );
            }
            // Reports at rows where row mod 25 equals lableRow. With lableRow 7 and 100 data rows,
            // that is rows 32, 57 and 82, giving fractions 0.25, 0.5 and 0.75.
            if (row % 25 == lableRow) {
                publishProgress((row-lableRow) / num, R.string.ImportingRecords);
            }
        }
        publishProgress(1, R.string.ImportingRecords);

        publishProgress(0, R.string.BuildingRecentDataTable);
        daow.rebuildRecentData(this);
        publishProgress(1, R.string.BuildingRecentDataTable);
        return null;
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        for (Progress pt : values) {
            if (pt.subject == currentOperation) {
                // The tolerance treats values within 1e-7 of 1 as finished, so the final publish
                // of each step prints done.
                if (1.-pt.progress<0.0000001) importActivity.printLineOutput(importActivity.getString(R.string.done));
            } else {
                currentOperation = pt.subject;
                importActivity.printOutput(importActivity.getString(pt.subject));
            }
            GlobalListenerHolder.getInstance().progress(pt);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        importActivity.importSequencePostImport();
    }

    @Override
    public void publishProgress(double value, int stringResource) {
        publishProgress(new Progress(value, stringResource));
    }
}
