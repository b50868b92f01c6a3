// Stand-in for SQLCipher's SQLiteDatabaseHook (net.sqlcipher: its native code doesn't load here): called around
// the moment the key is applied when a database is opened.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
