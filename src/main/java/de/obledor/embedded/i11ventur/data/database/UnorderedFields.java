/*
 * Keeps app settings and sync state as string name-value pairs in the UnorderedInformation store,
 * read and written through an InventurDaoWrapper. The constructor writes defaults only for keys
 * that can't be read, so values already stored survive; getInstance shares one object but swaps in
 * the wrapper it is given on each call. Absent values are stored as the NULL_VALUE sentinel, and
 * getUnorderedInformationCheckNull turns both that sentinel and a failed read into
 * NullValueException, which each getter either passes on or replaces with a fallback. Connection,
 * basedata and timestamp setters write groups of keys together, and getServerHostName and
 * getServerNormalPassword treat a connected state without the stored value as an
 * InvariantViolatedError.
 */
package de.obledor.embedded.i11ventur.data.database;

import android.util.Log;

import de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage;
import de.obledor.embedded.i11ventur.data.types.AttributeId;

import java.util.Date;

import org.json.JSONException;

/**
 * wrapper for an unordered UnorderedInformation table
 * it is expected to have no more than one untyped of the same kind in there.
 * This class uses some Information from UnorderedInformation as field, that are stand alone anyway
 */
public class UnorderedFields {
    //when adding new fields here dont forget to add a default in the constructore
    public static final String USERNAME = "user"; //remote username
    public static final String SERVER_PASSWORD_ADMIN = "passwordAdmin"; //normal password [administrative]
    public static final String SERVER_PASSWORD = "password"; //normal password
    public static final String SERVER_HOSTNAME = "hostname"; //remote server URL
    public static final String LAST_SERVER_SYNCHONISATION = "lastServerSynchronisation"; //last synchronisation time - Long
    public static final String LAST_RECENT_DATA_UPDATE = "lrdu"; //last build of the recentData created by the process of being done offline - Long
    public static final String SELECTED_ROOM = "selR"; // last room selected for inventarisation, localy
    public static final String RECENT_DATA_NEEDS_REBUILD = "rdnr"; //recentData rebuild needed boolean - boolean
    public static final String TABLE_IMPORTED = "tableImported"; // if the csv is imported localy
    public static final String LAST_KNOWEN_REMOTE_ITEM_UPDATE_ID = "lastKnowenRemoteItemUpdateId"; //long
    public static final String CONNECTED = "connected"; //remote server state, boolean
    public static final String CONNECTED_AS_ADMIN = "connectedAsAdmin"; //remote server state, boolean
    public static final String DEINVENTARIZED_ATTRIBUTE = "deinventarizedAttribute"; //from basedata String
    public static final String DEINVENTARIZED_ATTRIBUTE_ID = "deinventarizedAttributeId"; //from basedata int
    public static final String ROOM_ATTRIBUTE = "roomAttribute"; //(extension) from basedata - String
    public static final String ROOM_ATTRIBUTE_ID = "roomAttributeId"; //(extension) from basedata - int
    public static final String INVENTAR_NUMBER_ATTRIBUTE = "inventarNumberAttribute"; //(extension) from basedata - String type
    public static final String INVENTAR_NUMBER_ATTRIBUTE_ID = "inventarNumberAttributeId"; //(extension) from basedata - int id
    public static final String ITEM_NAME_ATTRIBUTE = "itemNameAttribute";
    public static final String ITEM_NAME_ATTRIBUTE_ID = "itemNameAttributeId";
    /**
     * Sentinel stored in place of null; a read through getUnorderedInformationCheckNull that finds
     * exactly this text throws NullValueException, so the getters treat it like a key that was
     * never written.
     */
    public static final String NULL_VALUE = "NULL_VALUE*~&%";  //magic string to not to use null at all
    private static final String LAST_TIME_NOTIFIED = "lastTimeNotified";
    /**
     * Pairs of attribute name then id, in this fixed order: indexes 0 and 1 are the deinventarized
     * name and id, 2 and 3 the room, 4 and 5 the inventar number, 6 and 7 the item name.
     * setServersideUnorderedField picks keys by this index, so reordering changes which key an
     * index writes.
     */
    public static final String[] SERVERSIDE_UNORDERED_FIELDS = {DEINVENTARIZED_ATTRIBUTE,DEINVENTARIZED_ATTRIBUTE_ID,ROOM_ATTRIBUTE,ROOM_ATTRIBUTE_ID,INVENTAR_NUMBER_ATTRIBUTE,INVENTAR_NUMBER_ATTRIBUTE_ID,ITEM_NAME_ATTRIBUTE,ITEM_NAME_ATTRIBUTE_ID};

