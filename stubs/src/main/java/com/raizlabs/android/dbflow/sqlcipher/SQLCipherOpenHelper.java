// Stand-in for DBFlow's SQLCipherOpenHelper (dbflow-sqlcipher, not served; SQLCipher's native code doesn't load
// here): the OpenHelper a subclass gives the cipher key through getCipherSecret(). The key is asked for each time
// the database is opened, and accepted but not used: the file is plain SQLite (android.database.sqlite). Create,
// upgrade and open go to BaseDatabaseHelper and to the listener, as with FlowSQLiteOpenHelper.
package com.raizlabs.android.dbflow.sqlcipher;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.BaseDatabaseHelper;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

public abstract class SQLCipherOpenHelper extends SQLiteOpenHelper implements OpenHelper {
    private final BaseDatabaseHelper delegate;
    private final DatabaseHelperListener listener;

    public SQLCipherOpenHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener listener) {
        super(FlowManager.getContext(), databaseDefinition.getDatabaseFileName(), null,
                databaseDefinition.getDatabaseVersion());
        this.delegate = new BaseDatabaseHelper(databaseDefinition);
        this.listener = listener;
    }

    /** The key the database is opened with. */
    protected abstract String getCipherSecret();

    @Override
    public DatabaseWrapper getDatabase() {
        getCipherSecret();
        return AndroidDatabase.from(getWritableDatabase());
    }

    @Override
    public void closeDB() {
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AndroidDatabase wrapper = AndroidDatabase.from(db);
        if (listener != null) {
            listener.onCreate(wrapper);
        }
        delegate.onCreate(wrapper);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AndroidDatabase wrapper = AndroidDatabase.from(db);
        if (listener != null) {
            listener.onUpgrade(wrapper, oldVersion, newVersion);
        }
        delegate.onUpgrade(wrapper, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        AndroidDatabase wrapper = AndroidDatabase.from(db);
        if (listener != null) {
            listener.onOpen(wrapper);
        }
        delegate.onOpen(wrapper);
    }
}
