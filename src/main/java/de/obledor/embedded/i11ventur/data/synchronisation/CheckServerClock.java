/*
 * Compares the server clock with the device clock and warns the user when they are more than three
 * minutes apart. doInBackground reads the host and passwords from UnorderedFields, sends a single
 * SERVER_TIME command and stores the difference in timeDifference. onPostExecute then decides on
 * the UI thread whether to show an AlertDialog. Errors while sending or parsing are only printed,
 * so a failed check shows nothing.
 */
package de.obledor.embedded.i11ventur.data.synchronisation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.globalListener.Progress;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;

public class CheckServerClock extends AsyncTask<Void, Progress, Void>{

    Context context;
    /**
     * Absolute clock difference in milliseconds, written on the worker thread and read by
     * onPostExecute; it stays 0 if the check fails.
     */
    long timeDifference;

    public CheckServerClock(Context context){
        // The activity is kept: the warning is an AppCompat dialog, which needs its theme and window.
        this.context=context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        InventurDaoWrapper daow = InventurDatabase.getInstance(context).getInventurDaoWrapper(context);
        UnorderedFields uf = UnorderedFields.getInstance(daow);
        String adminPassword=uf.getPasswordAdmin();
        String password=uf.getPassword();
        String host=null;
        try {
            // A missing host name, or no connection, is reported and ends the task.
            host = uf.getServerHostName();
        } catch (UnorderedFields.WrongStateException | UnorderedFields.NullValueException e) {
            publishProgress(new Progress(1, R.string.hostnameNotSet));
            return null;
        }
        Message.MessageContext messageContext;
        // The admin password is sent only when it is non-null and non-empty.
        if(adminPassword==null || adminPassword.equals("")){
            messageContext=new Message.MessageContext(host, "serverApi.php",password);
        }else{
            messageContext=new Message.MessageContext(host, "serverApi.php",password,adminPassword);
        }

        try {
            CommandIDMessage message = new CommandIDMessage(messageContext);
            message.addCommand(CommandIDMessage.SERVER_TIME);
            message.send();
            Log.v("CheckServerClock", message.getResponse().toString());
            // The first entry of results is taken as the server time and subtracted from epoch
            // milliseconds, so both must use that unit.
            long serverTime = message.response.getJSONArray("results").getLong(0);
            long localTime = new Date().getTime();
            Log.v("CheckServerClock", ""+serverTime+" - "+localTime+" = "+(serverTime-localTime));

            timeDifference = serverTime-localTime;
            // Taking the absolute value makes a device clock that runs ahead warn just like one
            // that runs behind.
            timeDifference=Math.abs(timeDifference);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Message.ServersideException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(Void v){
        // The limit is 180000 ms. For example, a server at 1000000 and a device at 1240000 differ
        // by 240000, which warns and shows 240 seconds, while a difference of exactly 180000 does
        // not warn.
        if(timeDifference>3*60*1000) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Alert");
            // timeDifference is in milliseconds, the message shows seconds
            alertDialog.setMessage(context.getString(R.string.serverTimeAndLocalTimeDiffersBy) + " " + (timeDifference / 1000) + " " + context.getString(R.string.seconds) + ".\n"
                    + context.getString(R.string.pleaseAdjustYourTimeOrContactTheServerAdministrator));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }
}