    /**
     * Shared object handed out by getInstance, created on first use and never reset.
     */
    private static UnorderedFields instance = null;
    /**
     * Writes a default only where the read fails, so reopening a populated store changes nothing.
     * ITEM_NAME_ATTRIBUTE, ITEM_NAME_ATTRIBUTE_ID, LAST_KNOWEN_REMOTE_ITEM_UPDATE_ID and
     * LAST_TIME_NOTIFIED get no default here; the getters that read them fall back on their own.
     */
    public UnorderedFields(InventurDaoWrapper daow){
        this.daow = daow;
        checkAndSetDefault(daow,TABLE_IMPORTED,"false");
        checkAndSetDefault(daow,CONNECTED,"false");
        checkAndSetDefault(daow,CONNECTED_AS_ADMIN,"false");
        checkAndSetDefault(daow,DEINVENTARIZED_ATTRIBUTE,NULL_VALUE);
        checkAndSetDefault(daow,DEINVENTARIZED_ATTRIBUTE_ID,NULL_VALUE);
        checkAndSetDefault(daow,ROOM_ATTRIBUTE,NULL_VALUE);
        checkAndSetDefault(daow,ROOM_ATTRIBUTE_ID,NULL_VALUE);
        checkAndSetDefault(daow,INVENTAR_NUMBER_ATTRIBUTE,NULL_VALUE);
        checkAndSetDefault(daow,INVENTAR_NUMBER_ATTRIBUTE_ID,NULL_VALUE);
        checkAndSetDefault(daow, SELECTED_ROOM,NULL_VALUE);
        checkAndSetDefault(daow,USERNAME,NULL_VALUE);
        checkAndSetDefault(daow,SERVER_HOSTNAME,NULL_VALUE);
        checkAndSetDefault(daow,SERVER_PASSWORD,NULL_VALUE);
        checkAndSetDefault(daow,SERVER_PASSWORD_ADMIN,NULL_VALUE);
        checkAndSetDefault(daow,LAST_RECENT_DATA_UPDATE,NULL_VALUE);
        checkAndSetDefault(daow,RECENT_DATA_NEEDS_REBUILD,NULL_VALUE);
        checkAndSetDefault(daow,LAST_SERVER_SYNCHONISATION,NULL_VALUE);
    }
    private InventurDaoWrapper daow;

    /**
     * Only the first call runs the constructor and its default seeding; later calls just replace
     * the wrapper, so the wrapper passed last is the one every holder of the shared instance uses.
     */
    public static UnorderedFields getInstance(InventurDaoWrapper daow){
        if(instance == null){
            instance = new UnorderedFields(daow);
        }
        instance.daow = daow;
        return instance;
    }

    /**
     * Timestamps are stored as decimal milliseconds since the epoch; an unset value gives new
     * Date(0). Stored text that is neither NULL_VALUE nor a number makes Long.parseLong throw
     * NumberFormatException, which is not caught here.
     */
    public Date getLastRecentRebuild(){
        Date ret;
        try {
            ret = new Date(Long.parseLong(getUnorderedInformationCheckNull(LAST_RECENT_DATA_UPDATE)));
        } catch (NullValueException ex){
            ret = new Date(0);
        }
        return ret;
    }

    /**
     * Same storage and fallback as getLastRecentRebuild; serverSynchroOccured writes the value and
     * connectionInvalid resets it to "0", which also yields the epoch.
     */
    public Date getLastServerSynchronisation(){
        Date ret;
        try{
            ret = new Date(Long.parseLong(getUnorderedInformationCheckNull(LAST_SERVER_SYNCHONISATION)));
        }catch(NullValueException e){
            ret = new Date(0);
        }
        return ret;
    }

