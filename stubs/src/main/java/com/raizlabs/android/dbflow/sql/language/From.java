// Stand-in for DBFlow's From (com.raizlabs.android.dbflow, not served): ... FROM `table`; where and orderBy
// continue it; queryList/querySingle read it, execute runs it (DELETE).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

public class From<TModel> extends BaseModelQueriable<TModel> {
    private final String queryBase;

    From(String queryBase, Class<TModel> table) {
        super(table);
        this.queryBase = queryBase;
    }

    public Where<TModel> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    public Where<TModel> orderBy(IProperty property, boolean ascending) {
        return where().orderBy(property, ascending);
    }

    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        query.append(queryBase).append("FROM ").append(FlowManager.getTableName(getTable()));
    }
}
