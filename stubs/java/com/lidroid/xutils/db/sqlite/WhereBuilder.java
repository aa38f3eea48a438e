// Stand-in for xUtils 2's WhereBuilder (com.lidroid.xutils, not served by any registry): a WHERE
// clause of "column op ?" terms joined by AND, with the values kept apart as bind arguments.
// Callers start one with b(...) or c(...) and add terms with a(...).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private static final String[] OPERATORS = {"=", "!=", "<>", "<", ">", "<=", ">=", "like", "LIKE"};

    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder() {
    }

    /** A clause with one term. */
    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().a(column, op, value);
    }

    /** Same as b: a clause with one term. */
    public static WhereBuilder c(String column, String op, Object value) {
        return b(column, op, value);
    }

    /** Adds a term joined by AND. A null value with "=" or "!=" becomes IS NULL / IS NOT NULL. */
    public WhereBuilder a(String column, String op, Object value) {
        checkColumn(column);
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        String operator = op.trim();
        if (value == null && ("=".equals(operator) || "!=".equals(operator) || "<>".equals(operator))) {
            clause.append('"').append(column).append('"').append("=".equals(operator) ? " IS NULL" : " IS NOT NULL");
            return this;
        }
        boolean known = false;
        for (String o : OPERATORS) {
            known |= o.equals(operator);
        }
        if (!known) {
            throw new IllegalArgumentException("unknown operator " + op);
        }
        clause.append('"').append(column).append("\" ").append(operator).append(" ?");
        args.add(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value);
        return this;
    }

    static void checkColumn(String column) {
        if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("bad column name " + column);
        }
    }

    public String getClause() {
        return clause.toString();
    }

    public List<Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return clause.toString();
    }
}
