// Stand-in for DBFlow's Where (com.raizlabs.android.dbflow, not served): the conditions (joined with AND) and the
// ORDER BY of a query.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the WHERE and ORDER BY part of a query after the SQL from whereBase: the first condition
 * follows WHERE, each later one follows AND, each condition's values go into args in order, and
 * the ORDER BY terms are joined with commas.
 */
public class Where<TModel> extends BaseModelQueriable<TModel> {
    private final BaseQueriable<TModel> whereBase;
    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<String> orderBys = new ArrayList<>();

    Where(BaseQueriable<TModel> whereBase, SQLOperator... conditions) {
        super(whereBase.getTable());
        this.whereBase = whereBase;
        this.conditions.addAll(Arrays.asList(conditions));
    }

    public Where<TModel> and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    public Where<TModel> orderBy(IProperty property, boolean ascending) {
        orderBys.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        whereBase.appendQuery(query, args);
        for (int i = 0; i < conditions.size(); i++) {
            query.append(i == 0 ? " WHERE " : " AND ");
            conditions.get(i).appendConditionToQuery(query, args);
        }
        if (!orderBys.isEmpty()) {
            query.append(" ORDER BY ").append(String.join(",", orderBys));
        }
    }
}
