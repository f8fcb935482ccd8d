/*
 * Exports the item table and the change log to an .xls workbook in the public Documents folder. On
 * Android 6 and later, call first checks the storage permission; if it is missing, call requests
 * it and returns. Otherwise it starts CreateXLS, which reads everything through the DAO on a
 * worker thread, builds two sheets with Apache POI and writes them to inventur/sheet.xls. The
 * workbook lives in a field of the feature, so each export replaces it. onPostExecute then toasts
 * either the path or a failure text.
 */
package de.obledor.embedded.i11ventur.features;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.data.types.Status;
import de.obledor.embedded.i11ventur.data.types.UpdateInformation;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * This export Feature exports the recent data and the updates made to it to an
 * Excel file
 */
public class ExportFeature implements Feature {

    /**
     * Assigned anew by each CreateXLS run, which is the only code that uses it.
     */
    HSSFWorkbook workbook;
    public final String FILE_PROVIDER = "de.obledor.embedded.i11ventur.fileprovider";
    private MainActivity activity;

    public ExportFeature(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public Integer getImageId() {
        return R.drawable.ic_dashboard_black_24dp;
    }

    @Override
    public Integer getTitleId() {
        return R.string.export;
    }

    @Override
    public void call() {
        // Check whether the App has read and write Permission to external storage
        // Ask for permission if not
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED
                    || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                // FILE_READ_WRITE_REQUEST comes back in the permission result callback.
                // requestPermissions returns without waiting for the user's answer, so the export
                // starts from there, once both are granted.
                activity.requestPermissions(new String[]{android.Manifest.permission
                        .READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.FILE_READ_WRITE_REQUEST);
                return;
            }
        }
        new CreateXLS().execute();
    }

    /**
     * Converts the recent data and updates to an Excel file and stores it on an external storage.
     */
    private class CreateXLS extends AsyncTask<Void, String, Void> {
        File exportDir;
        File exportFile;
        /**
         * Stays false if any write step throws IOException.
         */
        boolean written = false;

        protected Void doInBackground(Void... voids) {
            // Create a file in the Documents folder
            exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    "inventur");
            exportFile = new File(exportDir, "sheet.xls");

            // Create the workbook
            workbook = new HSSFWorkbook();

            // Write recent data to the workbook
            HSSFSheet recentDataSheet = workbook.createSheet(activity.getString(R.string.recentData));
            InventurDao dao = InventurDatabase.getInstance(activity).getInventurDao();
            List<Attribute> attributes = dao.getAttributes();
            // Header row 0 leaves column 0 free for the status, and attribute i goes in column i +
            // 1; the third attribute, i = 2, lands in column 3.
            HSSFRow row = recentDataSheet.createRow(0);
            HSSFCell cell;
            for (int i = 0; i < attributes.size(); i++) {
                cell = row.createCell(i + 1);
                cell.setCellValue(attributes.get(i).attributeName);
            }
            List<ItemId> itemids = dao.getItemIds();
            // Item i goes to row i + 2, so row 1 stays empty between the header and the first
            // item.
            for (int i = 0; i < itemids.size(); i++) {
                Log.v("ExportFeature", "itemid=" + itemids.get(i));
                // Only the first returned state is used.
                List<Integer> states = dao.getCurrentState(itemids.get(i));
                // No states gives untouched. A first state of 0 gives R.color.void_item, which
                // statusToStringId does not list, so the cell shows the unknown-status text. Any
                // other value is taken as a status color ID.
                String status = de.obledor.embedded.i11ventur.data.types.Status.statusToString((states != null && states.size() != 0) ?
                        states.get(0) != 0 ? states.get(0) : R.color.void_item : R.color.untouched, activity);
                row = recentDataSheet.createRow(i + 2);
                row.createCell(0).setCellValue(status);
                // Issues one DAO query per item and attribute: 100 items with 10 attributes make
                // 1,000 getItemField calls, plus 100 getCurrentState calls.
                for (int j = 0; j < attributes.size(); j++) {
                    HSSFCell curCell = row.createCell(j + 1);
                    curCell.setCellValue(dao.getItemField(itemids.get(i), attributes.get(j).getAttributeId()));
                }

            }

            // The second sheet has one row per update starting at row 0, with no header row, and
            // its columns are always time, user, status, comment, attribute name, value.
            HSSFSheet updatesSheet = workbook.createSheet(activity.getString(R.string.updates));
            List<UpdateInformation> update_infos = dao.getUpdateInformation();

            for (int i = 0; i < update_infos.size(); i++) {
                int col_counter = 0;
                row = updatesSheet.createRow(i);
                row.createCell(col_counter++)
                        .setCellValue(update_infos.get(i).origintime);
                row.createCell(col_counter++)
                        .setCellValue(update_infos.get(i).user);
                row.createCell(col_counter++)
                        .setCellValue(de.obledor.embedded.i11ventur.data.types.Status.statusToString(update_infos.get(i).state, activity));
                row.createCell(col_counter++)
                        .setCellValue(update_infos.get(i).comment);
                row.createCell(col_counter++)
                        .setCellValue(update_infos.get(i).attributeName);
                row.createCell(col_counter++)
                        .setCellValue(update_infos.get(i).value);
            }

            // Removes an earlier export so createNewFile below starts from a fresh file.
            if (exportFile.exists()) {
                exportFile.delete();
            }


            // onPostExecute reports the path as exported only when the file was written.
            try {
                // The mkdirs result is not checked; if the folder is missing, createNewFile throws
                // IOException and written stays false.
                exportDir.mkdirs();
                exportFile.createNewFile();
                workbook.write(exportFile);
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        // Present the user where the converted file was safed
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            // The path is appended in both cases, so the failure text also names the file that was
            // attempted.
            Toast.makeText(activity, activity.getString(written ? R.string.findExportedFileAt : R.string.exportFailed) + exportFile.getAbsoluteFile(),
                    Toast.LENGTH_LONG).show();
        }

    }

}
