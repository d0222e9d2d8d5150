/*
 * Stores the logged-in user's chat history, an unread-chat counter and per-notification read flags
 * in a local SQLite database, through the SQLiteDB wrapper. The database is named after the
 * current user's username under "/Prometheus/", so each user gets a separate one. open() creates
 * it lazily, and close() drops it so that the next open() binds to whoever is logged in then.
 * Every data method calls open() first, so callers only need a current user before the first call.
 * The schema is built in the SQLiteListener callbacks: the chat table in onCreated, and the
 * counter and read-note tables in onOpen.
 */
package com.solneren.android.prometheus.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnoro.android.common.db.RowMapper;
import com.garnoro.android.common.db.SQLiteDB;
import com.garnoro.android.common.db.SQLiteListener;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.core.BaseController;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.ChatMessage;
import com.solneren.android.prometheus.util.StringUtil;

import java.util.List;

public class DBController extends BaseController implements SQLiteListener {
    
    /**
     * Chat rows. The autoincrement _id is what newChatMessage hands back to the message, and what
     * the update, read and delete methods match on.
     */
    private static final String TABLE_CHAT = "im_msg_his";
    
    /**
     * Holds one row per counter type, keyed by the text type; only type '1' (chat) is used here.
     */
    private static final String TABLE_UNREAD = "im_unread_count";
    
    /**
     * Maps a notification id, stored as text, to an integer read flag; readAllNotes sets every
     * stored flag to 1.
     */
    private static final String TABLE_READ_NOTE = "im_read_note";

    /**
     * Null while closed; open() and close() are the only writers.
     */
    private SQLiteDB db;
    
    /**
     * Synchronized so that concurrent first callers cannot each build a SQLiteDB; once set, the
     * instance is reused until close().
     */
    public synchronized void open() {
        if (db == null) {
            // The username picks the database, so a user must be loaded before the first data
            // call.
            UserData user = AppContext.getDataManager().user();
            db = new SQLiteDB(this, "/Prometheus/", user.getUsername());
            db.open();
        }
    }
    
    public void close() {
        if (db != null) {
			db.close();
			// Clearing the field lets the next open() create a fresh database for the then-current
			// user.
			db = null;
		}
    }
    
    @Override
    public void dispose() {
    	
    }
    
    //create database
    @Override
    public void onCreated() {
        // Has no IF NOT EXISTS, unlike the statements in onOpen, so SQLite rejects it if the chat
        // table is already present.
        db.execSQL("CREATE TABLE [" + TABLE_CHAT + "] ("
                + "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + " [content] NVARCHAR,"
                + " [msg_from] NVARCHAR,"
                + " [msg_to] NVARCHAR,"
                + " [msg_time] TEXT,"
                + " [types] INTEGER,"
                + " [msg_type] INTEGER,"
                + "[msg_status] INTEGER);");
    }
    
    //create the remaining tables if they don't exist yet
    @Override
    public void onOpen() {
        // IF NOT EXISTS lets this run on every open, adding the table to an existing database that
        // lacks it.
        String unreadDDL = "CREATE TABLE IF NOT EXISTS ["
                + TABLE_UNREAD
                + "] ([type] NVARCHAR NOT NULL PRIMARY KEY, [count] INTEGER);";
        db.execSQL(unreadDDL);
        
        String readNoteDDL = "CREATE TABLE IF NOT EXISTS ["
                + TABLE_READ_NOTE
                + "] ([id] NVARCHAR NOT NULL PRIMARY KEY, [value] INTEGER);";
        db.execSQL(readNoteDDL);
    }
    
    @Override
    public void onUpdate() {
        
    }
    
   
    /*************** 聊天消息处理  ***************/
    // save to local database
    public void newChatMessage(ChatMessage msg) {
        // Reopens lazily, so a call after logout's close() recreates the database for whoever is
        // now the user.
        open();
        ContentValues contentValues = new ContentValues();
        // Empty content or sender is left out, so those columns stay NULL; msg_to is never written
        // here.
        if (StringUtil.notEmpty(msg.getContent())) {
            contentValues.put("content", StringUtil.doEmpty(msg.getContent()));
        }

        if (StringUtil.notEmpty(msg.getFrom())) {
            contentValues.put("msg_from", StringUtil.doEmpty(msg.getFrom()));
        }
        contentValues.put("msg_type", msg.getMsgType());
        contentValues.put("msg_time", msg.getTimeStr());
        contentValues.put("types", msg.getType());
        contentValues.put("msg_status", msg.getMsg_status());

        // The generated row id is stored back on the message; updateChatMessage, read and
        // deleteById all find the row by it.
        int id = db.insert(TABLE_CHAT, contentValues);
        msg.setMessage_id(id);
    }

