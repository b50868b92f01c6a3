// Stand-in for DBFlow's Operator (com.raizlabs.android.dbflow, not served): `column` op ? with its value, and
// Operator.In: `column` IN (?,...). Enum values are stored and compared by name().
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Operator<T> implements SQLOperator {
    private final String columnName;
    private final String operation;
    private final Object value;

    public static <T> Operator<T> op(String columnName, String operation, T value) {
        return new Operator<>(columnName, operation, value);
    }

    Operator(String columnName, String operation, Object value) {
        this.columnName = columnName;
        this.operation = operation;
        this.value = value;
    }

    static Object toArg(Object value) {
        return value instanceof Enum ? ((Enum<?>) value).name() : value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        // This stub binds the value as a ? parameter, while DBFlow's Operator writes the value,
        // converted to text, into the SQL itself.
        query.append(columnName).append(operation).append('?');
        args.add(toArg(value));
    }

    public static class In<T> extends Operator<T> {
        private final List<T> inArguments;

        public In(String columnName, Collection<T> values) {
            super(columnName, " IN ", null);
            this.inArguments = new ArrayList<>(values);
        }

        @Override
        public void appendConditionToQuery(StringBuilder query, List<Object> args) {
            query.append(super.columnName).append(" IN (");
            for (int i = 0; i < inArguments.size(); i++) {
                query.append(i == 0 ? "?" : ",?");
                args.add(toArg(inArguments.get(i)));
            }
            query.append(')');
        }
    }
}
