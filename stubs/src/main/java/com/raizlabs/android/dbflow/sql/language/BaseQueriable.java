// Stand-in for DBFlow's BaseQueriable (com.raizlabs.android.dbflow, not served): a statement on one table, run on
// that table's database with its values bound as parameters: execute() (UPDATE/DELETE) and hasData (a count > 0).
package com.raizlabs.android.dbflow.sql.language;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteProgram;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQueriable<TModel> {
    private final Class<TModel> table;

    protected BaseQueriable(Class<TModel> table) {
        this.table = table;
    }

    public Class<TModel> getTable() {
        return table;
    }

    /** Writes the statement with ? placeholders and adds the values, in order, to args. */
    abstract void appendQuery(StringBuilder query, List<Object> args);

    DatabaseWrapper database() {
        return FlowManager.getDatabaseForTable(table).getWritableDatabase();
    }

    public void execute() {
        DatabaseStatement statement = compileStatement(database());
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public boolean hasData(DatabaseWrapper databaseWrapper) {
        DatabaseStatement statement = compileStatement(databaseWrapper);
        try {
            return statement.simpleQueryForLong() > 0;
        } finally {
            statement.close();
        }
    }

    DatabaseStatement compileStatement(DatabaseWrapper databaseWrapper) {
        StringBuilder query = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(query, args);
        DatabaseStatement statement = databaseWrapper.compileStatement(query.toString());
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            if (arg == null) {
                statement.bindNull(i + 1);
            } else if (arg instanceof Float || arg instanceof Double) {
                statement.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                statement.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                statement.bindString(i + 1, arg.toString());
            }
        }
        return statement;
    }

    /** Runs the query with its values bound by type (a null value binds NULL). */
    FlowCursor query(DatabaseWrapper databaseWrapper) {
        StringBuilder query = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(query, args);
        // Works only on an AndroidDatabase wrapper, since any other DatabaseWrapper fails the cast
        // with ClassCastException, whereas DBFlow runs the query through DatabaseWrapper.rawQuery.
        return FlowCursor.from(((AndroidDatabase) databaseWrapper).getDatabase().rawQueryWithFactory(
                (db, driver, editTable, sqLiteQuery) -> {
                    bind(sqLiteQuery, args);
                    return new SQLiteCursor(driver, editTable, sqLiteQuery);
                }, query.toString(), null, null));
    }

    private static void bind(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Float || arg instanceof Double) {
                program.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }

    /**
     * Gives the statement with its ? placeholders, not its values, whereas DBFlow's toString
     * returns the full SQL with the values written into it.
     */
    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        appendQuery(query, new ArrayList<>());
        return query.toString();
    }
}