    /**
     * Starts at 0 and keeps it when the key is unset or NULL_VALUE; the setter below stores the
     * number as text, e.g. 42 becomes "42".
     */
    public long getLastKnowenRemoteItemUpdateId(){
        long ret = 0;
        try {
            ret = Long.parseLong(getUnorderedInformationCheckNull(LAST_KNOWEN_REMOTE_ITEM_UPDATE_ID));
        }catch (NullValueException ex){}
        return ret;
    }

    public void setLastKnowenRemoteItemUpdateId(long newestId){
        daow.storeUnorderedInformation(LAST_KNOWEN_REMOTE_ITEM_UPDATE_ID,newestId+"");
    }


    /**
     * Central read path: any exception from the wrapper (such as a name with no row) and a stored
     * NULL_VALUE both become NullValueException naming the key, so callers never receive the
     * sentinel as data.
     */
    private String getUnorderedInformationCheckNull(String field) throws NullValueException{
        String ret = null;
        try {
            ret = daow.getUnorderedInformation(field);
        }catch(Exception e){
            throw new NullValueException(field);
        }
        if(ret.equals(NULL_VALUE)){
            throw new NullValueException(field);
        }
        return ret;
    }

    /**
     *
     * @param field the field the default is wanted for
     * @param defalut the default if no previous field value is present
     * @return true, if the field was present, false if it has been set now do the already present default
     */
    private static boolean checkAndSetDefault(InventurDaoWrapper daow, String field, String defalut){
        boolean ret = true;
        // checkField only reports whether the read throws, so a stored NULL_VALUE counts as
        // present and is left as it is.
        if (!checkField(daow,field)){
            daow.storeUnorderedInformation(field,defalut);
            ret = false;
        }
        return ret;
    }

    /**
     * Presence test by side effect: the read result is discarded and only whether the call throws
     * decides the answer.
     */
    private static boolean checkField (InventurDaoWrapper daow, String field){
        boolean ret;
        try {
            daow.getUnorderedInformation(field);
            ret = true;
        }catch(Exception e){
            ret = false;
        }
        return ret;
    }

    /**
     * NullValueException from an unset or NULL_VALUE key propagates; only stored non-numeric text
     * falls back to id 6, e.g. "abc" gives AttributeId(6) while "12" gives AttributeId(12).
     */
    public AttributeId getAttributeIdRoom() throws UnorderedFields.NullValueException {
        AttributeId ro;
        try {
            ro = new AttributeId(Integer.parseInt(getUnorderedInformationCheckNull(ROOM_ATTRIBUTE_ID)));
        }catch (NumberFormatException ex){
            Log.w("UNORDERED_INFORMATION","AttributeId of InventarNr not set");
            ro = new AttributeId(6);
        }
        return ro;
    }


    /**
     * Same pattern as getAttributeIdRoom, with fallback id 3 for non-numeric text.
     */
    public AttributeId getAttributeIdInventarNr() throws UnorderedFields.NullValueException {
        AttributeId attributeId;
        try {
            attributeId = new AttributeId(Integer.parseInt(getUnorderedInformationCheckNull(INVENTAR_NUMBER_ATTRIBUTE_ID)));
        }catch (NumberFormatException ex){
            Log.w("UNORDERED_INFORMATION","AttributeId of InventarNr not set");
            attributeId = new AttributeId(3);
        }
        return attributeId;
    }

    /**
     * Unlike the room and inventar number getters there is no fallback id: non-numeric text is
     * also reported as NullValueException, so callers handle a single exception for both cases.
     */
    public AttributeId getAttributeIdDeinventarised() throws UnorderedFields.NullValueException {
        AttributeId attributeId;
        try {
            attributeId = new AttributeId(Integer.parseInt(getUnorderedInformationCheckNull(DEINVENTARIZED_ATTRIBUTE_ID)));
        }catch (NumberFormatException ex){
            throw new UnorderedFields.NullValueException(DEINVENTARIZED_ATTRIBUTE_ID);
        }
        return attributeId;
    }


    public String getSelectedRoom() throws NullValueException {
        return getUnorderedInformationCheckNull(SELECTED_ROOM);
    }

    public String getUserName() throws NullValueException{
        return getUnorderedInformationCheckNull(USERNAME);
    }

    public void setRecentDataNeedsRebuild(boolean rebuild) {
        daow.storeUnorderedInformation(RECENT_DATA_NEEDS_REBUILD,rebuild+"");
    }