    public void addUnreadChatCount(int offset) {
        open();
        // A result of -1 is taken to mean the type '1' row does not exist yet. Example: with no
        // row, offset 2 inserts count 2; a later offset 3 updates it to 5.
        int count = getUnradChatCount();
        if (count == -1) {
            db.execSQL("insert into " + TABLE_UNREAD + " (type, count) VALUES ('1', " + offset + ")");
        } else {
            db.execSQL("update " + TABLE_UNREAD + " set count = count +" + offset + " where type='1'");
        }
    }
    
    public int getUnradChatCount() {
        open();
        // Reads the stored count for type '1' through getCount, not a row count.
        int unReadChatCount = db.getCount("select count from " + TABLE_UNREAD + " where type='1'");
        AppLog.v("DBController", "unReadChatCount" + unReadChatCount);
        return unReadChatCount;
    }

    public void updateChatMessage(ChatMessage msg) {
        open();
        ContentValues contentValues = new ContentValues();
        // Only content is rewritten, and doEmpty is applied even when the value is empty, unlike
        // the insert path.
        contentValues.put("content", StringUtil.doEmpty(msg.getContent()));
        db.update(TABLE_CHAT, contentValues, "_id=?", new String[] {String.valueOf(msg.getMessage_id())});
    }
    
    public void read(int id) {
        open();
        ContentValues values = new ContentValues();
        // Status 1 marks the message read; the row is picked by its _id.
        values.put("msg_status", 1);
        db.update(TABLE_CHAT, values, "_id=?", new String[]{String.valueOf(id)});
    }
    
    public void deleteById(int imId) {
        open();
        db.deleteByCondition(TABLE_CHAT, "_id=?", new String[]{String.valueOf(imId)});
    }
    
    // 分页查询消息
    public List<ChatMessage> getMessageList(String fromUser, int pageNum, int pageSize, int offsize) {
        open();
        // Newest first by the msg_time text, so the order follows string comparison of the stored
        // time strings.
        String sql = "select _id,msg_status,content,msg_from, msg_type,msg_time,types from " +
              TABLE_CHAT +
              " order by msg_time desc limit ? , ? ";
        // pageNum is 1-based. Example: pageNum 2, pageSize 20 and offsize 3 give fromIndex 23, so
        // rows 24 to 43 of the newest-first order come back.
        int page = pageNum - 1;
        int fromIndex = page * pageSize + offsize;
        return db.queryForList(new ChatMessageMapper(), sql,
              new String[]{fromIndex + "", pageSize + ""});
    }
    
    /**
     * Turns one cursor row of the getMessageList query into a ChatMessage. Every column looked up
     * by name must be in that query's select list, or getColumnIndex yields -1.
     */
    private static class ChatMessageMapper implements RowMapper<ChatMessage> {

        @Override
        public ChatMessage onMapRow(Cursor cursor, int index) {
            ChatMessage msg = new ChatMessage();
            msg.setMessage_id(cursor.getInt(cursor.getColumnIndex("_id")));
            msg.setMsg_status(cursor.getInt(cursor.getColumnIndex("msg_status")));
            msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
            msg.setFrom(cursor.getString(cursor.getColumnIndex("msg_from")));
            msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
            msg.setTimestr(cursor.getString(cursor.getColumnIndex("msg_time")));
            msg.setType(cursor.getInt(cursor.getColumnIndex("types")));
            return msg;
        }
    }
    /*************** 结束聊天消息处理  ***************/
    
    /*************** 通知处理  ***************/
    public boolean isNoteRead(long id) {
        open();
        // The long id is quoted so that it matches the text primary key that updateNote writes; a
        // positive getCount result counts as read.
        int count = db.getCount("select value from " + TABLE_READ_NOTE + " where id='" + id + "'");
        return count > 0 ? true : false;
    }
    
    public void updateNote(long id, int value) {
        open();
        // id is the primary key: a second call for an id already stored replaces its value.
        db.execSQL("insert or replace into " + TABLE_READ_NOTE + " (id, value) values ('" + id + "', " + value + ")");
    }
    
    public void readAllNotes() {
        open();
        // Flags only ids that are already stored; notes never passed to updateNote still have no
        // row.
        db.execSQL("update " + TABLE_READ_NOTE + " set value = 1");
    }
    
    public void deleteAllNotes() {
        open();
        db.execSQL("delete from " + TABLE_READ_NOTE);
    }
    /*************** 结束通知处理  ***************/
}
