package com.miladex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miladex.base.AlarmTypes;
import com.miladex.login.NicknameUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The local database: received alerts (message), alerts waiting to be sent (message_delay) and
 * recordings (recording). Every value goes into SQL as a parameter.
 */
public class DaoHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "trackview.db";
    static final int DB_VERSION = 1;
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The recordings table. */
    public final RecordingDao recordingDao = new RecordingDao();

    /** Display name of each sender in the last getMessageNicknames() -> its dname. */
    public final Map<String, String> nicknameMap = new LinkedHashMap<>();

    public DaoHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, nickname TEXT, "
                + "time TEXT, type INTEGER, text TEXT)");
        db.execSQL("CREATE TABLE message_delay (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "username TEXT, type INTEGER, text TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE recording (_id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, "
                + "nickname TEXT, date INTEGER, duration INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- message ----

    public long insertMessage(String nickname, int type, String text) {
        ContentValues v = new ContentValues();
        v.put("nickname", nickname);
        v.put("time", new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date()));
        v.put("type", type);
        v.put("text", text);
        return getWritableDatabase().insert("message", null, v);
    }

    /**
     * Newest first. A null typeKey or nickname does not filter; typeKey is the alert type as a
     * decimal string.
     */
    public List<Message> getMessages(String typeKey, String nickname) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (typeKey != null) {
            where.append("type = ?");
            args.add(typeKey);
        }
        if (nickname != null) {
            if (where.length() > 0)
                where.append(" AND ");
            where.append("nickname = ?");
            args.add(nickname);
        }
        List<Message> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("message",
                new String[]{"_id", "nickname", "time", "type", "text"},
                where.length() == 0 ? null : where.toString(),
                args.isEmpty() ? null : args.toArray(new String[0]), null, null, "_id DESC")) {
            while (c.moveToNext()) {
                list.add(new Message(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3),
                        c.getString(4)));
            }
        }
        return list;
    }

    /** The names (AlarmTypes.alarmTypeList) of the alert types stored. */
    public Collection<String> getMessageTypes() {
        Collection<String> names = new LinkedHashSet<>();
        try (Cursor c = getReadableDatabase().query(true, "message", new String[]{"type"},
                null, null, null, null, "type", null)) {
            while (c.moveToNext()) {
                int type = c.getInt(0);
                if (type >= 0 && type < AlarmTypes.alarmTypeList.size())
                    names.add(AlarmTypes.alarmTypeList.get(type));
            }
        }
        return names;
    }

    /** The display names of the senders stored; fills nicknameMap (display name -> dname). */
    public Collection<String> getMessageNicknames() {
        nicknameMap.clear();
        try (Cursor c = getReadableDatabase().query(true, "message", new String[]{"nickname"},
                "nickname IS NOT NULL", null, null, null, "nickname", null)) {
            while (c.moveToNext()) {
                String nickname = c.getString(0);
                nicknameMap.put(NicknameUtils.stripLastChar(nickname), nickname);
            }
        }
        return new ArrayList<>(nicknameMap.keySet());
    }

    public void deleteAllMessages() {
        getWritableDatabase().delete("message", null, null);
    }

    // ---- message_delay ----

    public long insertMessageDelay(MessageDelay d) {
        ContentValues v = new ContentValues();
        v.put("username", d.getUsername());
        v.put("type", d.getType());
        v.put("text", d.getText());
        v.put("timestamp", d.getTimestamp());
        long id = getWritableDatabase().insert("message_delay", null, v);
        d.setId(id);
        return id;
    }

    /** Oldest first. */
    public List<MessageDelay> loadMessageDelays() {
        List<MessageDelay> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("message_delay",
                new String[]{"_id", "username", "type", "text", "timestamp"},
                null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                list.add(new MessageDelay(c.getLong(0), c.getString(1), c.getInt(2),
                        c.getString(3), c.getLong(4)));
            }
        }
        return list;
    }

    public void deleteMessageDelay(Long id) {
        getWritableDatabase().delete("message_delay", "_id = ?", new String[]{String.valueOf(id)});
    }

    // ---- recording ----

    public class RecordingDao {

        /** Null when there is no recording with this id. */
        public Recording load(Long id) {
            if (id == null)
                return null;
            try (Cursor c = getReadableDatabase().query("recording",
                    new String[]{"_id", "filename", "nickname", "date", "duration"},
                    "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
                return c.moveToFirst() ? read(c) : null;
            }
        }

        public List<Recording> loadAll() {
            List<Recording> list = new ArrayList<>();
            try (Cursor c = getReadableDatabase().query("recording",
                    new String[]{"_id", "filename", "nickname", "date", "duration"},
                    null, null, null, null, "_id")) {
                while (c.moveToNext())
                    list.add(read(c));
            }
            return list;
        }

        public long insert(Recording r) {
            ContentValues v = new ContentValues();
            v.put("filename", r.getFilename());
            v.put("nickname", r.getNickname());
            v.put("date", r.getDate() == null ? null : r.getDate().getTime());
            v.put("duration", r.getDuration());
            long id = getWritableDatabase().insert("recording", null, v);
            r.setId(id);
            return id;
        }

        public void delete(Recording r) {
            getWritableDatabase().delete("recording", "_id = ?",
                    new String[]{String.valueOf(r.getId())});
        }

        private Recording read(Cursor c) {
            return new Recording(c.getLong(0), c.getString(1), c.getString(2),
                    c.isNull(3) ? null : new Date(c.getLong(3)), c.isNull(4) ? null : c.getLong(4));
        }
    }
}