    /**
     * ord indexes SERVERSIDE_UNORDERED_FIELDS and must be 0 to 7; setServersideUnorderedField(3,
     * "6") stores "6" under ROOM_ATTRIBUTE_ID, while 8 throws ArrayIndexOutOfBoundsException.
     */
    public void setServersideUnorderedField(int ord,String value){
        daow.storeUnorderedInformation(SERVERSIDE_UNORDERED_FIELDS[ord],value);
    }

    /**
     * Builds INSERT statement text by concatenating the key and its current value; throws
     * NullValueException when the value is unset.
     */
    @Deprecated
    public String unorderedInformationToSql(String identifier) throws NullValueException {
        StringBuilder sb = new StringBuilder();
        String value = getUnorderedInformationCheckNull(identifier);
        sb.append("INSERT INTO UnorderedInformation(name,value) VALUES ('");
        sb.append(identifier).append("','");
        sb.append(value).append("')");
        return sb.toString();
    }

    /**
     * Wraps one key and its stored value as an UPLOAD_UNORDERED_DATA command with params key and
     * value; an unset or NULL_VALUE key throws NullValueException before any command is built.
     */
    public CommandIDMessage.Command unorderedInformationServerJSONObject(String identifier) throws NullValueException, JSONException {
        String value = getUnorderedInformationCheckNull(identifier);
        return new CommandIDMessage.Command(CommandIDMessage.UPLOAD_UNORDERED_DATA)
                .addParam("key",identifier)
                .addParam("value",value);
    }

    /**
     * Stores the current time in milliseconds as text, read back by getLastRecentRebuild.
     */
    public void recentDataRebuildOccured() {
        daow.storeUnorderedInformation(LAST_RECENT_DATA_UPDATE,""+new Date().getTime());
    }

    /**
     * Stores the current time in milliseconds as text, read back by getLastServerSynchronisation.
     */
    public void serverSynchroOccured() {
        daow.storeUnorderedInformation(LAST_SERVER_SYNCHONISATION,""+new Date().getTime());
    }

    public String getAttributeNameRoom() throws NullValueException{
        return getUnorderedInformationCheckNull(ROOM_ATTRIBUTE);
    }

    public void setUserName(String text) {
        daow.storeUnorderedInformation(UnorderedFields.USERNAME, text);
    }

    /**
     * CONNECTED is checked first: false throws WrongStateException, and an unset CONNECTED passes
     * NullValueException on. When connected, a missing hostname breaks the pairing kept by
     * connectionOpened and connectionInvalid and is raised as the unchecked
     * InvariantViolatedError.
     */
    public String getServerHostName() throws NullValueException, WrongStateException {
        boolean c = Boolean.parseBoolean(getUnorderedInformationCheckNull(CONNECTED));
        if(!c){
            throw new WrongStateException(SERVER_HOSTNAME);
        }
        try {
            return getUnorderedInformationCheckNull(SERVER_HOSTNAME);
        }catch(NullValueException e){
            throw new InvariantViolatedError(SERVER_HOSTNAME);
        }
    }

    public String getServerNormalPassword() throws NullValueException,WrongStateException {
        // Same rule as getServerHostName, applied to the normal password.
        boolean c = Boolean.parseBoolean(getUnorderedInformationCheckNull(CONNECTED));
        if (!c){
            throw new WrongStateException(SERVER_PASSWORD);
        }
        try {
            return getUnorderedInformationCheckNull(SERVER_PASSWORD);
        }catch (NullValueException e){
            throw new InvariantViolatedError(SERVER_PASSWORD);
        }
    }

    /**
     * Normal login marks the store connected but not as admin, so isConnectedAsAdmin returns false
     * afterwards.
     */
    public void connectionOpened(String hostName, String normalPassword) {
        daow.storeUnorderedInformation(CONNECTED,""+true);
        daow.storeUnorderedInformation(CONNECTED_AS_ADMIN,""+false);
        daow.storeUnorderedInformation(SERVER_HOSTNAME,hostName);
        daow.storeUnorderedInformation(SERVER_PASSWORD,normalPassword);
        // A normal login clears any admin password from an earlier admin session.
        daow.storeUnorderedInformation(SERVER_PASSWORD_ADMIN,NULL_VALUE);
    }

