/*
 * Stores and reads the messenger's local SQLite data: chat-list rows, contacts, personal messages,
 * group messages and per-participant burn settings. Each write method gets a writable database
 * from the helper, runs one insert, update or delete, and closes the database before returning.
 * Cursor-returning reads leave the database open and hand the cursor to the caller to read and
 * close; some of those cursors are already moved onto their first row. Methods returning a boolean
 * or int close their own cursor. The shared mDb field is reassigned by every method, so a handle
 * obtained through open() is replaced by the next call.
 */
package com.velsavan.osmessenger.LocalDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LocalDBHandler {

    /**
     * Table names used by the queries below; several group-chat methods write the literal
     * "tbl_group_chat" instead of Tbl_GROUP_CHAT, so that literal and this constant have to be
     * changed together.
     */
    private static final String Tbl_CHAT = "tbel_chat_list";
    private static final String Tbl_CONTACTS = "tbl_contacts";
    private static final String Tbl_PERSONAL_CHAT = "tbl_personal_chat";
    private static final String Tbl_GROUP_CHAT  = "tbl_group_chat";
    private static final String Tbl_BURN_RECORD = "burn_record";



    /**
     * Kept from construction; in the shown code it is only handed to the helper.
     */
    private Context mContext;
    /**
     * Shared handle, overwritten at the start of every method; write methods close it, while read
     * methods leave it open because their returned cursors still read from it.
     */
    private SQLiteDatabase mDb;
    /**
     * Supplies every database handle in this class; close() goes through it.
     */
    private LocalDBHelper mDbHelper;

    public LocalDBHandler(Context mContext) {
        this.mContext = mContext;
        mDbHelper = new LocalDBHelper(mContext);
    }


    /**
     * Only assigns mDb; every other method fetches its own handle, so they do not depend on open()
     * having been called first.
     */
    public void open() throws SQLException {
        mDb = mDbHelper.getWritableDatabase();
    }


    /**
     * Closes through the helper rather than through mDb, covering whatever handle the helper gave
     * out last.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * insert data about chat list
     * @param chat_list_id : chat list ID
     * @param sender_id    : my userid ID
     * @param recipient_id : other participant ID
     * @param recipient_name : other participant Name
     * @param last_message : last message of this conversation
     * @param last_message_created_at : creation time of the last message of this conversation
     * @param last_message_has_file : if last message has a file
     * @param last_message_user_id : last message from which user
     * @param new_message_count : count of new messages
     */
    public void setChatList(String chat_list_id,
                            String sender_id,
                            String recipient_id,
                            String recipient_name,
                            String recipient_pic_path,
                            int is_group,
                            String last_message,
                            String last_message_created_at,
                            int last_message_has_file,
                            String last_message_user_id,
                            int time_key,
                            int new_message_count){
        // A new row is inserted every time; nothing checks for an existing chat_list_id, so
        // callers use isChatListExist or isChatListExistByRecipientId first to avoid duplicates.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("chat_list_id",chat_list_id);
        cv.put("sender_id",sender_id);
        cv.put("recipient_id",recipient_id);
        cv.put("recipient_name",recipient_name);
        cv.put("recipient_pic_path",recipient_pic_path);
        cv.put("is_group", is_group);
        cv.put("last_message", last_message);
        cv.put("last_message_created_at", last_message_created_at);
        cv.put("last_message_has_file" , last_message_has_file);
        cv.put("last_message_user_id" , last_message_user_id);
        cv.put("time_key" , time_key);
        cv.put("new_message_count" , new_message_count);
        // New rows start with delete_status 0, which is the only value getChatList returns.
        cv.put("delete_status" , 0);
        // SQLiteDatabase.insert reports failure by returning -1; the result is not read, so a
        // failed insert leaves no trace for the caller.
        mDb.insert(Tbl_CHAT,null,cv);
        mDb.close();
    }

    /**
     * Inserts a burn setting for one participant without looking for an existing row; if two rows
     * share a recipient, getBurnRecord positions on whichever the query yields first and
     * updateBurnRecord changes both.
     */
    public void setBurnRecord(String participant,int isBurnMessage,int burnTime){

        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("recipient",participant);
        cv.put("is_burn",isBurnMessage);
        cv.put("burn_time",burnTime);

        mDb.insert(Tbl_BURN_RECORD,null,cv);
        mDb.close();

    }



    /**
     * Inserts a contact row keyed by userid with no duplicate check; isContactExist is the
     * matching lookup.
     */
    public void setContacts(String userId,String name,String email,String phone) {
        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userid", userId);
        cv.put("name", name);
        cv.put("email", email);
        cv.put("phone", phone);
        mDb.insert(Tbl_CONTACTS,null,cv);
        mDb.close();
    }

    /**
     * Parameter names differ from several column names: fileFinish goes to isFileFinish, forward
     * to isForward, map_lng and map_lat to longitude and latitude, and deleteMessageStatus to
     * deleteMessage. The rest of this class reads and updates these rows through those column
     * names.
     */
    public void setPersonalMessage(String chatListId,String sender,String senderName,String recipient,String messageID,String textMessage,
                                   String timekey,int hasFile,String fileName,String filePath,String serverFilePath,String fileUrl,String realFileName
    ,int fileFinish,int isReply,String replyId,int forward,String forwardFrom,String forwardName,int isMap,String map_lng,String map_lat,int isBurn,String burnTime
    ,int sendStatus,String readTime,String createdAt,int deleteMessageStatus){

        mDb = mDbHelper.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("chatListId",chatListId);
        cValues.put("sender",sender);
        cValues.put("senderName",senderName);
        cValues.put("recipient",recipient);
        cValues.put("messageID",messageID);
        cValues.put("textMessage",textMessage);
        cValues.put("timeKey",timekey);
        cValues.put("hasFile",hasFile);
        cValues.put("fileName",fileName);
        cValues.put("filePath",filePath);
        cValues.put("serverFilePath",serverFilePath);
        cValues.put("fileUrl",fileUrl);
        cValues.put("realFileName",realFileName);
        cValues.put("isFileFinish",fileFinish);
        cValues.put("isReply",isReply);
        cValues.put("replyID",replyId);
        cValues.put("isForward",forward);
        cValues.put("forwardFrom",forwardFrom);
        cValues.put("forwardName",forwardName);
        cValues.put("isMap",isMap);
        cValues.put("longitude",map_lng);
        cValues.put("latitude",map_lat);
        cValues.put("isBurn",isBurn);
        cValues.put("burnTime",burnTime);
        cValues.put("sendStatus",sendStatus);
        cValues.put("readTime",readTime);
        cValues.put("createdAt",createdAt);
        // Only rows whose deleteMessage is 0 are returned by getPersonalChat and
        // getUnreadPersonalMessage.
        cValues.put("deleteMessage",deleteMessageStatus);

        mDb.insert(Tbl_PERSONAL_CHAT,null,cValues);
        mDb.close();
    }




    /**
     * Same column layout as the personal table, but the conversation is identified by groupId
     * instead of chatListId and recipient; isMaFile is stored in the isMap column.
     */
    public void setGroupMessage(String sender,String senderName
            ,String group_id
            ,String messageID
            ,String textMessage
            ,String time_key
            ,int hasFile
            ,String fileName
            ,String filePath
            ,String serverFilePath
            ,String url
            ,String realFileName
            ,int isFileFinish
            ,int isReply
            ,String replyId
            ,int isForward
            ,String forwardFrom
            ,String forwardName
            ,int isMaFile
            ,String map_lng
            ,String map_lat
            ,int isBurn
            ,String burnTime
            ,int sendStatus
            ,String readTime
            ,String createdAt
            ,int deleteMessage){
        mDb= mDbHelper.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("sender",sender);
        cValues.put("senderName",senderName);
        cValues.put("groupId",group_id);
        cValues.put("messageID",messageID);
        cValues.put("textMessage",textMessage);
        cValues.put("timeKey",time_key);
        cValues.put("hasFile",hasFile);
        cValues.put("fileName",fileName);
        cValues.put("filePath",filePath);
        cValues.put("serverFilePath",serverFilePath);
        cValues.put("fileUrl",url);
        cValues.put("realFileName",realFileName);
        cValues.put("isFileFinish",isFileFinish);
        cValues.put("isReply",isReply);
        cValues.put("replyID",replyId);
        cValues.put("isForward",isForward);
        cValues.put("forwardFrom",forwardFrom);
        cValues.put("forwardName",forwardName);
        cValues.put("isMap",isMaFile);
        cValues.put("longitude",map_lng);
        cValues.put("latitude",map_lat);
        cValues.put("isBurn",isBurn);
        cValues.put("burnTime",burnTime);
        cValues.put("sendStatus",sendStatus);
        cValues.put("readTime",readTime);
        cValues.put("createdAt",createdAt);
        cValues.put("deleteMessage",deleteMessage);

        mDb.insert(Tbl_GROUP_CHAT,null,cValues);
        mDb.close();
    }





    /**
     * Removes every chat-list row, hidden or not, unlike updateChatListDeleteStatus, which only
     * hides a row by changing its flag.
     */
    public void deleteChatList(){
        mDb = mDbHelper.getWritableDatabase();
        String sql = "DELETE FROM "+Tbl_CHAT;
        mDb.execSQL(sql);
        mDb.close();
    }

    /**
     * Clears all burn settings for every participant.
     */
    public void deleteBurnRecord(){
        mDb = mDbHelper.getWritableDatabase();
        String sql = "DELETE FROM "+Tbl_BURN_RECORD;
        mDb.execSQL(sql);
        mDb.close();
    }


    /**
     * Removes all contact rows whose userid matches; with duplicates, every copy is deleted.
     */
    public void deleteOneContact(String userId){
        mDb = mDbHelper.getWritableDatabase();
        mDb.delete(Tbl_CONTACTS,"userid=?",new String[]{userId});
        mDb.close();
    }

    public void deleteAllContact(){
        mDb = mDbHelper.getWritableDatabase();
        String sql = "DELETE FROM "+Tbl_CONTACTS;
        mDb.execSQL(sql);
        mDb.close();
    }

    /**
     * Empties both message tables in two statements; chat-list rows, contacts and burn records are
     * left in place.
     */
    public void deleteAllChat() {
        mDb = mDbHelper.getWritableDatabase();

        String sql = "DELETE FROM "+Tbl_GROUP_CHAT;
        mDb.execSQL(sql);

        sql = "DELETE FROM "+Tbl_PERSONAL_CHAT;
        mDb.execSQL(sql);
        mDb.close();
    }



    /**
     * Matches the row by recipient_id and also overwrites chat_list_id, so the row's chat id can
     * change here. new_message_count, sender_id, recipient_pic_path and is_group are untouched. If
     * no row has this recipient_id, nothing is written and no row is created.
     */
    public void updateChatList(String chat_list_id,
                               String recipient_id,
                               String last_message ,
                               String last_message_created_at ,
                               int last_message_has_file ,
                               String last_message_user_id ,
                               String time_key,
                               String recipient_name){

        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("chat_list_id", chat_list_id);
        cv.put("recipient_name",recipient_name);
        cv.put("last_message",last_message);
        cv.put("last_message_created_at", last_message_created_at);
        cv.put("last_message_has_file", last_message_has_file);
        cv.put("last_message_user_id" , last_message_user_id);
        cv.put("time_key" , time_key);
        // Resetting delete_status to 0 makes a chat the user had hidden show up again in
        // getChatList.
        cv.put("delete_status", 0);

        mDb.update(Tbl_CHAT,cv,"recipient_id=?",new String[]{recipient_id});
        mDb.close();
    }

    /**
     * Same refresh as updateChatList, keyed by recipient_id, but it leaves chat_list_id and
     * recipient_name as they are.
     */
    public void updateChatListFromSenderByRecipientId(String recipient_id,
                                                      String last_message ,
                                                      String last_message_created_at ,
                                                      int last_message_has_file ,
                                                      String last_message_user_id ,
                                                      String time_key){
        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("last_message",last_message);
        cv.put("last_message_created_at", last_message_created_at);
        cv.put("last_message_has_file", last_message_has_file);
        cv.put("last_message_user_id" , last_message_user_id);
        cv.put("time_key" , time_key);
        cv.put("delete_status", 0);

        mDb.update(Tbl_CHAT,cv,"recipient_id=?",new String[]{recipient_id});
        mDb.close();
    }

    /**
     * Matches by chat_list_id and uses raw SQL so the unread count can be increased in place
     * instead of replaced: with 3 stored and new_message_count 2, the column becomes 5.
     */
    public void updateChatListForNotification(String chat_list_id
            ,String last_message
            ,String last_message_created_at
            ,int last_message_has_file
            ,String last_message_user_id
            ,String time_key
            ,int new_message_count){
        mDb = mDbHelper.getWritableDatabase();


        String update = "UPDATE " +Tbl_CHAT+" SET last_message=?"
                +", last_message_created_at=?"
                +",last_message_has_file=?"
                +", last_message_user_id=?"
                +",new_message_count=new_message_count + ?"
                +", time_key=?"
                +",delete_status=0"
                +" WHERE chat_list_id=?;";

        // Bind values follow the order of the ? marks in the statement, so reordering either the
        // SET list or this array moves data into the wrong column. String.valueOf turns a null
        // message or timestamp into the text "null".
        mDb.execSQL(update, new Object[]{String.valueOf(last_message), String.valueOf(last_message_created_at),
                last_message_has_file, last_message_user_id, new_message_count, time_key, chat_list_id});
        mDb.close();
    }

    /**
     * Same increment as updateChatListForNotification, but the row is found by recipient_id; the
     * group id is passed in that role.
     */
    public void updateChatListForNotificationGroup(String recipient_id,
                                              String last_message,
                                              String last_message_created_at,
                                              int last_message_has_file,
                                              String last_message_user_id ,
                                              String time_key,
                                              int new_message_count){
        mDb = mDbHelper.getWritableDatabase();



        String update = "UPDATE " +Tbl_CHAT+" SET last_message=?"
                +", last_message_created_at=?"
                +",last_message_has_file=?"
                +", last_message_user_id=?"
                +",new_message_count=new_message_count + ?"
                +", time_key=?"
                +",delete_status=0"
                +" WHERE recipient_id=?;";
        mDb.execSQL(update, new Object[]{String.valueOf(last_message), String.valueOf(last_message_created_at),
                last_message_has_file, last_message_user_id, new_message_count, time_key, recipient_id});
        mDb.close();
    }


    /**
     * Sets the unread count to an absolute value, for example 0 to clear it, in contrast to the
     * notification updates, which add to it.
     */
    public void updateNewCount(String recipient_id,int count){
        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("new_message_count",count);

        mDb.update(Tbl_CHAT,cv,"recipient_id=?",new String[]{recipient_id});
        mDb.close();
    }



    /**
     * Hides or shows a chat-list row through its flag; any nonzero value keeps it out of
     * getChatList until one of the chat-list update methods resets it to 0.
     */
    public void updateChatListDeleteStatus(String recipient_id , int deleteStatus){
        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("delete_status",deleteStatus);

        mDb.update(Tbl_CHAT,cv,"recipient_id=?",new String[]{recipient_id});
        mDb.close();
    }


    /**
     * Writes the local file path and completion flag for the message row; getFileRecordPersonal
     * reads these two columns back.
     */
    public void updateChatFileStatusPersonal(String messageId,String filePath,int isFinish){
        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("filePath",filePath);
        cv.put("isFileFinish",isFinish);

        mDb.update(Tbl_PERSONAL_CHAT,cv,"messageID=?",new String[]{messageId});
        mDb.close();

    }

    /**
     * Group counterpart of updateChatFileStatusPersonal, using the group-table literal.
     */
    public void updateChatFileStatusGroup(String messageId,String filePath,int isFinish){
        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("filePath",filePath);
        cv.put("isFileFinish",isFinish);

        mDb.update("tbl_group_chat",cv,"messageID=?",new String[]{messageId});
        mDb.close();

    }

    /**
     * Changes the row's key from old_message_id to message_id along with its status columns. After
     * this call, any lookup or update of that message has to use message_id.
     */
    public void updateChatFileUploadStatusPersonal(String old_message_id
            , String message_id
            , int isFinish
            , int sendStatus){

        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("messageID",message_id);
        cv.put("isFileFinish",isFinish);
        cv.put("sendStatus",sendStatus);

        mDb.update(Tbl_PERSONAL_CHAT,cv,
                "messageID=?",
                new String[]{old_message_id});
        mDb.close();
    }



    /**
     * Group counterpart of updateChatFileUploadStatusPersonal; the same re-keying applies.
     */
    public void updateChatFileUploadStatusGroup(String old_message_id
            , String message_id
            , int isFinish
            , int sendStatus){

        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("messageID",message_id);
        cv.put("isFileFinish",isFinish);
        cv.put("sendStatus",sendStatus);

        mDb.update("tbl_group_chat",cv,
                "messageID=?",
                new String[]{old_message_id});
        mDb.close();
    }

    /**
     * The caller builds cv, so its keys must be column names of the chat-list table; group_id is
     * matched against recipient_id.
     */
    public void updateGroupNameChatList(String group_id,ContentValues cv){

        mDb = mDbHelper.getWritableDatabase();
        mDb.update(Tbl_CHAT,cv,"recipient_id=?",new String[]{group_id});
        mDb.close();

    }


    /**
     * Changes only existing rows for the participant; when none exists, nothing is written, so
     * setBurnRecord has to come first.
     */
    public void updateBurnRecord(String participant,int isBurn,int burnTime){
        mDb = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_burn",isBurn);
        cv.put("burn_time",burnTime);

        mDb.update(Tbl_BURN_RECORD,cv,"recipient=?",new String[]{participant});
        mDb.close();

    }


    /**
     * Applies whatever columns cv holds, and its keys must match the personal-table column names
     * used in setPersonalMessage.
     */
    public void updatePersonalChatByMessageId(String messageId,ContentValues cv){
        mDb = mDbHelper.getWritableDatabase();
        mDb.update(Tbl_PERSONAL_CHAT,cv,"messageID=?",new String[]{messageId});
        mDb.close();
    }

    /**
     * Group counterpart of updatePersonalChatByMessageId.
     */
    public void updateGroupChatByMessageId(String messageId,ContentValues cv){
        mDb = mDbHelper.getWritableDatabase();
        mDb.update("tbl_group_chat",cv,"messageID=?",new String[]{messageId});
        mDb.close();
    }


    /**
     * Hides a message rather than removing it: a nonzero deleteMessage drops it from
     * getPersonalChat and getUnreadPersonalMessage, although getPersonalMessageById still finds
     * it.
     */
    public void updatePersonalChatDeleteStatusByMessageId(String message_id,int deleteStatus){
        mDb = mDbHelper.getWritableDatabase();
        ContentValues cw = new ContentValues();
        cw.put("deleteMessage", deleteStatus);

        mDb.update(Tbl_PERSONAL_CHAT,cw,"messageID=?",new String[]{message_id});
        mDb.close();
    }


    /**
     * Group counterpart of the personal soft delete; a nonzero value removes the row from
     * getGroupChat and getUnreadGroupMessage.
     */
    public void updateGroupChatDeleteStatusByMessageId(String message_id,int deleteStatus){
        mDb = mDbHelper.getWritableDatabase();
        ContentValues cw = new ContentValues();
        cw.put("deleteMessage",deleteStatus);

        mDb.update("tbl_group_chat",cw,"messageID=?",new String[]{message_id});
        mDb.close();
    }

    /**
     * Despite the name, this writes every column in cv, not only sendStatus.
     */
    public void updateSendStatusPersonal(String messageId,ContentValues cv){
        mDb = mDbHelper.getWritableDatabase();
        mDb.update(Tbl_PERSONAL_CHAT,cv,"messageID=?",new String[]{messageId});
        mDb.close();
    }

    /**
     * Group counterpart of updateSendStatusPersonal; it likewise writes every column in cv.
     */
    public void updateSendStatusGroup(String messageId,ContentValues cv){
        mDb = mDbHelper.getWritableDatabase();
        mDb.update("tbl_group_chat",cv,"messageID=?",new String[]{messageId});
        mDb.close();
    }

    /**
     * The cursor is moved once before being returned. When no row matches, moveToNext leaves it
     * past the end, so callers check getCount or the move result before reading. The caller closes
     * it.
     */
    public Cursor checkChatListID(String chat_list_id){
        mDb = mDbHelper.getReadableDatabase();
        String[] column = {
                "chat_list_id"
        };

        Cursor cursor = mDb.query(Tbl_CHAT,
                column,
                "chat_list_id=?",
                new String[]{chat_list_id},
                null,null,null);

        if (cursor!=null){
            cursor.moveToNext();
        }
        return cursor;
    }

    /**
     * Returns only visible rows, those with delete_status 0, with no ORDER BY, so the order is
     * whatever SQLite produces. The cursor starts before the first row.
     */
    public Cursor getChatList(){

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(Tbl_CHAT,
                new String[]{"*"},  //for all parameters
                "delete_status=?",
                new String[]{"0"},
                null,null,null);
        return cursor;
    }


    public Cursor getFileRecordPersonal(String message_id){

        mDb = mDbHelper.getReadableDatabase();
        // A single projection entry holding "filePath,isFileFinish" works because each entry is
        // placed into the SELECT list as written.
        Cursor cursor = mDb.query(Tbl_PERSONAL_CHAT,
                new String[]{"filePath"+","+"isFileFinish"},
                "messageID=?",
                new String[]{message_id},
                null,null,null);
        // Moved onto the only expected row; for an unknown message_id the cursor is left past the
        // end.
        if (cursor!=null){
            cursor.moveToNext();
        }
        return cursor;
    }


    public Cursor getFileRecordGroup(String message_id){

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query("tbl_group_chat",
                new String[]{"filePath"+","+"isFileFinish"},
                "messageID=?",
                new String[]{message_id},
                null,null,null);
        // Unlike the personal version, an empty cursor is not moved and stays before the first
        // row; either way, getCount is the reliable test for the caller.
        if (cursor!=null && cursor.getCount()!=0){
            cursor.moveToNext();
        }
        return cursor;
    }


    /**
     * Returns is_burn and burn_time for the participant, already moved once, so a missing record
     * shows as a cursor with count 0.
     */
    public Cursor getBurnRecord(String participant){

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(Tbl_BURN_RECORD,
                new String[]{"is_burn"+","+"burn_time"},
                "recipient=?",
                new String[]{participant},
                null,null,null);

        if (cursor!=null){
            cursor.moveToNext();
        }

        return cursor;

    }

    /**
     * Returns every contact ordered by name; the caller iterates and closes it.
     */
    public Cursor getContacts(){

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(Tbl_CONTACTS,
                new String[]{"*"},
                null,
                null,
                null, null,"name");

        return cursor;
    }


    /**
     * Lists contacts whose userid is not among ids, ordered by name. Each id gets its own ? mark.
     * For example, "'u1', u2" becomes [u1, u2] and the clause "userid not in (?,?)". For null or
     * blank ids the list is empty and the clause is "userid not in ()".
     */
    public Cursor getContactForAddMember(String ids){

        List<String> idList = splitIds(ids);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < idList.size(); i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(Tbl_CONTACTS,
                new String[]{"userid"+","+"name"+","+"email"+","+"phone"},
                "userid"+" not in ("+placeholders+")",
                idList.toArray(new String[0]),
                null, null,"name");

        return cursor;
    }

    /**
     * Splits on commas, trims each piece, strips one pair of matching single or double quotes, and
     * drops empty pieces. For example, " 'a' ,, \"b\" , c" becomes [a, b, c]. A piece like 'a"
     * keeps its quotes because they do not match, and an id containing a comma cannot be passed.
     */
    private static List<String> splitIds(String ids){
        List<String> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        for (String part : ids.split(",")) {
            String id = part.trim();
            // The length check keeps a lone quote from counting as both the opening and the
            // closing quote, which would make substring(1, 0) throw.
            if (id.length() >= 2
                    && ((id.startsWith("'") && id.endsWith("'"))
                    || (id.startsWith("\"") && id.endsWith("\"")))) {
                id = id.substring(1, id.length() - 1);
            }
            if (!id.isEmpty()) {
                result.add(id);
            }
        }
        return result;
    }





    /**
     * Looks up one contact by userid and moves the cursor once; an unknown id leaves it past the
     * end with count 0.
     */
    public Cursor getOneContacts(String contact_id){

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(Tbl_CONTACTS,
                new String[]{"userid"+","+"name"+","+"email"+","+"phone"},
                "userid=?",
                new String[]{contact_id},
                null,null,null);

        if (cursor!=null){
            cursor.moveToNext();
        }
        return cursor;
    }


    /**
     * Finds messages in both directions between the two users, skips those marked deleted, and
     * orders them by createdAt. String.valueOf turns a null id into the text "null", which is then
     * matched literally.
     */
    public Cursor getPersonalChat(String UserId, String OtherParticipant) {

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(Tbl_PERSONAL_CHAT,
                new String[]{"*"},//for all messages
                "((sender=? AND recipient=?)" +
                        " OR (sender=? AND recipient=?))" + " AND "
                        + "deleteMessage=0", //delete status = false

                new String[]{String.valueOf(UserId), String.valueOf(OtherParticipant),
                        String.valueOf(OtherParticipant), String.valueOf(UserId)},
                null,
                null,
                "createdAt");

        return cursor;
    }


    /**
     * Has no deleteMessage filter, so hidden messages are returned too. The cursor is moved onto
     * the row only when one exists.
     */
    public Cursor getPersonalMessageById(String messageId) {
        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(Tbl_PERSONAL_CHAT,
                new String[]{"*"},
                "messageID=?",
                new String[]{messageId},
                null,
                null,
                null);
        if (cursor!=null && cursor.getCount()>0){
            cursor.moveToNext();
        }
        return cursor;

    }

    /**
     * Group counterpart of getPersonalMessageById, including hidden messages.
     */
    public Cursor getGroupMessageById(String messageId){
        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query("tbl_group_chat",
                new String[]{"*"},
                "messageID=?",
                new String[]{messageId},
                null,
                null,
                null);
        if (cursor!=null && cursor.getCount()>0){
            cursor.moveToNext();
        }
        return cursor;
    }


    /**
     * Returns the group's messages with deleteMessage 0, ordered by createdAt; the cursor starts
     * before the first row.
     */
    public Cursor getGroupChat(String group_id) {

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query("tbl_group_chat",
                new String[]{"*"},  //for all messages
                "groupId=?"+" AND "+"deleteMessage=?",
                new String[]{group_id,"0"},
                null,null,
                "createdAt");

                return cursor;
    }


    /**
     * Returns message ids whose sendStatus is 1 that were sent by sender_id and are not hidden,
     * across every conversation, because no recipient or chatListId condition is applied.
     */
    public Cursor getUnreadPersonalMessage(String sender_id){
        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(Tbl_PERSONAL_CHAT,
                new String[]{"messageID"},
                "sendStatus=? AND deleteMessage=? AND sender=?",
                new String[]{"1","0",sender_id},
                null,null,null);

        return cursor;


    }

    /**
     * Unlike the personal query, this one excludes messages from sender_id (sender!=?) and limits
     * the result to one group.
     */
    public Cursor getUnreadGroupMessage(String sender_id,String group_id){
        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query("tbl_group_chat",
                new String[]{"messageID"},
                "groupId=? AND sendStatus=? AND deleteMessage=? AND sender!=?",
                new String[]{group_id,"1","0",sender_id},
                null,null,null);

        return cursor;


    }


    /**
     * Returns sendStatus of the first row with this message id, or 0 when no row has it.
     */
    public int getStatusReadPersonal(String message_id){

        mDb=mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(Tbl_PERSONAL_CHAT,
                new String[]{"sendStatus"},
                "messageID=?",
                new String[]{message_id},
                null,null,null);

        int status = 0;
        if (cursor!=null && cursor.getCount()!=0){
            cursor.moveToNext();
            status = cursor.getInt(cursor.getColumnIndex("sendStatus"));
        }
        // Only the cursor is closed here; mDb stays open, and the caller has nothing to release.
        if (cursor!=null) cursor.close();

        return status;

    }


    /**
     * Returns 0 when no row has this message id, the same default as the personal version, so 0
     * cannot tell a missing message from a stored status of 0.
     */
    public int getStatusReadGroup(String message_id){

        mDb=mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query("tbl_group_chat",
                new String[]{"sendStatus"},
                "messageID=?",
                new String[]{message_id},
                null,null,null);

        int status = 0;
        if (cursor!=null && cursor.getCount()!=0){
            cursor.moveToNext();
            status = cursor.getInt(cursor.getColumnIndex("sendStatus"));
        }
        if (cursor!=null) cursor.close();

        return status;

    }


    /**
     * Only the row count matters, so the projection is never read; the cursor is closed on both
     * paths.
     */
    public boolean isContactExist(String contact_id){

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(
                Tbl_CONTACTS,
                new String[]{"userid,name,email,phone"},
                "userid=?",
                new String[]{contact_id},
                null,
                null,
                null);

        if (cursor!=null && cursor.getCount()!=0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }

    /**
     * True when at least one chat-list row has this chat_list_id; callers use it to choose between
     * setChatList and an update.
     */
    public boolean isChatListExist(String chat_list_id){

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(
                Tbl_CHAT,
                new String[]{"chat_list_id"},
                "chat_list_id=?",
                new String[]{chat_list_id},
                null,
                null,
                null);

        if (cursor!=null && cursor.getCount()!=0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }


    /**
     * Same test keyed by recipient_id, which is the column the chat-list update methods match on.
     */
    public boolean isChatListExistByRecipientId(String recipient_id){

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(
                Tbl_CHAT,
                new String[]{"chat_list_id"},
                "recipient_id=?",
                new String[]{recipient_id},
                null,
                null,
                null);

        if (cursor!=null && cursor.getCount()!=0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }

    /**
     * True when the personal table already holds this messageID, which lets callers skip a second
     * insert of the same message.
     */
    public boolean isPersonalMessageIdExist(String messageId){

        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(
                Tbl_PERSONAL_CHAT,
                new String[]{"messageID"},
                "messageID=?",
                new String[]{messageId},
                null,
                null,
                null);

        if (cursor!=null && cursor.getCount()!=0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }


    /**
     * Group counterpart of isPersonalMessageIdExist, checking the group table by messageID.
     */
    public boolean isGroupMessageExist(String messageId){
        mDb = mDbHelper.getReadableDatabase();
        Cursor cursor = mDb.query(
                "tbl_group_chat",//group_chat table
                new String[]{"messageID"},
                "messageID=?",
                new String[]{messageId},
                null,
                null,
                null);

        if (cursor!=null && cursor.getCount()!=0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }


}
