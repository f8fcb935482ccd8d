/*
 * Drives a spreadsheet import as a chain of steps on one screen. onCreate opens the chosen file,
 * and importSequenz lists the first sheet's header row and waits for the confirm button. After
 * that, ImportTask, ApplyHardcodedAttributeDefaultsTask, RoomNormalisation, UploadDataTask and
 * SynchronizeDataTask run in turn, each completion callback starting the next step. All status
 * text goes into one buffer shown in a scrolling TextView. confirmationId records what the confirm
 * button currently means, and the button is enabled only while a confirmation is pending.
 */
package de.obledor.embedded.i11ventur.importActivity;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.synchronisation.SynchronizeDataTask;
import de.obledor.embedded.i11ventur.data.synchronisation.UploadDataTask;
import de.obledor.embedded.i11ventur.globalListener.GlobalListener;
import de.obledor.embedded.i11ventur.globalListener.GlobalListenerHolder;
import de.obledor.embedded.i11ventur.globalListener.Progress;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Imports a spreadsheet step by step: reads the file, asks for confirmation, imports the data,
 * applies defaults, normalises rooms, uploads and synchronises with the server.
 */

public class ImportActivity extends AppCompatActivity
        implements View.OnClickListener, ApplyHardcodedAttributeDefaultsTask.Callback,
        RoomNormalisation.Callback, UploadDataTask.Callback, SynchronizeDataTask.Callback,
        GlobalListener {
    /**
     * Values of confirmationId; 0 means no confirmation is pending.
     */
    public static final int CONFIRM_IMPORT = 1,FINISH=2;
    int lableRow;
    Sheet sheet;
    InputStream stream;
    TextView console;
    Workbook workbook;
    Button confirm;
    Button abort;
    int confirmationId;
    /**
     * Holds the whole log, and every print rewrites the TextView with the full text. Callers reach
     * it from lifecycle, click and AsyncTask UI-thread callbacks, as the view requires.
     */
    StringBuffer output;
    RoomNormalisation roomNormalisation;

    void printLineOutput(String line){
        printOutput(line+"\n");
    }

    void printOutput(String print){
        output.append(print);
        console.setText(output.toString());
    }

    void requestConfirmation(int confirmationId){
        this.confirmationId=confirmationId;
        confirm.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        console=findViewById(R.id.console);
        console.setMovementMethod(new ScrollingMovementMethod());
        output = new StringBuffer();

        confirm=findViewById(R.id.confirm);
        abort=findViewById(R.id.abort);

        confirm.setOnClickListener(this);
        abort.setOnClickListener(this);

        confirmationId=0;
        confirm.setEnabled(false);

        Intent intent = getIntent();
        intent.getExtras();

        ContentResolver resolver = getContentResolver();
        try {
            stream = resolver.openInputStream(intent.getData());
        } catch (FileNotFoundException e) {
            printLineOutput(getString(R.string.failedToOpenFile));
            e.printStackTrace();
            return;
        }

        // When opening fails, the method returns before importSequenz, and confirm stays disabled,
        // so only abort leaves the screen.
        importSequenz();

    }

    /**
     * Searches the top-left 15 by 15 cells for one reading "Anlagenklasse", ignoring case,
     * skipping missing rows and cells. It returns the 0-based row index, so a header in
     * spreadsheet row 3 gives 2.
     */
    int findLableRow() {

        for (int i = 0; i < 15; i++) {
            Row row = sheet.getRow(i);
            if(row==null)continue;
            for (int j = 0; j < 15; j++) {
                Cell cell = row.getCell(j);
                if(cell==null) continue;
                if(cell.toString().equalsIgnoreCase("Anlagenklasse")) return i;
            }
        }
        // fallback when no header cell was found
        return 7;
    }

    void importSequenz(){
        printLineOutput(getString(R.string.welcomeInport));
        try {
            // HSSFWorkbook parses the binary Excel workbook format from the opened stream.
            workbook = new HSSFWorkbook(stream);

            printLineOutput(getString(R.string.numberOfTablesInDokument)+" "+workbook.getNumberOfSheets()+ " "+getString(R.string.onlyConciderFirstTable));
            sheet = workbook.getSheetAt(0);
            lableRow = findLableRow();
            // Adds 1 to turn the 0-based index into the row number a user sees in the spreadsheet.
            printLineOutput(getString(R.string.lookingForAttributeNamesIn)+" "+(lableRow+1)+". " + getString(R.string.row));
            Row lables = sheet.getRow(lableRow);
            // A sheet with no header cell and fewer rows has no row there, and can't be imported.
            if (lables == null) {
                printLineOutput(getString(R.string.failedToOpenFile));
                return;
            }
            Iterator<Cell> attribs = lables.cellIterator();
            printLineOutput(getString(R.string.potentialAttributeName));

            while (attribs.hasNext()){
                Cell c = attribs.next();
                printLineOutput("  \""+c.toString()+"\"");
            }
            // Counts every row after the header up to the last one, empty rows included. A header
            // at index 7 and a last row index of 107 give 100.
            printLineOutput(getString(R.string.numberDataRowsInDokument)+" "+(sheet.getLastRowNum()-lableRow));

            printLineOutput(getString(R.string.AreYouSureToOverwriteData));
            requestConfirmation(CONFIRM_IMPORT);
        }catch (IOException e){
            printLineOutput(getString(R.string.failedToOpenFile));
            e.printStackTrace();
        }
    }

    void importSequencePostImportConfirmation(){
        printLineOutput(getString(R.string.ConfirmationReceived));
        ImportTask it = new ImportTask(this,lableRow);
        it.execute();
        // Once the import has started, abort stays disabled for the rest of the sequence; only the
        // final confirmation finishes the activity.
        blockAbort();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalListenerHolder.setCurrentActivity(this);
    }

    void importSequencePostImport(){
        printOutput(getString(R.string.applyingDefaults));
        new ApplyHardcodedAttributeDefaultsTask(this).setCallback(this).execute();
    }

    void importSequencePostApplyDefaults(){
        printLineOutput(getString(R.string.done));
        printOutput(getString(R.string.DoingRoomNormalisation));

        // Keeps the instance in a field; its completion arrives through done().
        roomNormalisation = new RoomNormalisation(this,this);
    }

    void importSequencePostRoomNormalisation(){
        printLineOutput(getString(R.string.done));

        printOutput("Uploading to Server...");
        new UploadDataTask(this,this).execute();
    }

    @Override
    public void onClick(View v) {
        // Abort and confirm are checked separately, so a press on abort finishes without touching
        // confirmationId.
        if(v.equals(abort))finish();
        if(v.equals(confirm)){
            // One press consumes one pending confirmation. Afterwards confirmationId is reset to 0
            // and the button is disabled until the next requestConfirmation.
            switch (confirmationId){
                case CONFIRM_IMPORT:importSequencePostImportConfirmation();break;
                case FINISH:finish();break;
            }
            confirmationId=0;
            confirm.setEnabled(false);
        }
    }

    public void blockAbort(){
        abort.setEnabled(false);
    }

    @Override
    public void callback() {
        importSequencePostApplyDefaults();
    }

    @Override
    public void done() {
        importSequencePostRoomNormalisation();
    }

    @Override
    public void uploadDataTaskDone() {
        printOutput("Synchronizing Data with Server...");
        new SynchronizeDataTask(this,this).execute();
    }

    @Override
    public void synchronisationDone() {
        printOutput(getString(R.string.done));
        requestConfirmation(FINISH);
    }

    @Override@Deprecated
    public void synchonisationProgress(String s) {

    }

    @Override
    public void progress(Progress p) {
        // Values above 0.999 print done. Otherwise the subject string is printed with a truncated
        // percentage, so 0.456 prints "(45)".
        if(p.progress>0.999)printOutput(getString(R.string.done)+"\n");
        else{
            printOutput(getString(p.subject)+" ("+(int)(p.progress*100)+")\n");
        }
    }
}