    /**
     * Resets the whole connection state and also marks basedata as not imported, while the
     * attribute keys written by basedataImported are left unchanged.
     */
    public void connectionInvalid(){
        daow.storeUnorderedInformation(TABLE_IMPORTED,""+false);
        daow.storeUnorderedInformation(CONNECTED,""+false);
        daow.storeUnorderedInformation(CONNECTED_AS_ADMIN,""+false);
        daow.storeUnorderedInformation(SERVER_HOSTNAME,NULL_VALUE);
        daow.storeUnorderedInformation(SERVER_PASSWORD,NULL_VALUE);
        daow.storeUnorderedInformation(SERVER_PASSWORD_ADMIN,NULL_VALUE);
        // Stored as 0, not NULL_VALUE. Either way getLastServerSynchronisation returns the epoch
        // and getLastKnowenRemoteItemUpdateId returns 0.
        daow.storeUnorderedInformation(LAST_SERVER_SYNCHONISATION,""+0);
        daow.storeUnorderedInformation(LAST_KNOWEN_REMOTE_ITEM_UPDATE_ID,""+0);
    }

    /**
     * Admin login stores all three credentials and sets both CONNECTED and CONNECTED_AS_ADMIN to
     * true.
     */
    public void connectionOpened(String hostname, String normalPassword, String adminPassword) {
        daow.storeUnorderedInformation(CONNECTED,""+true);
        daow.storeUnorderedInformation(CONNECTED_AS_ADMIN,""+true);
        daow.storeUnorderedInformation(SERVER_HOSTNAME,hostname);
        daow.storeUnorderedInformation(SERVER_PASSWORD,normalPassword);
        daow.storeUnorderedInformation(SERVER_PASSWORD_ADMIN,adminPassword);
    }

    /**
     * Stores each attribute name with its id as decimal text, then writes TABLE_IMPORTED last, so
     * within this call isBasedataOnDevice turns true only after all eight keys are written.
     */
    public void basedataImported(String roomNameAttribute,int roomNameId, String deinventarisedAttribute,int deinventarisedAttributeId, String inventarNrAttribute, int inventarNrId, String itemNameAttribute, int itemNameAttributeId) {
        daow.storeUnorderedInformation(DEINVENTARIZED_ATTRIBUTE,deinventarisedAttribute);
        daow.storeUnorderedInformation(DEINVENTARIZED_ATTRIBUTE_ID,deinventarisedAttributeId+"");
        daow.storeUnorderedInformation(ROOM_ATTRIBUTE,roomNameAttribute);
        daow.storeUnorderedInformation(ROOM_ATTRIBUTE_ID,roomNameId+"");
        daow.storeUnorderedInformation(INVENTAR_NUMBER_ATTRIBUTE,inventarNrAttribute);
        daow.storeUnorderedInformation(INVENTAR_NUMBER_ATTRIBUTE_ID,inventarNrId+"");
        daow.storeUnorderedInformation(ITEM_NAME_ATTRIBUTE,itemNameAttribute);
        daow.storeUnorderedInformation(ITEM_NAME_ATTRIBUTE_ID,itemNameAttributeId+"");
        daow.storeUnorderedInformation(TABLE_IMPORTED,""+true);
    }

    /**
     * Marks basedata as present without touching the attribute keys, which keep whatever values
     * they already hold.
     */
    public void basedataImported() {
        daow.storeUnorderedInformation(TABLE_IMPORTED,""+true);
    }

    /**
     * Resets all eight server-side keys to NULL_VALUE; afterwards getAttributeIdRoom throws
     * NullValueException while getAttributeIdItemName falls back to 4.
     */
    public void basedataCleared() {
        for (String field: SERVERSIDE_UNORDERED_FIELDS){
            daow.storeUnorderedInformation(field,NULL_VALUE);
        }
        daow.storeUnorderedInformation(TABLE_IMPORTED,""+false);
    }

    public void setSelectedRoom(String room) {
        daow.storeUnorderedInformation(SELECTED_ROOM,room);
    }

