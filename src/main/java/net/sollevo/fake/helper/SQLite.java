package net.sollevo.fake.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the chats, calls and messages tables with their columns in the order SQLiteOperations
 * reads them by position.
 */
public class SQLite extends SQLiteOpenHelper {

    public SQLite(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, status TEXT,"
                + " userImage TEXT, isOnline INTEGER, isTyping INTEGER, IsLastSeen INTEGER, lastSeen TEXT,"
                + " unreadMessage INTEGER, message TEXT, messageType INTEGER, messageStatus INTEGER,"
                + " time TEXT, isMute INTEGER, chatWallpaper TEXT, cratedAt TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, contactName TEXT,"
                + " duration TEXT, callStatus INTEGER, contactImage TEXT, date TEXT)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatId INTEGER,"
                + " message TEXT, time TEXT, messageStatus INTEGER, messageType INTEGER, image TEXT,"
                + " isReceived INTEGER, isSend INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS chats");
        db.execSQL("DROP TABLE IF EXISTS calls");
        db.execSQL("DROP TABLE IF EXISTS messages");
        onCreate(db);
    }
}
