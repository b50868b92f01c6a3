// Stand-in for DBFlow's AndroidDatabaseStatement (com.raizlabs.android.dbflow, not served): a DatabaseStatement
// over android.database.sqlite.SQLiteStatement.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

/**
 * Passes binding and execution straight to the wrapped SQLiteStatement, whose placeholder indexes
 * start at 1. The two OrNull binders bind NULL for a null value, and any Number is bound as its
 * longValue, so a fractional value is truncated.
 */
public class AndroidDatabaseStatement implements DatabaseStatement {
    private final SQLiteStatement statement;

    public static AndroidDatabaseStatement from(SQLiteStatement sqLiteStatement) {
        return new AndroidDatabaseStatement(sqLiteStatement);
    }

    AndroidDatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public SQLiteStatement getStatement() {
        return statement;
    }

    @Override
    public void bindString(int index, String s) {
        statement.bindString(index, s);
    }

    @Override
    public void bindNull(int index) {
        statement.bindNull(index);
    }

    @Override
    public void bindLong(int index, long aLong) {
        statement.bindLong(index, aLong);
    }

    @Override
    public void bindDouble(int index, double aDouble) {
        statement.bindDouble(index, aDouble);
    }

    @Override
    public void bindStringOrNull(int index, String s) {
        if (s != null) {
            bindString(index, s);
        } else {
            bindNull(index);
        }
    }

    @Override
    public void bindNumberOrNull(int index, Number number) {
        if (number != null) {
            bindLong(index, number.longValue());
        } else {
            bindNull(index);
        }
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Override
    public void close() {
        statement.close();
    }
}