    /**
     * Unset or NULL_VALUE reads as false, and Boolean.parseBoolean gives true only for "true",
     * ignoring case.
     */
    public boolean isConnected(){
        boolean b = false;
        try {
            b = Boolean.parseBoolean(getUnorderedInformationCheckNull(CONNECTED));
        }catch(NullValueException e){

        }
        return b;
    }

    public boolean isConnectedAsAdmin(){
        boolean b = false;
        try {
            b = Boolean.parseBoolean(getUnorderedInformationCheckNull(CONNECTED_AS_ADMIN));
        }catch(NullValueException e){

        }
        return b;
    }

    public String getPassword(){
        String ret = "";
        try {
            // Returns an empty string rather than throwing when no password is stored.
            ret = getUnorderedInformationCheckNull(SERVER_PASSWORD);
        }catch(NullValueException e){}
        return ret;
    }

    /**
     * Empty string when unset, which is also the case after the two-argument connectionOpened,
     * since it stores NULL_VALUE here.
     */
    public String getPasswordAdmin(){
        String ret = "";
        try {
            ret = getUnorderedInformationCheckNull(SERVER_PASSWORD_ADMIN);
        }catch(NullValueException e){}
        return ret;
    }

    public boolean isBasedataOnDevice(){
        boolean b = false;
        try {
            b = Boolean.parseBoolean(getUnorderedInformationCheckNull(TABLE_IMPORTED));
        }catch(NullValueException e){}
        return b;
    }

    /**
     * Defaults to true when unset, and the constructor seeds NULL_VALUE, so a fresh store reports
     * that a rebuild is needed until setRecentDataNeedsRebuild is called.
     */
    public boolean getRecentDataNeedsRebuild() {
        boolean b = true;
        try {
            b = Boolean.parseBoolean(getUnorderedInformationCheckNull(RECENT_DATA_NEEDS_REBUILD));
        }catch (NullValueException e){}
        return b;
    }

    /**
     * Opposite of getAttributeIdRoom: an unset or NULL_VALUE key falls back to id 4, while
     * non-numeric text lets NumberFormatException propagate.
     */
    public AttributeId getAttributeIdItemName(){
        AttributeId ret;
        //!!!!!!!!!!!!ugly hackfix one really shoulnt set AttributeIds maunally!!!!!!!!
        try {
            ret = new AttributeId(Integer.parseInt(getUnorderedInformationCheckNull(ITEM_NAME_ATTRIBUTE_ID)));
        }catch(NullValueException e){
            ret = new AttributeId(4); //the fourth value is itemname
        }
        return ret;
    }
    public void setLastTimeNotified(Date date){
        daow.storeUnorderedInformation(LAST_TIME_NOTIFIED,""+date.getTime());
    }

    /**
     * Epoch when never set, since the constructor seeds no value and the failed read becomes
     * NullValueException.
     */
    public Date getLastTimeNotified(){
        Date ret;
        try{
            ret = new Date(Long.parseLong(getUnorderedInformationCheckNull(LAST_TIME_NOTIFIED)));
        }catch(NullValueException e){
            ret = new Date(0);
        }
        return ret;
    }

    /**
     * Checked signal that a key is unset or holds NULL_VALUE; field carries the key name into
     * getMessage. As an inner class, each instance is tied to an enclosing UnorderedFields.
     */
    public class NullValueException extends Exception {
        String field;
        public NullValueException(String field){
            this.field = field;
        }
        @Override
        public String getMessage() {
            return super.getMessage()+": unexpected NULL_VALUE of field ["+field+"]";
        }
    }


    /**
     * Thrown when a value is asked for in a state where it isn't kept, such as the hostname or
     * password while CONNECTED is false.
     */
    public class WrongStateException extends Exception {
        String field;
        public WrongStateException(String field){
            this.field = field;
        }
        @Override
        public String getMessage() {
            return super.getMessage()+": you shoulnt have requested this field in this State ["+field+"]";
        }
    }

    /**
     * Unchecked, so callers of getServerHostName and getServerNormalPassword need not declare it;
     * it marks a connected state whose hostname or password reads as unset.
     */
    public class InvariantViolatedError extends RuntimeException {
        String field;
        public InvariantViolatedError(String field){
            this.field = field;
        }
        @Override
        public String getMessage() {
            return super.getMessage()+": this field should have been set. ["+field+"]";
        }
    }

}
