/*
 * Stores chats, calls and messages in three SQLite tables and maps their rows to and from Chat,
 * Call and Message objects. Most methods get a database from the shared helper, run one insert,
 * query, update or delete, and close it. Writes build ContentValues keyed by column name, while
 * reads take columns by index, so each table's column order must match the index lists in the read
 * methods. A message points to its chat through chatId, and updateChatMessage copies a message's
 * text, type, status and time into that chat's row. Booleans go through Util helpers that turn
 * them into integers and back.
 */
package net.sollevo.fake.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sollevo.fake.helper.SQLite;
import net.sollevo.fake.helper.Util;

public class SQLiteOperations {
    /**
     * Shared by every method; each call asks it for a database rather than keeping one open
     * between calls.
     */
    private SQLite dbHelper;

    public SQLiteOperations(Context context) {
        dbHelper = new SQLite(context, "sql", 1);
    }

    /**
     * The id is not written; the row id that the database gives is copied back into chat.
     */
    public void insertChat(Chat chat) {
        // Only SQLiteConstraintException is caught and logged; any other exception reaches the
        // caller.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            // Same keys in the same order as updateChat; getChats reads these columns back by
            // index 1 to 15 in this order.
            values.put("name", chat.getContactName());
            values.put("status", chat.getChatStatus());
            values.put("userImage", chat.getContactImage());
            // Flags pass through Util.getIntegerFromBoolean; getChats turns them back with
            // Util.getBooleanFromInteger.
            values.put("isOnline", Util.getIntegerFromBoolean(chat.isOnline()));
            values.put("isTyping", Util.getIntegerFromBoolean(chat.isTyping()));
            values.put("IsLastSeen", Util.getIntegerFromBoolean(chat.isLastSeen()));
            values.put("lastSeen", chat.getLastSeen());
            values.put("unreadMessage", chat.getNumberOfUnreadMessage());
            values.put("message", chat.getMessage());
            values.put("messageType", chat.getMessageType());
            values.put("messageStatus", chat.getMessageStatus());
            values.put("time", chat.getTime());
            values.put("isMute", Util.getIntegerFromBoolean(chat.isMute()));
            values.put("chatWallpaper", chat.getChatWallpaper());
            values.put("cratedAt", chat.getCratedAt());
            //Inserting row
            chat.setId((int) db.insert("chats", null, values));
            db.close();

            Log.d("Okay", "insert chat: " + chat.getId());
        } catch (SQLiteConstraintException s) {
            Log.e("Error", s.getMessage());
        }
    }

    public List<Chat> getChats() {
        List<Chat> chatList = new ArrayList<>();

        // Reads every row with no ORDER BY and builds one Chat per row; an empty table gives an
        // empty list, not null.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selectQuery = "SELECT  * FROM chats";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Chat chat = new Chat();

                // Index 0 is _id; index 6 is the IsLastSeen flag and index 7 the lastSeen text,
                // each going to its own setLastSeen overload.
                chat.setId(cursor.getInt(0));
                chat.setContactName(cursor.getString(1));
                chat.setChatStatus(cursor.getString(2));
                chat.setContactImage(cursor.getString(3));
                chat.setOnline(Util.getBooleanFromInteger(cursor.getInt(4)));
                chat.setTyping(Util.getBooleanFromInteger(cursor.getInt(5)));
                chat.setLastSeen(Util.getBooleanFromInteger(cursor.getInt(6)));
                chat.setLastSeen(cursor.getString(7));
                chat.setNumberOfUnreadMessage(cursor.getInt(8));
                chat.setMessage(cursor.getString(9));
                chat.setMessageType(cursor.getInt(10));
                chat.setMessageStatus(cursor.getInt(11));
                chat.setTime(cursor.getString(12));
                chat.setMute(Util.getBooleanFromInteger(cursor.getInt(13)));
                chat.setChatWallpaper(cursor.getString(14));
                chat.setCratedAt(cursor.getString(15));

                // Adding chat to list
                chatList.add(chat);
            } while (cursor.moveToNext());
        }

        // Reverses the order in which rows were read: rows read as ids 1, 2, 3 come out as 3, 2,
        // 1.
        Collections.reverse(chatList);
        cursor.close();
        db.close();

        if (chatList.size() > 0) {
            Log.d("SQLiteOperations ", "Chats Get All done");
        }

        return chatList;
    }

    public int getChatsCount() {
        String countQuery = "SELECT  * FROM chats";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // The count comes from fetching every row and asking the cursor how many it holds, so the
        // work grows with the table.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Writes a message's text, type, status and time into the chats row whose _id equals
     * message.getChatId(); the other chat columns keep their values.
     */
    public void updateChatMessage(Message message) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("message", message.getMessage());
            values.put("messageType", message.getMessageType());
            values.put("messageStatus", message.getMessageStatus());
            values.put("time", message.getTime());
            // updating row
            db.update("chats", values, "_id=" + message.getChatId(), null);
            db.close();

            Log.d("Okay", "update chat: " + message.getChatId());
        } catch (SQLiteConstraintException s) {
            Log.e("Error", s.getMessage());
        }
    }

    /**
     * Rewrites every column but _id of the row matching chat.getId(), so fields left null or zero
     * in chat overwrite the stored values.
     */
    public void updateChat(Chat chat) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("name", chat.getContactName());
            values.put("status", chat.getChatStatus());
            values.put("userImage", chat.getContactImage());
            values.put("isOnline", Util.getIntegerFromBoolean(chat.isOnline()));
            values.put("isTyping", Util.getIntegerFromBoolean(chat.isTyping()));
            values.put("IsLastSeen", Util.getIntegerFromBoolean(chat.isLastSeen()));
            values.put("lastSeen", chat.getLastSeen());
            values.put("unreadMessage", chat.getNumberOfUnreadMessage());
            values.put("message", chat.getMessage());
            values.put("messageType", chat.getMessageType());
            values.put("messageStatus", chat.getMessageStatus());
            values.put("time", chat.getTime());
            values.put("isMute", Util.getIntegerFromBoolean(chat.isMute()));
            values.put("chatWallpaper", chat.getChatWallpaper());
            values.put("cratedAt", chat.getCratedAt());

            // updating row
            db.update("chats", values, "_id=" + chat.getId(), null);
            db.close();

            Log.d("Okay", "update chat: " + chat.getId());
        } catch (SQLiteConstraintException s) {
            Log.e("Error", s.getMessage());
        }
    }

    public boolean deleteChat(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // delete returns the number of rows removed, so result is true only when a chat with this
        // id existed; that chat's messages stay until deleteMessages(id) is called.
        boolean result = db.delete("chats", "_id=" + id, null) > 0;
        db.close();
        return result;
    }

    public void insertCall(Call call) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("contactName", call.getContactName());
            values.put("duration", call.getDuration());
            values.put("callStatus", call.getStatus());
            values.put("contactImage", call.getContactImage());
            values.put("date", call.getDate());

            //Inserting row
            db.insert("calls", null, values);
            db.close();

            Log.d("Okay", "insert call: " + call.getId());
        } catch (SQLiteConstraintException s) {
            Log.e("Error", s.getMessage());
        }
    }

    public List<Call> getCalls() {
        List<Call> callList = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selectQuery = "SELECT  * FROM calls";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Call call = new Call();

                // Columns are read by index as _id, contactName, duration, callStatus,
                // contactImage, date, the order in which insertCall writes them.
                call.setId(cursor.getInt(0));
                call.setContactName(cursor.getString(1));
                call.setDuration(cursor.getString(2));
                call.setStatus(cursor.getInt(3));
                call.setContactImage(cursor.getString(4));
                call.setDate(cursor.getString(5));

                // Adding call to list
                callList.add(call);
            } while (cursor.moveToNext());
        }

        // reverse call list
        Collections.reverse(callList);
        cursor.close();
        db.close();

        if (callList.size() > 0) {
            Log.d("SQLiteOperations ", "Calls Get All done");
        }

        return callList;
    }

    public void updateCall(Call call) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("contactName", call.getContactName());
            values.put("duration", call.getDuration());
            values.put("callStatus", call.getStatus());
            values.put("contactImage", call.getContactImage());
            values.put("date", call.getDate());
            // updating row
            db.update("calls", values, "_id=" + call.getId(), null);
            db.close();

            Log.d("Okay", "insert call: " + call.getId());
        } catch (SQLiteConstraintException s) {
            Log.e("Error", s.getMessage());
        }
    }

    public boolean deleteCall(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean result = db.delete("calls", "_id=" + id, null) > 0;
        db.close();
        return result;
    }

    public void insertMessage(Message message) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("chatId", message.getChatId());
            values.put("message", message.getMessage());
            values.put("time", message.getTime());
            values.put("messageStatus", message.getMessageStatus());
            values.put("messageType", message.getMessageType());
            values.put("image", message.getImage());
            values.put("isReceived", Util.getIntegerFromBoolean(message.isReceived()));
            values.put("isSend", Util.getIntegerFromBoolean(message.isSend()));

            //Inserting row
            message.setId((int) db.insert("messages", null, values));
            db.close();

            Log.d("Okay", "insert message: " + message);
        } catch (SQLiteConstraintException s) {
            Log.e("Error", s.getMessage());
        }
    }

    /**
     * Returns only the messages of the chat with this chatId, in the order SQLite returns them and
     * not reversed. Columns are read by position: _id, chatId, message, time, messageStatus,
     * messageType, image, isReceived, isSend.
     */
    public List<Message> getMessages(int chatId) {
        List<Message> messageList = new ArrayList<>();
        // chatId is an int, so concatenating it into the query needs no quoting.
        String selectQuery = "SELECT  * FROM messages where chatId=" + chatId;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Message message = new Message();

                message.setId(cursor.getInt(0));
                message.setChatId(cursor.getInt(1));
                message.setMessage(cursor.getString(2));
                message.setTime(cursor.getString(3));
                message.setMessageStatus(cursor.getInt(4));
                message.setMessageType(cursor.getInt(5));
                message.setImage(cursor.getString(6));
                message.setReceived(Util.getBooleanFromInteger(cursor.getInt(7)));
                message.setSend(Util.getBooleanFromInteger(cursor.getInt(8)));

                // Adding message to list
                messageList.add(message);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        if (messageList.size() > 0) {
            Log.d("SQLiteOperations ", "messageList Get All done");
        }

        return messageList;
    }

    public int getMessagesCount() {
        // Counts messages across every chat, since the query has no chatId filter.
        String countQuery = "SELECT  * FROM messages";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void updateMessage(Message message) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("chatId", message.getChatId());
            values.put("message", message.getMessage());
            values.put("time", message.getTime());
            values.put("messageStatus", message.getMessageStatus());
            values.put("messageType", message.getMessageType());
            values.put("image", message.getImage());
            values.put("isReceived", Util.getIntegerFromBoolean(message.isReceived()));
            values.put("isSend", Util.getIntegerFromBoolean(message.isSend()));

            // updating row
            db.update("messages", values, "_id=" + message.getId(), null);
            db.close();

            Log.d("Okay", "update message: " + message);
        } catch (SQLiteConstraintException s) {
            Log.e("Error", s.getMessage());
        }
    }

    public boolean deleteMessages(int chatId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every message of one chat and returns false when that chat had none.
        boolean result = db.delete("messages", "chatId=" + chatId, null) > 0;
        db.close();
        return result;
    }

    public boolean deleteMessage(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes a single message by its own _id, while deleteMessages matches on chatId.
        boolean result = db.delete("messages", "_id=" + id, null) > 0;
        db.close();
        return result;
    }

    public void deleteAllSQLite() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Null where clauses remove all rows of the three tables but leave the tables in
            // place; nothing is returned, so callers get no row counts.
            db.delete("chats", null, null);
            db.delete("calls", null, null);
            db.delete("messages", null, null);
        } catch (SQLiteConstraintException s) {
            Log.e("Error", s.getMessage());
        }
    }
}
