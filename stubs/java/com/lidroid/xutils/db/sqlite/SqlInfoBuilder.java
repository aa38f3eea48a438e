// Stand-in for xUtils 2's SqlInfoBuilder (com.lidroid.xutils, not served by any registry): builds
// the UPDATE of an entity's row (by its id) for the named columns.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class SqlInfoBuilder {
    private SqlInfoBuilder() {
    }

    public static SqlInfo buildUpdateSqlInfo(DbUtils db, Object entity, String... updateColumnNames) throws DbException {
        return db.buildUpdate(entity, null, updateColumnNames);
    }
}
