// Stand-in for xUtils 2's Selector (com.lidroid.xutils, not served by any registry): which entity
// table to read (from), an optional WHERE clause (h) and an optional
// ascending order (e).
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Sets the WHERE clause. */
    public Selector h(WhereBuilder where) {
        this.where = where;
        return this;
    }

    /** Orders the rows by the column, ascending. */
    public Selector e(String column) {
        this.orderBy = column;
        return this;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhere() {
        return where;
    }
}
