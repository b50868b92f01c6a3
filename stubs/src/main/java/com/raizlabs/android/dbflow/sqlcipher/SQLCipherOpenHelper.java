// Stand-in for DBFlow's SQLCipherOpenHelper (dbflow-sqlcipher, not served; SQLCipher's native code doesn't load
// here): the OpenHelper a subclass gives the cipher key through getCipherSecret(). The key is asked for each time
// the database is opened, and accepted but not used: the file is plain SQLite (android.database.sqlite). Create,
// upgrade and open are FlowSQLiteOpenHelper's.
package com.raizlabs.android.dbflow.sqlcipher;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;

public abstract class SQLCipherOpenHelper extends FlowSQLiteOpenHelper {

    public SQLCipherOpenHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener listener) {
        super(databaseDefinition, listener);
    }

    /** The key the database is opened with. */
    protected abstract String getCipherSecret();

    @Override
    public DatabaseWrapper getDatabase() {
        getCipherSecret();
        return super.getDatabase();
    }
}
