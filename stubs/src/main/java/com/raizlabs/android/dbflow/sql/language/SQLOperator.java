// Stand-in for DBFlow's SQLOperator (com.raizlabs.android.dbflow, not served): a condition of a query. Here it
// writes itself with ? placeholders and adds its values, in order, to the query's parameters.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
