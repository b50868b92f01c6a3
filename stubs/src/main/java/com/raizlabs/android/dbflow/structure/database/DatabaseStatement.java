// Stand-in for DBFlow's DatabaseStatement (com.raizlabs.android.dbflow, not served): a compiled statement whose
// placeholders the model adapters' binders fill (1-based), then run as insert, update/delete or single-value query.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseStatement {
    void bindString(int index, String s);

    void bindNull(int index);

    void bindLong(int index, long aLong);

    void bindDouble(int index, double aDouble);

    /** Binds the string, or NULL when it is null. */
    void bindStringOrNull(int index, String s);

    /** Binds the number as a long, or NULL when it is null. */
    void bindNumberOrNull(int index, Number number);

    long executeInsert();

    long executeUpdateDelete();

    long simpleQueryForLong();

    void close();
}
