/*
 * Builds a server request as a list of numbered commands, using the message, queries and response
 * members inherited from Message. Each addCommand appends a Command's JSON object to queries, so
 * commands go out in the order they were added. The callers read the n-th entry of the response's
 * results as the answer to the n-th command. A Command is a JSONObject holding its number under
 * "id", plus any keys added by addParam.
 */
package de.obledor.embedded.i11ventur.data.synchronisation;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandIDMessage extends Message{

    public static final int HANDSHAKE=10;
    public static final int HANDSHAKE_ADMIN=20;
    public static final int SERVER_TIME=40;

    public static final int UPLOAD_ATTRIBUTE = 110;
    public static final int UPLOAD_BASE_DATA = 120;
    public static final int UPLOAD_UNORDERED_DATA = 130;

    public static final int DOWNLOAD_ATTRIBUTE = 210;
    public static final int DOWNLOAD_BASE_DATA = 220;
    public static final int DOWNLOAD_UNORDERED_INFORMATION = 230;

    public static final int ADD_NEW_ITEM_UPDATE=310;
    public static final int ADD_NEW_ATTRIBUTE_UPDATE=320;

    public static final int GET_NEW_ITEM_UPDATES=410;
    public static final int GET_BELONGING_ATTRIBUTE_UPDATES=420;

    public static final int BASE_DATA_COUNT = 221;

    public CommandIDMessage(MessageContext messageContext) throws JSONException {
        super(messageContext);
    }

    public String toString(){
        return message.toString();
    }

    /**
     * The queued JSONObject is the same instance the Command holds, so parameters chained after
     * addCommand still end up in the request.
     */
    public Command addCommand(int ID) throws JSONException {
        Command command = new Command(ID);
        queries.put(command.jsonCommand);
        return command;
    }

    public Command addCommand(Command command) throws JSONException{
        queries.put(command.jsonCommand);
        return command;
    }

    public static class Command{

        private JSONObject jsonCommand = new JSONObject();

        public Command(int ID) throws JSONException {
            jsonCommand.put("id", ID);
        }

        public Command addParam(String key, Object value) throws JSONException {
            jsonCommand.put(key, value);
            return this;
        }

        public String toString(){
            return jsonCommand.toString();
        }
    }
}
