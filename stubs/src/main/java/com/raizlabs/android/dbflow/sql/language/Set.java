// Stand-in for DBFlow's Set (com.raizlabs.android.dbflow, not served): UPDATE `table` SET `a`=?,..., run with
// execute().
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Arrays;
import java.util.List;

/**
 * This stub has no where(), so every row is updated; DBFlow's Set can continue with where().
 */
public class Set<TModel> extends BaseQueriable<TModel> {
    private final List<SQLOperator> conditions;

    Set(Class<TModel> table, SQLOperator... conditions) {
        super(table);
        this.conditions = Arrays.asList(conditions);
    }

    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        query.append("UPDATE ").append(FlowManager.getTableName(getTable())).append(" SET ");
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                query.append(',');
            }
            conditions.get(i).appendConditionToQuery(query, args);
        }
    }
}
