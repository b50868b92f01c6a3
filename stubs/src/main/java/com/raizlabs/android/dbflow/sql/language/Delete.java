// Stand-in for DBFlow's Delete (com.raizlabs.android.dbflow, not served): DELETE, continued with from().
package com.raizlabs.android.dbflow.sql.language;

public class Delete {
    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>("DELETE ", table);
    }
}
