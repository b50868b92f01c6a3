// Stand-in for SQLCipher's SQLiteDatabase (net.sqlcipher: its native code doesn't load here): a database file
// opened as plain SQLite (android.database.sqlite); the password is accepted and not used, and the hook is called
// before and after where the key would be applied. SQLCipher's own PRAGMAs (cipher_migrate, ...) are unknown to
// plain SQLite, which ignores them.
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** Nothing to load: plain SQLite is part of the platform. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory,
                                                      SQLiteDatabaseHook databaseHook) {
        SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
        if (databaseHook != null) {
            databaseHook.preKey(db);
            databaseHook.postKey(db);
        }
        return db;
    }

    public void rawExecSQL(String sql) {
        android.database.Cursor cursor = database.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void close() {
        database.close();
    }
}
