// Stand-in for DBFlow's Select (com.raizlabs.android.dbflow, not served): SELECT ..., continued with from().
package com.raizlabs.android.dbflow.sql.language;

public class Select {
    private final String queryBase;

    Select(String queryBase) {
        this.queryBase = queryBase;
    }

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>(queryBase, table);
    }
}
