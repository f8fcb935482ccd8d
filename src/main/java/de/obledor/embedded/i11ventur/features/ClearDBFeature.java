/*
 * Menu action that runs six DAO delete calls on a background task and then resets the main list to
 * all items. call starts the task and sets the selection straight away, so the list is reset
 * before the deletes finish.
 */
package de.obledor.embedded.i11ventur.features;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.filter.AllItems;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

public class ClearDBFeature implements Feature {
    MainActivity mainActivity;

    public ClearDBFeature(MainActivity ma){
        mainActivity = ma;
    }

    public Integer getImageId(){
        return R.drawable.placeholder;
    }

    public Integer getTitleId(){
        return R.string.clearData;
    }

    public void call() {
        (new TruncateDataTask(mainActivity.getApplicationContext())).execute();
        // Runs without waiting for the task started above.
        mainActivity.setListSelection(new AllItems());
    }

    private class TruncateDataTask extends AsyncTask<Void, Void, Void>{
        Context c;

        TruncateDataTask(Context context){
            c = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the AsyncTask worker thread, since Room rejects queries on the main thread
            // by default.
            InventurDatabase.getInstance(c).getInventurDao().nukeBaseData();
            InventurDatabase.getInstance(c).getInventurDao().nukeAttributes();
            InventurDatabase.getInstance(c).getInventurDao().nukeAttributeUpdates();
            InventurDatabase.getInstance(c).getInventurDao().nukeItemUpdates();
            InventurDatabase.getInstance(c).getInventurDao().nukeUnorderedInformation();
            InventurDatabase.getInstance(c).getInventurDao().nukeRecentData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Toast.makeText(c,"DB cleared",Toast.LENGTH_LONG).show();
        }
    }
}
