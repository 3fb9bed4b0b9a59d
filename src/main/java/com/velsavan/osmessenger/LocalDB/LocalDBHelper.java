/*
 * Defines the app's local SQLite store through Android's SQLiteOpenHelper. The constructor names
 * the database and fixes schema version 31, and onCreate builds five tables: chat list, burn
 * record, contacts, personal chat and group chat. onUpgrade drops all five and rebuilds them with
 * onCreate, so an upgrade discards every stored row instead of migrating it. Any schema change
 * only reaches installed copies if the version number is raised.
 */
package com.velsavan.osmessenger.LocalDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDBHelper extends SQLiteOpenHelper {
    /**
     * Table names are read only through these constants, so SQL elsewhere must use the exact
     * spellings held here.
     */
    private static final String DbName= "localDb";
    private static final String Tbl_CHAT = "tbel_chat_list";
    private static final String Tbl_PERSONAL_CHAT = "tbl_personal_chat";
    private static final String Tbl_GROUP_CHAT = "tbl_group_chat";
    private static final String Tbl_CONTACTS = "tbl_contacts";
    private static final String Tbl_BURN_RECORD = "burn_record";


    public LocalDBHelper(Context context) {
        // SQLiteOpenHelper compares 31 with the version stored in the database file when it is
        // first opened for reading or writing. A higher value here makes it run onUpgrade, and a
        // fresh file makes it run onCreate.
        super(context, DbName, null, 31);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Chat-list columns use snake_case, while the two message tables below use camelCase, so
        // queries must match each table's own spelling.
        String sqlTblChatList = "CREATE TABLE " + Tbl_CHAT + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, chat_list_id TEXT," +
                "sender_id TEXT,recipient_id TEXT,recipient_name TEXT,recipient_pic_path TEXT,is_group INTEGER,last_message TEXT," +
                "time_key INTEGER,last_message_created_at TEXT,last_message_has_file INTEGER,last_message_user_id TEXT," +
                "new_message_count INTEGER,delete_status INTEGER);";
        String sqlBurnRecord = "CREATE TABLE " + Tbl_BURN_RECORD + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient TEXT,is_burn INTEGER, burn_time INTEGER);";
        String sqlTblContact = "CREATE TABLE " + Tbl_CONTACTS + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT,name TEXT, email TEXT,phone TEXT);";
        // Personal messages are tied to a conversation by chatListId and carry a recipient. The
        // remaining columns match the group table below, which uses groupId in place of both.
        String sqlPersonalChat = "CREATE TABLE " + Tbl_PERSONAL_CHAT + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "chatListId TEXT,sender TEXT,senderName TEXT,recipient TEXT,  messageID TEXT,textMessage TEXT, " +
                "timeKey TEXT,hasFile INTEGER, fileName TEXT,serverFilePath TEXT,filePath TEXT," +
                "fileUrl TEXT,realFileName TEXT,isFileFinish INTEGER," +
                "isReply INTEGER, replyID TEXT,isForward INTEGER, forwardFrom TEXT, forwardName TEXT," +
                "isMap INTEGER, longitude TEXT,latitude TEXT,isBurn INTEGER,burnTime TEXT,sendStatus INTEGER," +
                "readTime TEXT,createdAt TEXT,deleteMessage INTEGER);";

        String sqlGroupChat = "CREATE TABLE " + Tbl_GROUP_CHAT + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sender TEXT,senderName TEXT,groupId TEXT,messageID TEXT,textMessage TEXT,timeKey TEXT," +
                "hasFile INTEGER, fileName TEXT,serverFilePath TEXT, filePath TEXT," +
                "fileUrl TEXT,realFileName TEXT,isFileFinish INTEGER," +
                "isReply INTEGER, replyID TEXT,isForward INTEGER, forwardFrom TEXT, forwardName TEXT," +
                "isMap INTEGER, longitude TEXT,latitude TEXT,isBurn INTEGER,burnTime TEXT,sendStatus INTEGER," +
                "readTime TEXT,createdAt TEXT,deleteMessage INTEGER);";
        // None of the tables references another, so the creation order does not matter.
        db.execSQL(sqlTblChatList);
        db.execSQL(sqlBurnRecord);
        db.execSQL(sqlTblContact);
        db.execSQL(sqlPersonalChat);
        db.execSQL(sqlGroupChat);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the upgrade from failing when an older schema never had one of these
        // tables.
        String sqlTblChatList = "DROP TABLE IF EXISTS " + Tbl_CHAT;
        db.execSQL(sqlTblChatList);

        String sqlBurnRecord = "DROP TABLE IF EXISTS " + Tbl_BURN_RECORD;
        db.execSQL(sqlBurnRecord);

        String sqlTblContact = "DROP TABLE IF EXISTS " + Tbl_CONTACTS;
        db.execSQL(sqlTblContact);

        String sqlPersonalChat = "DROP TABLE IF EXISTS " + Tbl_PERSONAL_CHAT;
        db.execSQL(sqlPersonalChat);

        String sqlGroupChat =  "DROP TABLE IF EXISTS " + Tbl_GROUP_CHAT;
        db.execSQL(sqlGroupChat);
        // Rebuilding through onCreate keeps the upgraded schema identical to a fresh install's.
        onCreate(db);

    }
}
