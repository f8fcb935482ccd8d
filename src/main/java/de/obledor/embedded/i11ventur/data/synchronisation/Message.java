/*
 * Builds a JSON request body holding the login password, an optional admin password and a list of
 * queries, and posts it over HTTPS. The reply is parsed into a JSONObject. Callers construct a
 * Message from a MessageContext, add queries, call send, and then read getResponse; send returns
 * the message itself so these calls chain. A reply whose "exception" flag is true is turned into a
 * ServersideException after the connection is cleaned up.
 */
package de.obledor.embedded.i11ventur.data.synchronisation;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    String host;
    String file;

    /**
     * Request body; the "sql" key is only filled in by send, so queries added after construction
     * are still sent.
     */
    JSONObject message;
    JSONArray queries;

    /**
     * Stays null until send has read and parsed a reply.
     */
    JSONObject response;

    public Message(MessageContext messageContext) throws JSONException {
        host = messageContext.host;
        file = messageContext.file;

        message = new JSONObject();
        message.put("password", messageContext.normalPassword);
        // Without an admin password the "passwordAdmin" key is left out of the body entirely.
        if (messageContext.adminPassword != null)
            message.put("passwordAdmin", messageContext.adminPassword);

        queries = new JSONArray();
    }

    /**
     * This function is now depricated in favour of CommandIDMessage.Command.
     * Don't use this function in future.
     * @param sql: A query <b>String</b> like "INSERT INTO `attribute` SET `baseDataId`=3,`attributeTypeId`=3,`string`='test',`numeric`=2.3".
     * @deprecated
     */
    @Deprecated
    public void addSQL(String sql) {
        queries.put(sql);
    }

    public JSONObject getResponse() {
        return response;
    }

    public Message send() throws IOException, JSONException, ServersideException {
        InputStream is = null;
        HttpsURLConnection conn = null;
        // Puts the query array into the body at send time, so every query added before this call
        // goes out.
        message.put("sql", queries);
        try {
            // Fixed HTTPS port 443; file becomes the request path, such as "serverApi.php".
            URL url = new URL("https", host, 443,  file);
            conn = (HttpsURLConnection) url.openConnection();

            // configure connection
            conn.setReadTimeout(3000);
            // Both the connect and read timeouts are 3000 ms, so a slow server ends in an
            // IOException.
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            //write to the http stream
            PrintStream wr = new PrintStream(new BufferedOutputStream(
                    conn.getOutputStream()));
            String messageString = message.toString();
            wr.print(messageString);
            Log.v("MESSAGE","Just wrote to '"+url.toString()+"'");
            wr.flush();
            // Closing the output stream completes the request body before the status and reply are
            // read.
            wr.close();

            //must call connect
            conn.connect();

            //check return code
            int responseCode = conn.getResponseCode();

            //result string buffer
            StringBuilder res = new StringBuilder();

            //read http output stream to string buffer
            is = new BufferedInputStream(conn.getInputStream());
            if (is != null) {
                // JSON arrives as UTF-8, so the bytes are decoded as such; ASCII reads the same.
                InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                // Reads one char at a time until read returns -1 at the end of the stream.
                for (int nextChar = reader.read(); nextChar != -1; nextChar = reader.read()) {
                    res.append((char)nextChar);
                }
                // The whole reply must be one JSON object, or a JSONException is thrown.
                response = new JSONObject(res.toString());
            }
            // The body is parsed and logged before the status is checked, so a non-200 status
            // still ends in an IOException afterwards.
            Log.v("Message" , "HTTP" + responseCode + " : " + response.toString());
            if (responseCode != 200) {
                throw new IOException("HTTP error code: " + responseCode);
            }
        } finally {
            // Runs on success and on any exception; a failure to close the stream is printed, not
            // rethrown.
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The server reports failure with "exception" true and text under "errorMessage"; a reply
        // without "exception" throws JSONException here.
        if (response.getBoolean("exception")) {
            throw new ServersideException("Serverside exception: " + response.getString("errorMessage"));
        }
        return this;
    }

    /**
     * Nested class, so Message reads its private fields directly.
     */
    public static class MessageContext {
        private String host, file, normalPassword, adminPassword;

        public MessageContext(String host, String file, String normalPassword) {
            this.host = host;
            this.file = file;
            this.normalPassword = normalPassword;
            // The three-argument form means no admin password, so no "passwordAdmin" key is sent.
            this.adminPassword = null;

        }

        public MessageContext(String host, String file, String normalPassword, String adminPassword) {
            this.host = host;
            this.file = file;
            this.normalPassword = normalPassword;
            this.adminPassword = adminPassword;
        }
    }

    /**
     * Checked exception for failures the server reports inside an otherwise readable reply.
     */
    public static class ServersideException extends Exception {
        ServersideException(String s) {
            super(s);
        }
    }
}
